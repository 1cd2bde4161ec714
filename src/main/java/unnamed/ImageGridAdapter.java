/*
 * Shows a grid of drawable images in which each item is an Integer resource id. Item taps are
 * reported to the adapter's listener as ListActionType.ITEM with the tapped position.
 */
package unnamed;

import com.solsavex.addtext.R;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

public class ImageGridAdapter extends BaseListAdapter
{
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        // The cast holds because onCreateViewHolder only creates ImageViewHolder instances.
        bindHolder((ImageViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        return createHolder(parent, viewType);
    }

    /**
     * Holds the image view of a grid item.
     */
    static class ImageViewHolder extends RecyclerView.ViewHolder
    {
        ImageView iconView;

        public ImageViewHolder(View itemView)
        {
            super(itemView);
            iconView = itemView.findViewById(R.id.image_view);
        }
    }

    public ImageViewHolder createHolder(ViewGroup parent, int viewType)
    {
        // Inflate layout and create holder object.

        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_image_grid_select, parent, false);
        final ImageViewHolder holder = new ImageViewHolder(view);

        // The listener is checked when each holder is created, so a listener set after rows exist
        // reaches only rows created later.
        if (listener != null)
        {
            view.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // getAdapterPosition is read at tap time so the position follows later moves;
                    // it can be RecyclerView.NO_POSITION while the item is being removed.
                    listener.onAction(holder.getAdapterPosition(), ListActionType.ITEM);
                }
            });
        }

        return holder;
    }

    public void bindHolder(ImageViewHolder holder, int position)
    {
        // getItem must return an Integer drawable id; any other type throws ClassCastException,
        // and null fails on unboxing.
        final Integer imgRes = (Integer) getItem(position);
        holder.iconView.setImageResource(imgRes);
    }

}
