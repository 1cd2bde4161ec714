/*
 * Keeps a list of items for a RecyclerView, tells the view about each change, and runs
 * endReachedCallback whenever the last row is bound, which lets more data be loaded on demand.
 * Subclasses create and bind rows, and call this onBindViewHolder so the callback keeps firing;
 * listener is stored here for them to report actions.
 */
package unnamed;

import android.support.v7.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Common interface and functionality for list adapters.
 */
public abstract class BaseListAdapter<T, P extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<P>
{
    protected final List<T> items = new ArrayList<T>();
    protected Runnable endReachedCallback;
    protected ListActionListener listener;

    @Override
    public void onBindViewHolder(final P holder, final int position)
    {
        // With 10 items, binding position 9 runs the callback, and it runs again on every rebind
        // of that last row.
        if (position == items.size() - 1 && endReachedCallback != null)
        {
            endReachedCallback.run();
        }
    }

    public int getItemCount()
    {
        return items.size();
    }

    /** Returns item at specified position. */
    public T getItem(int position)
    {
        return items.get(position);
    }

    public void addItems(List<T> addedItems)
    {
        items.addAll(addedItems);
        notifyDataSetChanged();
    }

    @SafeVarargs
    public final void addItems(T... addedItems)
    {
        Collections.addAll(items, addedItems);
        notifyDataSetChanged();
    }

    public void addItem(T item)
    {
        items.add(item);
        notifyDataSetChanged();
    }

    /**
     * The view is not told, so the caller must notify before the list is drawn again.
     */
    public void addItemWithoutNotify(T item)
    {
        items.add(item);
    }

    public void removeItem(T item)
    {
        // indexOf matches by equals and only the first match is removed; notifyItemRemoved lets
        // the view animate that one row instead of redrawing all of them.
        int index = items.indexOf(item);
        if (index >= 0)
        {
            items.remove(index);
            notifyItemRemoved(index);
        }
    }

    public void clearItems()
    {
		items.clear();
        notifyDataSetChanged();
	}

    public void setItems(List<T> list)
    {
        items.clear();
        // A null list simply leaves the adapter empty.
        if (list != null)
        {
            items.addAll(list);
        }

        notifyDataSetChanged();
    }

    public boolean isEmpty()
    {
        return items.isEmpty();
    }

    public int indexOf(T n)
    {
        return items.indexOf(n);
    }

    public void setListener(ListActionListener listener)
    {
        this.listener = listener;
    }
}
