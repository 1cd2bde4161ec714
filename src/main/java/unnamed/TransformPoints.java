/*
 * Computes key points of an overlay item or a background frame in view coordinates by mapping
 * local points through the right matrix. Each method writes its result into the caller's
 * two-element array. Item corners and centers go through the item's world matrix, and frame points
 * go through the frame's own matrix.
 */
package unnamed;

import android.graphics.Matrix;

public class TransformPoints {
    /**
     * Static scratch array shared by every caller of getUnrotatedCenter.
     */
    private static float[] tmpPoint = new float[2];

    public static void getFrameCenter(OverlayItem overlayItem, float[] point) {
        FrameTransform frame = overlayItem.getTransform().getFrame();
        getContentCenter(frame, point);
    }

    public static void getContentCenter(FrameTransform frame, float[] point) {
        point[0] = frame.getContentWidth() / 2f;
        point[1] = frame.getContentHeight() / 2f;

        frame.getMatrix().mapPoints(point);
    }

    /**
     * Unlike the other helpers, this maps whatever point already holds. It turns the shared world
     * matrix instance back by the item's rotation around the item's view-space center.
     * getWorldMatrix rebuilds that instance on each call, so the change lasts only until the next
     * call.
     */
    public static void getUnrotatedCenter(OverlayItem item, float[] point) {
        getTargetCenter(item, tmpPoint);
        Matrix matrix = item.getTransform().getWorldMatrix();
        matrix.postRotate(-item.getTransform().getRotation(), tmpPoint[0], tmpPoint[1]);
        matrix.mapPoints(point);
    }

    /**
     * Example: for a 200x100 item, (100, 50) is mapped. If the world matrix scales by 0.5 and then
     * translates by (300, 200), the center comes out at (350, 225).
     */
    public static void getTargetCenter(OverlayItem item, float[] point) {
        point[0] = item.getWidth() / 2f;
        point[1] = item.getHeight() / 2f;

        item.getTransform().getWorldMatrix().mapPoints(point);
    }

    public static void getTopLeft(OverlayItem item, float[] point) {
        point[0] = 0;
        point[1] = 0;

        item.getTransform().getWorldMatrix().mapPoints(point);

    }

    public static void getTopRight(OverlayItem item, float[] point) {
        point[0] = item.getWidth();
        point[1] = 0;

        item.getTransform().getWorldMatrix().mapPoints(point);
    }

    public static void getBottomRight(OverlayItem item, float[] point) {
        point[0] = item.getWidth();
        point[1] = item.getHeight();

        item.getTransform().getWorldMatrix().mapPoints(point);
    }

    public static void getBottomLeft(OverlayItem item, float[] point) {
        point[0] = 0;
        point[1] = item.getHeight();

        item.getTransform().getWorldMatrix().mapPoints(point);
    }
}
