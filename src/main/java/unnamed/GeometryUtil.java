package unnamed;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;

/**
 * Utility methods for 2D geometry.
 */
public abstract class GeometryUtil {

    /**
     * Shared by every rotatePoints call, which sets it fresh each time. Calls from different
     * threads must not overlap.
     */
    private static final Matrix scratchMatrix = new Matrix();
    private static float[] scratchPoints = new float[2];

    /**
     * Describes the edge of a rectangle that is horizontally (left/right)
     * oriented. 
     */
    public enum HorizontalEdge {
        LEFT, RIGHT;
    }

    /**
     * Describes the edge of a rectangle that is vertically (top/bottom)
     * oriented.
     */
    public enum VerticalEdge {
        TOP, BOTTOM;
    }

    /**
     * Describes how a rectangle should be fitted into another rectangle.
     */
    public enum FitMode {
        /**
         * Fit so that source width equals target width.
         */
        WIDTH, 
        /**
         * Fit so that source height equals target height.
         */
        HEIGHT, 
        /**
         * Fits the source image inside the target image, trying to leave as 
         * little unused space around the source image as possible. The source 
         * image will be centered in the target image if possible.
         */
        CENTER,
        /**
         * The same as the {@linkplain #CENTER} fit mode, except the source image
         * is anchored in the top-left corner.
         */
        START,
        /**
         * The same as the {@linkplain #CENTER} fit mode, except the source image
         * is anchored in the bottom-right corner.
         */
        END
    }

    /**
     * Returns the Euclidean distance between two points.
     */
    public static float distance(float x1, float y1, float x2, float y2) {
        // The square root is taken once, after the sum, so callers that only compare distances can
        // use squaredDistance and skip it.
        return (float) Math.sqrt(squaredDistance(x1, y1, x2, y2));
    }

    /**
     * Returns the Euclidean distance between two points.
     */
    public static float distance(PointF p1, PointF p2) {
        return distance(p1.x, p1.y, p2.x, p2.y);
    }

    /**
     * Returns the squared Euclidean distance between two points.
     */
    public static float squaredDistance(float x1, float y1, float x2, float y2) {
        float dx = x1 - x2;
        float dy = y1 - y2;
        return dx * dx + dy * dy;
    }

    /**
     * Gets the angle that lies between the positive x-axis and the geometric 
     * vector (x1, y1), (x2, y2).
     */
    public static float angle(float x1, float y1, float x2, float y2) {
        // The result is in radians, in the range -π to π. For example, (0,0) to (0,1) gives π/2.
        return (float) Math.atan2(y2 - y1, x2 - x1);
    }

    /**
     * Gets the angle that lies between the positive x-axis and the geometric 
     * vector (p1, p2).
     */
    public static float angle(PointF p1, PointF p2) {
        return angle(p1.x, p1.y, p2.x, p2.y);
    }

    /**
     * Centers the given RectF around the given (x,y) coordinate
     */
    public static void centerAt(RectF rect, float x, float y) {
        // Offsetting by the difference between centers keeps the width and height unchanged.
        rect.offset(x - rect.centerX(), y - rect.centerY());
    }

    /**
     * Fits the source rectangle inside the target rectangle using the given 
     * fit mode. The source rectangle is modified in place.
     */
    public static void fitRect(RectF source, RectF target, FitMode fitMode) {
        // make sure both rectangles are normalized
        source.sort();
        // Sorting first makes width() and height() non-negative, so the ratios below keep their
        // sign.
        target.sort();

        float w = 1;
        float h = 1;

        // A null fitMode throws NullPointerException here, because the switch is on an enum.
        switch(fitMode) {
            case WIDTH:
                w = target.width();
                // A zero-width source makes this Infinity or NaN.
                h = source.height() * w / source.width();
                break;
            case HEIGHT:
                h = target.height();
                w = source.width() * h / source.height();
                break;
            case CENTER:
            case START:
            case END:
                // The ratios are height/width. A smaller sa means the source is relatively wider,
                // so its width is the side that must match the target. For a 200x100 source in a
                // 100x100 target, sa=0.5 and ta=1, so w=100 and h=50.
                float sa = source.height() / source.width(), 
                    ta = target.height() / target.width();
                if(sa < ta) {
                    w = target.width();
                    h = source.height() * w / source.width();
                }
                else {
                    h = target.height();
                    w = source.width() *  h / source.height();
                }
                break;
        }

        // The original position is discarded. Only the fitted size survives until the anchoring
        // step below.
        source.set(0, 0, w, h);

        if(fitMode == FitMode.START) {
            source.offsetTo(target.left, target.top);
        }
        else if(fitMode == FitMode.END) {
            // Anchors the bottom-right corner: the right edge equals target.right and the bottom
            // edge equals target.bottom.
            source.offsetTo(target.right - w, target.bottom - h);
        }
        else {
            // center at target coordinates
            centerAt(source, target.centerX(), target.centerY());
        }
    }

    /**
     * Scales the given rectangle uniformly (using the same factor horizontally 
     * and vertically) around the given anchor point.
     * @param rect The rectangle to scale.
     * @param anchorX The anchor x-coordinate (absolute).
     * @param anchorY The anchor y-coordinate (absolute).
     * @param scale The scaling factor.
     */
    public static void scaleUniformly(RectF rect, float anchorX, float anchorY,
            float scale) {
        scaleRect(rect, anchorX, anchorY, scale, scale);
    }

    /**
     * Scales the given rectangle around the given anchor point.
     * @param anchorX The anchor x-coordinate (absolute).
     * @param anchorY The anchor y-coordinate (absolute).
     * @param scaleX The factor with which to scale the horizontal axis.
     * @param scaleY The factor with which to scale the vertical axis.
     */
    public static void scaleRect(RectF rect, float anchorX, float anchorY, 
            float scaleX, float scaleY) {
        // Resizes first while keeping left and top fixed, so that offsetTo below can use the
        // unchanged left and top.
        rect.right = rect.left + rect.width() * scaleX;
        rect.bottom = rect.top + rect.height() * scaleY;

        // Each new origin is anchor + scale*(origin - anchor). With left=10, anchorX=0 and
        // scaleX=2, left moves to 20 and the width doubles.
        rect.offsetTo(
            anchorX * (1f - scaleX) + scaleX * rect.left,
            anchorY * (1f - scaleY) + scaleY * rect.top);
    }

    /**
     * Rotates given points around given pivot.
     * @param points The points to rotate, [x1,y1,x2,y2,...].
     * @param degrees Angle of rotation, in degrees, clockwise.
     * @param px x-coordinate of rotation pivot.
     * @param py y-coordinate of rotation pivot.
     */
    public static void rotatePoints(float[] points, float degrees, float px, 
            float py) {
        // Replaces any previous state of the shared matrix, so earlier calls have no effect here.
        scratchMatrix.setRotate(degrees, px, py);
        // Maps the array in place, treating it as x,y pairs.
        scratchMatrix.mapPoints(points);
    }

    /**
     * Returns the greatest distance between the edges of two rectangles. In 
     * other words, returns the difference (as a non-negative number) between 
     * the left, right, top and bottom edges that lie the most apart.
     */
    public static float maxEdgeDifference(RectF a, RectF b) {
        // Starting from 0 means the result is never negative, and it is 0 only when all four edges
        // match.
        float m = 0;
        m = Math.max(m, Math.abs(a.left - b.left));
        m = Math.max(m, Math.abs(a.top - b.top));
        m = Math.max(m, Math.abs(a.right - b.right));
        m = Math.max(m, Math.abs(a.bottom - b.bottom));
        return m;
    }

    /**
     * Stores the linear interpolation between two rectangles into another 
     * rectangle, using the specified constant of interpolation. That is, the
     * calculated rectangle is described by<br>
     * <i>t</i><i>b</i> + (1 – <i>t</i>)<i>a</i><br>
     * where <i>a</i> is {@code start}, <i>b</i> is {@code end} and <i>t</i> is 
     * the specified constant of interpolation.
     */
    public static void lerpRect(RectF target, RectF start, RectF end, float t) {
        // t is not clamped. Values outside 0..1 extrapolate past start or end.
        target.left = start.left + (end.left - start.left) * t;
        target.top = start.top + (end.top - start.top) * t;
        target.right = start.right + (end.right - start.right) * t;
        target.bottom = start.bottom + (end.bottom - start.bottom) * t;
    }

    /**
     * Rotates the bounding box of the given rectangle, using the rectangle's 
     * center as the pivot of rotation. The resulting bounding box is the
     * smallest rectangle that contains the rotated source rectangle.
     */
    public static void rotateRect(RectF source, RectF target, float angle) {
        // A new Matrix per call, unlike rotatePoints, which reuses the shared one.
        Matrix m = new Matrix();
        m.setRotate(angle, source.centerX(), source.centerY());
        m.mapRect(target, source);
        // Keeps left <= right and top <= bottom in the result.
        target.sort();
    }

    /**
     * Computes the sign of a number. If the number is negative, this method 
     * will return -1. Otherwise, this method will return 1.
     */
    public static float sign(float value) {
        // Zero, -0f and NaN all return 1, because none of them compares less than 0.
        return value < 0 ? -1f : 1f;
    } 

    /**
     * Same formula as lerpRect for one value. t is not clamped.
     */
    public static float lerp(float start, float stop, float t) {
        return start + (stop - start) * t;
    }
}
