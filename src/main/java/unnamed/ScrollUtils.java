package unnamed;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

public class ScrollUtils
{
    /** Smoothly scrolls so that the item at position is shown with one neighbouring item beyond it. */
    public static void scrollToPositionSmoothly(RecyclerView listView, int position)
    {
        if (listView.getLayoutManager() instanceof LinearLayoutManager)
        {
            LinearLayoutManager layoutManager = (LinearLayoutManager)listView.getLayoutManager();
            int first = layoutManager.findFirstCompletelyVisibleItemPosition();
            int last = layoutManager.findLastCompletelyVisibleItemPosition();
            // If position lies strictly between first and last, nothing scrolls. The targets are
            // clamped to 0..itemCount-1. When no item is fully visible, both are -1 and any
            // non-negative position scrolls ahead.
            if (position <= first)
            {
                // position is at or before the first fully visible item - scroll one back
                layoutManager.smoothScrollToPosition(listView, null, Math.max(0, position - 1));
            }
            else if (position >= last)
            {
                // position is at or after the last fully visible item - scroll one ahead
                layoutManager.smoothScrollToPosition(listView, null, Math.min(listView.getAdapter().getItemCount() - 1, position + 1));
            }
        }
        else
        {
            // Other layout managers jump straight to position, with no smoothing and no neighbour
            // shown.
            listView.scrollToPosition(position);
        }
    }
}
