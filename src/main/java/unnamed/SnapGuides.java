/*
 * Snaps dragged content onto center lines and draws guide lines briefly when a snap begins. There
 * are two independent sets of static state. One is for an overlay item moving inside the
 * background frame, the other for the background frame moving inside the editor view. A move call
 * raises a pending flag only when it enters a snap. The matching draw call shows the guide while
 * that flag is set and for 200 ms afterwards, clears the flag and asks for another redraw. The
 * scratch arrays and flags are static, so every caller shares them.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.solsavex.addtext.ui.editor.EditorView;

public class SnapGuides {
    /**
     * Snap threshold of 2 dp, converted to pixels once when the class loads. A center that lands
     * closer than this to the target line is pulled onto it.
     */
    private static final int SNAP_DISTANCE = DensityUtils.dpToPxInt(2f);
    /**
     * Static scratch arrays for the two centers, reused by every call to avoid allocating on each
     * move.
     */
    private static final float[] tmpCenter = new float[2];
    private static final float[] tmpPoint = new float[2];
    /**
     * wasSnapped* records whether the previous move ended snapped. snapped* is a one-time request
     * to draw a guide, raised only when a snap begins. While a snap is held, the flag stays down
     * and the guide fades after its window.
     */
    private static boolean wasSnappedVertical;
    private static boolean snappedVertical;
    private static boolean wasSnappedHorizontal;
    private static boolean snappedHorizontal;
    private static long lastVerticalGuideNanos;
    private static long lastHorizontalGuideNanos;
    private static final Paint guidePaint = new Paint();

    private static boolean editorSnappedVertical;
    private static boolean wasEditorSnappedVertical;
    private static boolean editorSnappedHorizontal;
    private static boolean wasEditorSnappedHorizontal;
    private static long lastEditorVerticalNanos;
    private static long lastEditorHorizontalNanos;

    static {
        guidePaint.setColor(Color.WHITE);
        guidePaint.setStyle(Paint.Style.STROKE);
        guidePaint.setStrokeWidth(DensityUtils.dpToPx(2f));
    }

    public static void snapMove(OverlayItem overlayItem, float dx, float dy) {
        //snap translate to vertical/horizontal center
        ProjectedTransform transform = overlayItem.getTransform();
        FrameTransform frame = transform.getFrame();
        TransformPoints.getTargetCenter(overlayItem, tmpCenter);
        // Where the item's center would land after this move, in view coordinates. It is compared
        // against the frame's content center.
        float ax = tmpCenter[0] + dx;
        float ay = tmpCenter[1] + dy;

        TransformPoints.getContentCenter(frame, tmpPoint);
        float diffX = tmpPoint[0] - ax;
        float diffY = tmpPoint[1] - ay;
        // Example: if SNAP_DISTANCE is 4 px and the center would land at x=498 with the frame
        // center at 500, diffX is 2. The item moves by dx+2 and sits exactly on 500. translateX
        // divides by the frame scale, so these values are view pixels.
        if (Math.abs(diffX) < SNAP_DISTANCE) {
            transform.translateX(dx + diffX);
            if (!wasSnappedVertical) {
                snappedVertical = true;
            }
            wasSnappedVertical = true;
        } else {
            transform.translateX(dx);
            wasSnappedVertical = false;
        }

        // Same rule on the vertical axis, pulling the center onto the frame's horizontal center
        // line.
        if (Math.abs(diffY) < SNAP_DISTANCE) {
            transform.translateY(dy + diffY);
            if (!wasSnappedHorizontal) {
                snappedHorizontal = true;
            }
            wasSnappedHorizontal = true;
        } else {
            transform.translateY(dy);
            wasSnappedHorizontal = false;
        }
    }

    public static void showGuide(OverlayItem overlayItem, boolean isVertical) {
        setGuideFlag(overlayItem, isVertical, true);
    }

    /**
     * Always moves the item so its center sits on the frame's content center along one axis.
     * needDraw decides whether a guide is requested, and false also cancels a pending request.
     */
    public static void setGuideFlag(OverlayItem overlayItem, boolean isVertical, boolean needDraw) {
        ProjectedTransform transform = overlayItem.getTransform();
        FrameTransform frame = transform.getFrame();

        TransformPoints.getTargetCenter(overlayItem, tmpCenter);
        TransformPoints.getContentCenter(frame, tmpPoint);
        if (isVertical) {
            transform.translateX(tmpPoint[0] - tmpCenter[0]);
            snappedVertical = needDraw;
        } else {
            transform.translateY(tmpPoint[1] - tmpCenter[1]);
            snappedHorizontal = needDraw;
        }
    }

    /**
     * The same snapping for the background frame. Here the target is the view's own center, half
     * its width and height. FrameTransform.translateX/Y take the movement in view pixels with no
     * scaling.
     */
    public static void snapEditorMove(EditorView editorView, float dx, float dy) {
        FrameTransform frame = editorView.getEditorState().getBackgroundTransform();

        TransformPoints.getContentCenter(frame, tmpPoint);
        float ax = tmpPoint[0] + dx;
        float ay = tmpPoint[1] + dy;

        float frameWidth = frame.getViewWidth();
        float frameHeight = frame.getViewHeight();

        float diffX = (frameWidth / 2) - ax;
        float diffY = (frameHeight / 2) - ay;
        if (Math.abs(diffX) < SNAP_DISTANCE) {
            frame.translateX(dx + diffX);
            if (!wasEditorSnappedVertical) {
                editorSnappedVertical = true;
            }
            wasEditorSnappedVertical = true;
        } else {
            frame.translateX(dx);
            wasEditorSnappedVertical = false;
        }

        if (Math.abs(diffY) < SNAP_DISTANCE) {
            frame.translateY(dy + diffY);
            if (!wasEditorSnappedHorizontal) {
                editorSnappedHorizontal = true;
            }
            wasEditorSnappedHorizontal = true;
        } else {
            frame.translateY(dy);
            wasEditorSnappedHorizontal = false;
        }
    }


    public static void drawGuides(OverlayItem item, Canvas canvas) {

        // The guide shows while a new snap is pending, or for 200,000,000 ns (0.2 s) after one was
        // last raised. The timestamp is taken only when the pending flag is used up, so a held
        // snap gives a single 0.2 s flash.
        if (snappedVertical || System.nanoTime() - lastVerticalGuideNanos < 200000000) {
            // The line runs the full canvas height through the frame's content center, not through
            // the item.
            TransformPoints.getFrameCenter(item, tmpPoint);
            canvas.drawLine(tmpPoint[0], 0, tmpPoint[0], canvas.getHeight(), guidePaint);
            if (snappedVertical) {
                lastVerticalGuideNanos = System.nanoTime();
            }
            snappedVertical = false;
            // notifyUpdate is called for every frame in which a guide is drawn, just as
            // drawEditorGuides calls invalidate.
            item.notifyUpdate();
        }

        if (snappedHorizontal || System.nanoTime() - lastHorizontalGuideNanos < 200000000) {
            TransformPoints.getFrameCenter(item, tmpPoint);
            canvas.drawLine(0, tmpPoint[1], canvas.getWidth(), tmpPoint[1], guidePaint);
            if (snappedHorizontal) {
                lastHorizontalGuideNanos = System.nanoTime();
            }
            snappedHorizontal = false;
            item.notifyUpdate();
        }
    }

    public static void drawEditorGuides(EditorView editorView, Canvas canvas) {
        if (editorSnappedVertical || System.nanoTime() - lastEditorVerticalNanos < 200000000) {
            // Editor guides run through the middle of the canvas. The canvas size is halved with
            // integer division.
            canvas.drawLine(canvas.getWidth() / 2, 0, canvas.getWidth() / 2, canvas.getHeight(), guidePaint);
            if (editorSnappedVertical) {
                lastEditorVerticalNanos = System.nanoTime();
            }
            editorSnappedVertical = false;
            // invalidate schedules another onDraw, so the view keeps redrawing while the 0.2 s
            // window is open. The line is gone on the first draw after the window closes.
            editorView.invalidate();
        }

        if (editorSnappedHorizontal || System.nanoTime() - lastEditorHorizontalNanos < 200000000) {
            canvas.drawLine(0, canvas.getHeight() / 2, canvas.getWidth(), canvas.getHeight() / 2, guidePaint);
            if (editorSnappedHorizontal) {
                lastEditorHorizontalNanos = System.nanoTime();
            }
            editorSnappedHorizontal = false;
            editorView.invalidate();
        }
    }
}
