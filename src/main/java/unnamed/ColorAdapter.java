/*
 * Shows a fixed array of colors as circular swatches in a RecyclerView and reports swatch clicks.
 * The colors come either from an int-array resource or from a caller's array, and they can also be
 * added as items of the inherited selectable list. A click first selects only that position, then
 * passes the position and its color to the inherited listener.
 */
package unnamed;

import com.solsavex.addtext.R;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.solsavex.addtext.AddTextApplication;
import com.solsavex.common.CircleImageView;

/** Adapter that shows a row of colors and 
 * provides a listener interface for color clicks */
public class ColorAdapter extends SelectableListAdapter<Integer, ColorAdapter.ColorHolder> {

    /**
     * Indexed by adapter position for binding and for clicks; its length alone sets the item
     * count.
     */
    private final int[] colors;

    private int layoutResId;

    public ColorAdapter(int colorsResId, int layoutResId) {
        this(colorsResId, layoutResId, false);
    }

    /**
     * The resource is resolved through the application instance, so the application must already
     * be created when this adapter is built.
     */
    public ColorAdapter(int colorsResId, int layoutResId, boolean addItems) {
        this(AddTextApplication.getInstance().getResources().getIntArray(colorsResId), layoutResId, addItems);
    }

    public ColorAdapter(int[] colors, int layoutResId) {
        this(colors, layoutResId, false);
    }

    public ColorAdapter(int[] colors, int layoutResId, boolean addItems) {
        // The optional items go to the base list, while getItemCount still uses colors.length, so
        // both describe the same positions only when addItems is true.
        if (addItems) for (int color : colors) addItem(color);
        this.colors = colors;
        this.layoutResId = layoutResId;
    }

    @Override
    public ColorHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        final ColorHolder holder = new ColorHolder(
                LayoutInflater.from(parent.getContext())
                        .inflate(layoutResId, parent, false)
        );
        holder.swatch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener == null) return;
                // A holder being updated or laid out has no adapter position to act on.
                if (holder.getAdapterPosition() == RecyclerView.NO_POSITION) return;

                // Selection is updated before the listener runs, so the listener sees the clicked
                // swatch as the only one selected.
                selectOnly(holder.getAdapterPosition());
                listener.onAction(holder.getAdapterPosition(), ListActionType.ITEM,
                        colors[holder.getAdapterPosition()]);
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(final ColorHolder holder, int position) {
        // The base binding runs first, then the swatch fill is set from the color at the same
        // position.
        super.onBindViewHolder(holder, position);

        holder.swatch.setFillColor(colors[position]);
    }

    @Override
    public int getItemCount() {
        return colors.length;
    }

    public static class ColorHolder extends RecyclerView.ViewHolder {
        CircleImageView swatch;

        public ColorHolder(View view) {
            super(view);
            swatch = view.findViewById(R.id.swatch);
        }
    }

}
