/*
 * Adds selection to the list adapter by keeping selected adapter positions in a
 * SparseBooleanArray. Binding copies that state into each row's itemView selected flag. Every
 * change calls notifyItemChanged for the positions it touched so those rows bind again. The
 * selection listener is told only when a position becomes selected, never when it is cleared.
 */
package unnamed;

import android.support.v7.widget.RecyclerView;
import android.util.SparseBooleanArray;

/** List adapter that supports selection of items. */
public abstract class SelectableListAdapter<T, VH extends RecyclerView.ViewHolder> extends BaseListAdapter<T, VH>
{
    private static final String TAG = "cwx";
    /**
     * Only true entries are stored, because deselecting deletes the key, so size() equals the
     * number of selected rows.
     */
    private final SparseBooleanArray selectedPositions = new SparseBooleanArray();
    protected OnItemSelectedListener selectionListener;

    @Override
    public void onBindViewHolder(VH holder, int position)
    {
        super.onBindViewHolder(holder, position);

        // super runs first so the end-reached callback still fires for selectable lists.
        holder.itemView.setSelected(isSelected(position));
    }

    public boolean isSelected(int position)
    {
        return selectedPositions.get(position, false);
    }

    public void toggleSelection(int position)
    {
        if (isSelected(position))
        {
            selectedPositions.delete(position);
        }
        else
        {
            selectedPositions.put(position, true);
            if (selectionListener != null)
            {
                selectionListener.onItemSelected(position);
            }
        }

        // This runs in both branches, so the row redraws both when selected and when deselected.
        notifyItemChanged(position);
    }

	public void selectOnly(int position)
    {
        // Clearing first makes this single selection; a negative position just leaves nothing
        // selected.
        clearSelection();
		if (position < 0)
        {
            return;
        }

        selectedPositions.put(position, true);
		notifyItemChanged(position);
        if (selectionListener != null)
        {
            selectionListener.onItemSelected(position);
        }
	}
	
	public void clearSelection()
    {
        // Positions are copied before the clear so the rows that were selected can still be
        // redrawn as unselected.
        int[] positions = getSelectedPositions();
        selectedPositions.clear();
		for (int position : positions)
        {
            notifyItemChanged(position);
        }
	}

	public int getSelectedCount()
    {
		return selectedPositions.size();
	}

	public int[] getSelectedPositions()
    {
        int[] positions = new int[selectedPositions.size()];
		for (int i = 0; i < selectedPositions.size(); i++)
        {
            positions[i] = selectedPositions.keyAt(i);
        }

		return positions;
	}

	/** Returns last selected element's index or -1 if none. */
	public int getLastSelectedPosition()
    {
		if (getSelectedCount() > 0)
        {
            // Keys come back in ascending order, so this is the highest selected position:
            // selecting 7 and then 2 returns 7.
            return selectedPositions.keyAt(getSelectedCount() - 1);
        }

		return -1;
	}
	
	public T getSelectedItem()
    {
		return getLastSelectedPosition() != -1 ? getItem(getLastSelectedPosition()) : null;
	}
	
	public interface OnItemSelectedListener
    {
		void onItemSelected(int index);
	}

}
