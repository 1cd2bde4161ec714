package unnamed;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;

/**
 * Utility methods for 2D geometry.
 */
public abstract class PointUtil {

    // ------------------------------------------------------------------------
    // Constants
    // ------------------------------------------------------------------------
    private static final String TAG = "cxe";

    // ------------------------------------------------------------------------
    // Temp stuff
    // ------------------------------------------------------------------------
    private static float[] scratchVector = new float[3];
    private static final float[] scratchMatrixValues = new float[9];
    private static final RectF UNIT_RECT = new RectF(0f, 0f, 1f, 1f);
    private static final RectF tempRect = new RectF();
    private static final Matrix tempMatrix = new Matrix();

    /**
     * Stores the midpoint between the given points, p1 and p2, in the given 
     * point, mid.
     */
    public static void midpoint(PointF p1, PointF p2, PointF mid) {

        // Both coordinates are computed before set writes them, so mid may be the same object as
        // p1 or p2.
        mid.set(
            (p1.x + p2.x) / 2,
            (p1.y + p2.y) / 2
        );
    }
}
