/*
 * Adapter for the overlay tool strip. Each row is a button showing an EditorTool's title and top
 * icon, plus a badge indicator. Clicks go to the listener as ITEM actions carrying the row's
 * current adapter position. Binding reflects the selection kept by SelectableListAdapter by
 * tinting the icon red and changing the text size.
 */
package unnamed;

import com.solsavex.addtext.R;

import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.solsavex.addtext.AddTextApplication;

public class ToolListAdapter extends SelectableListAdapter<EditorTool, RecyclerView.ViewHolder> {

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public ToolViewHolder createHolder(ViewGroup parent, int viewType) {
        final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        final View child = inflater.inflate(R.layout.overlay_tool_item, parent, false);
        final ToolViewHolder holder = new ToolViewHolder(child);

        holder.button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time, because the holder may have moved since it
                // was bound. NO_POSITION means it is no longer tied to an item, so the click is
                // ignored.
                int pos = holder.getAdapterPosition();
                if (pos == RecyclerView.NO_POSITION) {
                    return;
                }

                if (listener != null) {
                    listener.onAction(pos, ListActionType.ITEM);
                }
            }
        });

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((ToolViewHolder) holder, position);
    }

    public void bindHolder(ToolViewHolder holder, int position) {
        // The superclass bind runs first, before this row's own title, icon and selection state
        // are applied.
        super.onBindViewHolder(holder, position);

        Button button = holder.button;
        EditorTool tool = getItem(position);
        String s = AddTextApplication.getInstance().getString(tool.titleRes);
        button.setText(s);
        button.setCompoundDrawablesWithIntrinsicBounds(0, tool.iconRes, 0, 0);

        if (isSelected(position)) {
            // Index 1 of the compound drawables is the top icon set just above; unselected rows
            // clear the tint again, since holders are reused.
            Drawable drawable = button.getCompoundDrawables()[1];
            DensityUtils.tint(drawable, ContextCompat.getColor(button.getContext(),
                                                               R.color.primary_red));
            // A selected tool gets 11 sp text, except PERSPECTIVE, which keeps the same 9 sp as
            // unselected tools.
            if(getItem(position)!=EditorTool.PERSPECTIVE)
                button.setTextSize(11);
            else
                button.setTextSize(9);
        } else {
            Drawable drawable = button.getCompoundDrawables()[1];
            DensityUtils.clearTint(drawable);
            button.setTextSize(9);
        }

        // Only POSITION can show the indicator, as decided by EditorTool.hasNewBadge.
        holder.indicator.setVisibility(tool.hasNewBadge() ? View.VISIBLE : View.GONE);
    }

    static class ToolViewHolder extends RecyclerView.ViewHolder {

        private Button button;
        private View indicator;

        public ToolViewHolder(View itemView) {
            super(itemView);

            button = itemView.findViewById(R.id.overlayToolItem_button);
            indicator = itemView.findViewById(R.id.overlayToolItem_indicator);
        }
    }

}
