/*
 * Routes touch events to registered handlers. Every non-move event re-asks all handlers in the
 * order they were added and keeps those answering ACCEPT as the active set. Move events go only to
 * the active handlers, and any that reject are dropped. dispatch returns whether any handler is
 * still active.
 */
package unnamed;

import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class TouchDispatcher {

    private List<TouchHandler> handlers;
    private List<TouchHandler> activeHandlers;
    private List<TouchHandler> rejectedHandlers;


    public TouchDispatcher() {
        this.handlers = new LinkedList<>();
        this.activeHandlers = new ArrayList<>();
        this.rejectedHandlers = new ArrayList<>();
    }

    public void addHandler(TouchHandler handler) {
        handlers.add(handler);
    }

    public void clearHandlers() {
        handlers.clear();
    }

    public boolean dispatch(MotionEvent event) {
        if (event.getActionMasked() != MotionEvent.ACTION_MOVE) {
            selectHandlers(event);
        } else if (activeHandlers.size() > 0) {
            // Rejections are collected first and removed after the loop, because removing from
            // activeHandlers while iterating it would throw ConcurrentModificationException.
            rejectedHandlers.clear();
            for (TouchHandler handler : activeHandlers) {
                if (handler.handle(event) == TouchResult.REJECT) {
                    rejectedHandlers.add(handler);
                }
            }
            for (TouchHandler handler : rejectedHandlers) {
                activeHandlers.remove(handler);
            }
        }

        return activeHandlers.size() != 0;
    }

    private void selectHandlers(MotionEvent event) {
        // The active set is rebuilt from scratch, so a handler that accepted earlier must accept
        // again to stay in it.
        activeHandlers.clear();
        for (TouchHandler handler : handlers) {
            if (handler.handle(event) == TouchResult.ACCEPT) {
                activeHandlers.add(handler);
            }
        }
    }

}
