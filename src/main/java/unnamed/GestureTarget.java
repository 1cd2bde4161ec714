/*
 * Base for touch handlers bound to one overlay item. Subclasses implement onTouch and draw, using
 * the shared start and end points, the coordinate arrays and the active, enabled and paused flags.
 * A quick second tap is reported to the listener as an edit click.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.PointF;
import android.view.MotionEvent;

public abstract class GestureTarget<T extends OverlayItem> {

    protected final PointF startPoint = new PointF();
    protected final PointF endPoint = new PointF();
    protected final float[] startCoords = new float[2];
    protected final float[] endCoords = new float[2];
    protected final T target;
    protected OverlayItem.OverlayListener listener;
    protected boolean active;
    protected boolean enabled = true;
    protected boolean paused = false;
    private long lastTapTime;

    protected GestureTarget(T target) {
        this.target = target;
    }

    public void setListener(OverlayItem.OverlayListener listener) {
        this.listener = listener;
    }

    public boolean isActive() {
        return active;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void pause() {
        paused = true;
    }

    public void resume() {
        paused = false;
    }

    public abstract void onTouch(MotionEvent event);

    // Two calls within 250 ms count as a double tap.
    protected void onClickIfQuick() {
        if (listener == null) {
            return;
        }

        long timeNow = System.nanoTime();
        if (timeNow - lastTapTime < 250_000_000) {
            listener.onEditClicked(target);
            // Resetting to zero makes a third quick tap start a new pair. With taps at 0, 200 and
            // 300 ms, the click fires on the second tap, and the third only records its time.
            lastTapTime = 0;
        } else {
            lastTapTime = timeNow;
        }
    }

    public abstract void draw(Canvas canvas);
}
