/*
 * Turns a single-pointer touch sequence into press, drag and release callbacks, and reports the
 * press only once the finger has moved touchSlop pixels from its down point. The handler answers
 * ACCEPT while a touch is pending or a drag is running, so TouchDispatcher keeps sending it move
 * events. A second finger going down ends the drag; when one of two fingers lifts, the remaining
 * finger becomes the new starting point.
 */
package unnamed;

import android.view.MotionEvent;

public class SingleFingerGestureDetector implements TouchHandler {


    public interface Listener {
        void onPress(float x, float y);

        void onDrag(float x, float y);

        void onHistoricalDrag(float x, float y);

        void onRelease(float x, float y);
    }

    private Listener listener;
    private float touchSlop;
    private boolean enabled = true;

    private boolean isPressed;
    private boolean isDragging;

    private float downX;
    private float downY;

    public SingleFingerGestureDetector(Listener listener, float touchSlop) {
        if (listener == null) {
            throw new NullPointerException("listener");
        }
        this.listener = listener;
        this.touchSlop = touchSlop;
    }


    /**
     * The default slop is 20 pixels in the event's coordinates.
     */
    public SingleFingerGestureDetector(Listener listener) {
        this(listener, 20.0f);
    }

    public void setTouchSlop(float touchSlop) {
        this.touchSlop = touchSlop;
    }


    @Override
    public TouchResult handle(MotionEvent event) {
        if (!enabled)
            return TouchResult.REJECT;

        final int action = event.getActionMasked();
        final int pointerCount = event.getPointerCount();
        final int actionIndex = event.getActionIndex();

        // getX and getY without an index read pointer index 0.
        final float touchX = event.getX();
        final float touchY = event.getY();

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                downX = touchX;
                downY = touchY;

                isDragging = false;
                isPressed = true;

                // A slop below one pixel makes any touch a drag at once, so onPress and the first
                // onDrag both fire on the down event itself.
                if (touchSlop < 1.0f) {
                    isDragging = true;
                    listener.onPress(downX, downY);
                    listener.onDrag(touchX, touchY);
                }

                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_OUTSIDE:
            // A second finger arriving is treated like a lift: the drag ends, isPressed clears and
            // the handler answers REJECT.
            case MotionEvent.ACTION_POINTER_DOWN:
                if (isDragging) {
                    isDragging = false;
                    listener.onRelease(touchX, touchY);
                }

                isPressed = false;

                break;

            case MotionEvent.ACTION_MOVE:
                if (isDragging) {
                    // Batched samples collected since the previous move are replayed oldest first
                    // through onHistoricalDrag before the current position goes to onDrag.
                    int historySize = event.getHistorySize();
                    if (historySize > 0) {
                        for (int i = 0; i < historySize; i++) {
                            listener.onHistoricalDrag(event.getHistoricalX(i), event.getHistoricalY(i));
                        }
                    }

                    listener.onDrag(touchX, touchY);
                } else {
                    if (isPressed) {
                        // onPress reports the original down point, not the position where the slop
                        // was crossed.
                        float dist = GeometryUtil.distance(downX, downY, touchX, touchY);
                        if (dist >= touchSlop) {
                            isDragging = true;
                            listener.onPress(downX, downY);
                            listener.onDrag(touchX, touchY);
                        }
                    }
                }

                break;

            case MotionEvent.ACTION_POINTER_UP:
                if (pointerCount == 2) {
                    // With two pointers, the finger that stays has index 1 − actionIndex, so
                    // lifting index 0 keeps index 1. Its position becomes the new down point and a
                    // fresh slop check begins.
                    int index = 1 - actionIndex;
                    downX = event.getX(index);
                    downY = event.getY(index);
                    isDragging = false;
                    isPressed = true;
                }
                break;

        }

        if(isDragging || isPressed) {
            return TouchResult.ACCEPT;
        } else {
            return TouchResult.REJECT;
        }

    }

}
