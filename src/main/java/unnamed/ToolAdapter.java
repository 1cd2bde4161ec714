/*
 * Shows EditTool values as buttons in a RecyclerView, using the selection kept by
 * SelectableListAdapter. A click reports the holder's current adapter position to the listener as
 * an ITEM action. Binding sets the title and icon, applies a tint and a text size according to
 * selection, and shows or hides the new badge.
 */
package unnamed;

import com.solsavex.addtext.R;

import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.solsavex.addtext.AddTextApplication;

public class ToolAdapter extends SelectableListAdapter<EditTool, RecyclerView.ViewHolder>  {
	static class ToolViewHolder extends RecyclerView.ViewHolder
	{
		private Button button;
		private View badge;

		public ToolViewHolder(View view) {
			super(view);
			button = view.findViewById(R.id.buttonTitle);
			badge = view.findViewById(R.id.newBadge);
		}
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		bindHolder((ToolViewHolder) holder, position);
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return createHolder(parent, viewType);
	}

	public ToolViewHolder createHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_tool_drawable, parent, false);
		final ToolViewHolder holder = new ToolViewHolder(view);
		holder.button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The position is read when the click happens, not when the holder is created,
				// because holders are reused for different rows. NO_POSITION, as happens while an
				// item is being removed, is ignored.
				int position = holder.getAdapterPosition();
				if (position == RecyclerView.NO_POSITION) {
					return;
				}
				if (listener != null) {
					listener.onAction(position, ListActionType.ITEM);
				}
			}
		});
		return holder;
	}

	public void bindHolder(ToolViewHolder holder, int position) {
		super.onBindViewHolder(holder, position);
		Button button = holder.button;
		EditTool tool = getItem(position);
		button.setText(AddTextApplication.getInstance().getString(tool.titleRes));
		button.setCompoundDrawablesWithIntrinsicBounds(0, tool.iconRes, 0, 0);

		if (isSelected(position)) {
			// Index 1 is the top drawable, which is the icon set just above. A selected tool gets
			// the accent tint and text size 11, an unselected one no tint and size 9. COLOR stays
			// at 8 either way.
			DensityUtils.tint(button.getCompoundDrawables()[1],
					ContextCompat.getColor(button.getContext(), R.color.colorAccent));
			if (tool != EditTool.COLOR) {
				button.setTextSize(11f);
			} else {
				button.setTextSize(8f);
			}
		} else {
			DensityUtils.clearTint(button.getCompoundDrawables()[1]);
			if (tool != EditTool.COLOR) {
				button.setTextSize(9f);
			} else {
				button.setTextSize(8f);
			}
		}

		// The badge visibility is set on every bind, so a recycled holder never keeps another
		// tool's badge.
		holder.badge.setVisibility(tool.hasNewBadge() ? View.VISIBLE : View.GONE);
	}
}
