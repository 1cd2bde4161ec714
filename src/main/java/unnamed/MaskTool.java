/*
 * Base for mask tools that take gestures and taps and draw themselves.
 */
package unnamed;

import android.graphics.Canvas;

public abstract class MaskTool implements SingleFingerGestureDetector.Listener,
        TapDetector.Listener {
    public abstract void draw(Canvas canvas);
}
