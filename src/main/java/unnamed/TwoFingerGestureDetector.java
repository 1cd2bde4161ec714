/*
 * Tracks two pointer ids and reports a gesture as start, move and end callbacks carrying both
 * finger positions. The first down records pointer1; a later pointer-down fills pointer2 and
 * starts the gesture, after which move events report both positions while the handler answers
 * ACCEPT. Lifting one of exactly two fingers ends the gesture. With three or more fingers, lifting
 * a tracked one ends the gesture and restarts it with another finger in its place. updatePoints
 * reads positions by pointer id and first refills any id the event no longer contains.
 */
package unnamed;

import android.graphics.PointF;
import android.view.MotionEvent;

public class TwoFingerGestureDetector implements TouchHandler {


    /**
     * Decides the result of handle: ACCEPT while true, REJECT otherwise.
     */
    private boolean isGesturing;
    private Listener listener;
    private PointF firstPoint = new PointF();
    private PointF secondPoint = new PointF();
    private boolean enabled = true;

    /**
     * Pointer ids, not indices, of the two tracked fingers; -1 marks an empty slot.
     */
    private int pointer1;
    private int pointer2;


    public TwoFingerGestureDetector(Listener listener) {
        assert (listener != null);
        this.listener = listener;
    }

    public interface Listener {
        void onGestureStart(float sx, float sy, float dx, float dy);

        void onGestureMove(float sx, float sy, float dx, float dy);

        void onGestureEnd(float sx, float sy, float dx, float dy);
    }

    @Override
    public TouchResult handle(MotionEvent event) {

        if (!enabled)
            return TouchResult.REJECT;

        final int action = event.getActionMasked();
        final int pointerCount = event.getPointerCount();
        final int pointerId = event.getPointerId(event.getActionIndex());

        switch (action) {
            // One finger alone is not a gesture, so the first down is rejected; the dispatcher
            // asks again on the next pointer-down, when this handler can accept.
            case MotionEvent.ACTION_DOWN: {
                pointer1 = pointerId;
                pointer2 = -1;
                return TouchResult.REJECT;
            }

            case MotionEvent.ACTION_POINTER_DOWN: {
                // Only the first extra finger fills pointer2; a third finger leaves the pair
                // unchanged, but onGestureStart still fires again with the same two positions.
                if (pointer2 == -1)
                    pointer2 = pointerId;

                updatePoints(event);

                listener.onGestureStart(firstPoint.x, firstPoint.y, secondPoint.x, secondPoint.y);

                isGesturing = true;
                break;
            }

            case MotionEvent.ACTION_MOVE: {
                if (isGesturing) {
                    updatePoints(event);
                    listener.onGestureMove(firstPoint.x, firstPoint.y, secondPoint.x, secondPoint.y);
                }
                break;
            }

            // A cancelled sequence ends a running gesture, as a lift would.
            case MotionEvent.ACTION_CANCEL: {
                if (isGesturing) {
                    isGesturing = false;
                    listener.onGestureEnd(firstPoint.x, firstPoint.y, secondPoint.x, secondPoint.y);
                }
                break;
            }

            case MotionEvent.ACTION_POINTER_UP: {
                if (pointerCount == 2) {

                    // Positions are refreshed before onGestureEnd so it carries the final
                    // coordinates; clearing pointer2 lets the next pointer-down take that slot,
                    // and REJECT drops the handler from the active set.
                    updatePoints(event);

                    if (isGesturing) {
                        isGesturing = false;
                        listener.onGestureEnd(firstPoint.x, firstPoint.y, secondPoint.x, secondPoint.y);
                    }
                    pointer2 = -1;
                    return TouchResult.REJECT;
                }

                // One of the tracked fingers was lifted
                // while others remain; continue with another one
                if (pointer1 == pointerId) {
                    // The lifting finger is still listed in a pointer-up event, so the end
                    // callback sees its last position. It is then excluded by id when a
                    // replacement is chosen: with ids 0, 1 and 2 and 0 lifting, pointer1 becomes
                    // 2.
                    updatePoints(event);
                    listener.onGestureEnd(firstPoint.x, firstPoint.y, secondPoint.x, secondPoint.y);
                    pointer1 = findOtherPointerId(event, pointer1, pointer2);
                    updatePoints(event);
                    listener.onGestureStart(firstPoint.x, firstPoint.y, secondPoint.x, secondPoint.y);
                } else if (pointer2 == pointerId) {
                    updatePoints(event);
                    listener.onGestureEnd(firstPoint.x, firstPoint.y, secondPoint.x, secondPoint.y);
                    pointer2 = findOtherPointerId(event, pointer1, pointer2);
                    updatePoints(event);
                    listener.onGestureStart(firstPoint.x, firstPoint.y, secondPoint.x, secondPoint.y);
                }
                break;
            }
        }


        if (isGesturing) {
            return TouchResult.ACCEPT;
        }

        return TouchResult.REJECT;
    }

    /**
     * Returns the id, not the index, of the last pointer in the event whose id is not excluded, or
     * -1 if every pointer is excluded; ids 0, 1 and 2 excluding 0 and 1 give 2.
     */
    private int findOtherPointerId(MotionEvent event, int... exclude) {
        int index = -1;
        for (int i = 0, size = event.getPointerCount(); i < size; i++) {
            int id = event.getPointerId(i);
            boolean isOther = true;
            for (int j = 0, l = exclude.length; j < l; j++) {
                if (id == exclude[j]) {
                    isOther = false;
                    break;
                }
            }
            if (isOther) {
                index = id;
            }
        }
        return index;
    }

    /**
     * An unset or absent pointer1 takes the event's last pointer. pointer2 is reassigned when it
     * is unset, absent or equal to pointer1, and takes the last pointer other than pointer1.
     */
    private void updatePointers(MotionEvent event) {
        if (pointer1 == -1 || event.findPointerIndex(pointer1) == -1) {
            pointer1 = findOtherPointerId(event);
        }
        if (pointer2 == -1 || event.findPointerIndex(pointer2) == -1 || pointer2 == pointer1) {
            pointer2 = findOtherPointerId(event, pointer1);
        }
    }

    private void updatePoints(final MotionEvent event) {
        updatePointers(event);

        // With fewer than two usable pointers the previous positions are kept, so callbacks repeat
        // the last known coordinates.
        if (pointer1 == -1 || pointer2 == -1) {
            return;
        }

        // Ids stay fixed for a finger's whole touch while indices can shift between events, so
        // positions are looked up through findPointerIndex.
        int index1 = event.findPointerIndex(pointer1);
        int index2 = event.findPointerIndex(pointer2);

        firstPoint.set(event.getX(index1), event.getY(index1));
        secondPoint.set(event.getX(index2), event.getY(index2));
    }


}
