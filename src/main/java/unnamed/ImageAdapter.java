package unnamed;

import com.solsavex.addtext.R;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

/** Adapter that binds image paths to imageviews */
public class ImageAdapter extends BaseListAdapter<String, ImageAdapter.ImageHolder> {

    /**
     * One loader shared by every holder of this adapter.
     */
    final ThumbnailLoader imageLoader;

    public ImageAdapter() {
        imageLoader = new ThumbnailLoader();
    }

    @Override
    public ImageHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
        final ImageHolder holder = new ImageHolder(
                LayoutInflater
                        .from(parent.getContext())
                        .inflate(R.layout.gallery_item, parent, false)
        );
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clicks are ignored until a listener is set, and on a row being removed or not yet
                // laid out after a change, which has no adapter position.
                if (listener == null || holder.getAdapterPosition() == RecyclerView.NO_POSITION) return;

                // Position and path are read at click time so a recycled holder reports its
                // current item.
                listener.onAction(holder.getAdapterPosition(), ListActionType.IMAGE,
                        items.get(holder.getAdapterPosition()));
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(ImageHolder holder, int position) {
        final String path = items.get(position);

        // The recycled holder's ImageView is handed to the shared loader with the new path on
        // every bind.
        imageLoader.load(path, holder.thumbnail);
    }

    public static class ImageHolder extends RecyclerView.ViewHolder {
        ImageView thumbnail;

        public ImageHolder(View view) {
            super(view);
            thumbnail = view.findViewById(R.id.thumbnail);
        }
    }

}
