/*
 * Reports a tap when the most recently pressed pointer lifts within maxDistance of its down point
 * and within maxDuration milliseconds. It always answers REJECT, so under TouchDispatcher it
 * receives only the non-move events used to select handlers and never becomes active.
 */
package unnamed;

import android.graphics.PointF;
import android.view.MotionEvent;

public class TapDetector implements TouchHandler {

    public interface Listener {
        void onTap(float x, float y);
    }

    private final Listener listener;
    private PointF downPoint;
    private float maxDistance;
    private long maxDuration;
    private long downTime;
    private int pointerId;

    public TapDetector(Listener listener, long maxDuration, float maxDistance) {
        assert (listener != null);
        this.downPoint = new PointF();
        this.listener = listener;
        this.maxDuration = maxDuration;
        this.maxDistance = maxDistance;
    }

    public TapDetector(Listener listener) {
        // Defaults are 100 ms and 20 pixels.
        this(listener, 100, 20.0f);
    }

    @Override
    public TouchResult handle(MotionEvent event) {
        final int pointerIndex = event.getActionIndex();
        final int id = event.getPointerId(pointerIndex);
        final float x = event.getX(pointerIndex);
        final float y = event.getY(pointerIndex);

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN: {
                // Every new down, including a second finger, replaces the tracked pointer, so only
                // the last finger pressed can produce a tap.
                pointerId = id;
                downPoint.set(x, y);
                downTime = System.currentTimeMillis();
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP: {
                // Lifting any finger other than the tracked one is ignored.
                if (id == pointerId) {
                    PointF curPoint = new PointF(x, y);
                    long curTime = System.currentTimeMillis();
                    float dist = GeometryUtil.distance(curPoint, downPoint);
                    long duration = curTime - downTime;

                    if (dist <= maxDistance && duration <= maxDuration) {
                        // The tap is reported at the down position, not at the lift position.
                        listener.onTap(downPoint.x, downPoint.y);
                    }
                }
                break;
            }
        }

        return TouchResult.REJECT;
    }

}
