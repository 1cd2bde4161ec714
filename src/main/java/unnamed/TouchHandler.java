package unnamed;

import android.view.MotionEvent;

/**
 * Interface that defines any object that
 * can handle touch events.
 */
public interface TouchHandler {

    /**
     * Handles a touch event.
     * Returns ACCEPT if it wants to keep
     * receiving the following events.
     */
    TouchResult handle(MotionEvent event);

}
