/*
 * Shows each EditorToolType as a button with its title, top icon and a "new" badge in a
 * RecyclerView. A tap reports its position to the base adapter's listener as an ITEM action.
 * onCreateViewHolder and onBindViewHolder only delegate to inflateViewHolder and updateItemView.
 * Each bind picks one of three looks: checked (grey tint, text size 0, disabled), selected
 * (selected-color tint, size 11, or 9 for PERSPECTIVE), or plain (tint cleared, size 9).
 */
package unnamed;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.solsavex.addtext.AddTextApplication;
import com.solsavex.addtext.R;

public class ToolStripAdapter extends SelectableListAdapter<EditorToolType, RecyclerView.ViewHolder> {
    /**
     * A position with no entry reads as unchecked.
     */
    private final SparseBooleanArray checkedItems = new SparseBooleanArray();

    static class ToolViewHolder extends RecyclerView.ViewHolder{
        private Button button;
        private View badge;

        public ToolViewHolder(View itemView) {
            super(itemView);
            button = itemView.findViewById(R.id.editor_tool_button);
            badge = itemView.findViewById(R.id.editor_tool_overlay);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        updateItemView((ToolViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    public ToolViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        View itemView = inflater.inflate(R.layout.editor_tool_button, parent, false);
        final ToolViewHolder holder = new ToolViewHolder(itemView);
        holder.button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time rather than captured at bind, since rows
                // move. NO_POSITION means the item was removed or its layout is pending, and the
                // tap is dropped.
                int position = holder.getAdapterPosition();
                if (position == RecyclerView.NO_POSITION)
                    return;

                if (listener != null) {
                    listener.onAction(position, ListActionType.ITEM);
                }
            }
        });
        return holder;
    }

    public void updateItemView(ToolViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        Button button = holder.button;
        EditorToolType tool = getItem(position);
        button.setText(AddTextApplication.getInstance().getString(tool.titleRes));
        // The icon is set as the top drawable, which is why index 1 of getCompoundDrawables is the
        // one tinted below.
        button.setCompoundDrawablesWithIntrinsicBounds(0, tool.iconRes, 0, 0);

        // Every branch sets the enabled state, the tint and the text size, so a recycled holder
        // carries nothing over from its last position.
        if (isItemChecked(position)) {
            int color = ContextCompat.getColor(button.getContext(), R.color.darker_gray);
            Drawable[] drawables = button.getCompoundDrawables();
            Drawable drawable = drawables[1];
            DensityUtils.tint(drawable, color);
            // A text size of 0 leaves only the grey icon showing on a checked row.
            button.setTextSize(0.0f);
            holder.button.setEnabled(false);
        }
        else {
            holder.button.setEnabled(true);
            if (isSelected(position)) {
                int color = ContextCompat.getColor(button.getContext(), R.color.edittool_icon_selected);
                Drawable[] drawables = button.getCompoundDrawables();
                Drawable drawable = drawables[1];
                DensityUtils.tint(drawable, color);
                if (tool != EditorToolType.PERSPECTIVE)
                    button.setTextSize(11.0f);
                else
                    button.setTextSize(9.0f);
            } else {
                Drawable[] drawables = button.getCompoundDrawables();
                Drawable drawable = drawables[1];
                DensityUtils.clearTint(drawable);
                button.setTextSize(9.0f);
            }
        }
        // The badge follows the tool's hasNewBadge on every bind.
        holder.badge.setVisibility(!tool.hasNewBadge() ? View.GONE : View.VISIBLE);
    }

    public boolean isItemChecked(int position) {
        return checkedItems.get(position, false);
    }
}
