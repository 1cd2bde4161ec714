/*
 * Lets the user reshape an overlay into a free four-corner quad. resetPoints records the overlay's
 * corners mapped through its current matrix, once as the fixed source quad and once as movable
 * copies. A corner drag or one of the adjust*Edge presets moves the copies, and applyMatrix fits a
 * poly-to-poly matrix from the source corners to the moved ones, composes it with baseMatrix and
 * writes it to the transform. Touches are mapped into frame-local coordinates: a press near the
 * nearest corner grabs it, and a press elsewhere inside the body drags the whole overlay. draw
 * outlines the quad and puts a handle on each corner.
 */
package unnamed;

import com.solsavex.addtext.R;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.support.v4.content.res.ResourcesCompat;
import android.view.MotionEvent;

import com.solsavex.addtext.AddTextApplication;

public class PerspectiveHandler extends GestureTarget<OverlayItem> {
    private final Drawable handleDrawable;
    private final Paint paint;
    // Corner positions from the last reset; the "mapped" copies are the ones the handles move.
    private float[] mappedTopLeft = new float[]{0, 0};
    private float[] topLeft = new float[]{0, 0};
    private float[] mappedTopRight = new float[]{0, 0};
    private float[] topRight = new float[]{0, 0};
    private float[] mappedBottomLeft = new float[]{0, 0};
    private float[] bottomLeft = new float[]{0, 0};
    private float[] mappedBottomRight = new float[]{0, 0};
    private float[] bottomRight = new float[]{0, 0};
    private float downX;
    private float downY;
    /**
     * Holds the very arrays of the mapped fields, so moving activeCorner edits what applyMatrix
     * reads; resetPoints must keep writing into these arrays rather than replacing them, or this
     * link breaks.
     */
    private float[][] corners = new float[][]{mappedTopLeft, mappedTopRight, mappedBottomLeft, mappedBottomRight};
    private float[] distances = new float[4];
    private final float handleRadius;
    /**
     * Set on each press to the grabbed corner array, or null when the press grabbed none.
     */
    private float[] activeCorner;
    /**
     * Made anew on each corner grab and by each edge preset.
     */
    private Matrix dragMatrix;
    private float[] touchPoint = new float[2];
    private float dragStartX;
    private float dragStartY;
    private boolean pressedInside;
    private Matrix baseMatrix;

    private PerspectiveHandler(OverlayItem item) {
        super(item);
        resetPoints();
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(1f);
        paint.setColor(Color.WHITE);
        handleDrawable = ResourcesCompat.getDrawable(AddTextApplication.getInstance().getResources(), R.drawable.ic_overlay_handle, null);
        // Bounds are centred on the origin, so translating to a corner centres the handle on it.
        if (handleDrawable != null)
            handleDrawable.setBounds(-handleDrawable.getIntrinsicWidth() / 2, -handleDrawable.getIntrinsicHeight() / 2, handleDrawable.getIntrinsicWidth() / 2, handleDrawable.getIntrinsicHeight() / 2);
        // In pixels. Distances in frame-local units are scaled by the frame's scale before they
        // are compared with it.
        handleRadius = DensityUtils.dpToPx(36);
    }

    public static PerspectiveHandler create(OverlayItem item) {
        return new PerspectiveHandler(item);
    }

    @Override
    public void draw(Canvas canvas) {
        // Only one of the two coordinate buffers is refilled per edge, so each edge ends where the
        // next begins: top, right, bottom, then left.
        TransformPoints.getTopLeft(target, startCoords);
        TransformPoints.getTopRight(target, endCoords);
        canvas.drawLine(startCoords[0], startCoords[1], endCoords[0], endCoords[1], paint);

        TransformPoints.getBottomRight(target, startCoords);
        canvas.drawLine(startCoords[0], startCoords[1], endCoords[0], endCoords[1], paint);

        TransformPoints.getBottomLeft(target, endCoords);
        canvas.drawLine(startCoords[0], startCoords[1], endCoords[0], endCoords[1], paint);

        TransformPoints.getTopLeft(target, startCoords);
        canvas.drawLine(startCoords[0], startCoords[1], endCoords[0], endCoords[1], paint);

        // top-left
        canvas.save();
        TransformPoints.getTopLeft(target, startCoords);
        canvas.translate(startCoords[0], startCoords[1]);
        handleDrawable.draw(canvas);
        canvas.restore();

        // top-right
        canvas.save();
        TransformPoints.getTopRight(target, startCoords);
        canvas.translate(startCoords[0], startCoords[1]);
        handleDrawable.draw(canvas);
        canvas.restore();

        // bottom-right
        canvas.save();
        TransformPoints.getBottomRight(target, startCoords);
        canvas.translate(startCoords[0], startCoords[1]);
        handleDrawable.draw(canvas);
        canvas.restore();

        // bottom-left
        canvas.save();
        TransformPoints.getBottomLeft(target, startCoords);
        canvas.translate(startCoords[0], startCoords[1]);
        handleDrawable.draw(canvas);
        canvas.restore();
    }

    public void resetPoints() {
        // Both copies of each corner start at the item's local box corners and are then mapped
        // through the current matrix, so the source and movable quads start identical.
        topLeft[0] = mappedTopLeft[0] = 0f;
        topLeft[1] = mappedTopLeft[1] = 0f;

        mappedTopRight[0] = topRight[0] = target.getWidth();
        topRight[1] = mappedTopRight[1] = 0f;

        mappedBottomLeft[0] = bottomLeft[0] = 0f;
        mappedBottomLeft[1] = bottomLeft[1] = target.getHeight();

        mappedBottomRight[0] = bottomRight[0] = target.getWidth();
        mappedBottomRight[1] = bottomRight[1] = target.getHeight();

        Matrix matrix = target.getTransform().getMatrix();
        matrix.mapPoints(mappedTopLeft);
        matrix.mapPoints(topLeft);
        matrix.mapPoints(mappedTopRight);
        matrix.mapPoints(topRight);
        matrix.mapPoints(mappedBottomLeft);
        matrix.mapPoints(bottomLeft);
        matrix.mapPoints(mappedBottomRight);
        matrix.mapPoints(bottomRight);
        // applyMatrix composes its perspective fit with this matrix object.
        baseMatrix = matrix;
    }

    public void initTransform() {
        // The transform is replaced by a new ProjectedTransform on the same frame.
        // OverlayLayout.fitOverlayToSize then gets min_logo_size for fit-width bitmap overlays and
        // min_logo_size_height for every other item.
        FrameTransform frame = target.getTransform().getFrame();
        ProjectedTransform transform = new ProjectedTransform(frame);
        target.setTransform(transform);
        transform.setTarget(target);

        if (target instanceof BitmapOverlay) {
            if (((BitmapOverlay) target).isFitWidth())
                OverlayLayout.fitOverlayToSize(target, AddTextApplication.getInstance().getResources().getDimensionPixelSize(R.dimen.min_logo_size));
            else
                OverlayLayout.fitOverlayToSize(target, AddTextApplication.getInstance().getResources().getDimensionPixelSize(R.dimen.min_logo_size_height));
        } else {
            OverlayLayout.fitOverlayToSize(target, AddTextApplication.getInstance().getResources().getDimensionPixelSize(R.dimen.min_logo_size_height));
        }

        // The corners are re-read after the new transform is sized, otherwise they would describe
        // the replaced transform.
        resetPoints();
        target.setModified(false);
        // setModified notifies only on a change, so this call makes sure one notification goes
        // out.
        target.notifyUpdate();
    }

    @Override
    public void onTouch(MotionEvent event) {
        int action = event.getAction();
        touchPoint[0] = event.getX();
        touchPoint[1] = event.getY();
        // Corner tests use frame-local coordinates; body drags use the raw event coordinates
        // instead.
        target.getTransform().getFrame().invertMapPoints(touchPoint);
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                onClickIfQuick();

                // The loop below picks the nearest corner and keeps the first one on ties, in the
                // order top-left, top-right, bottom-left, bottom-right.
                distances[0] = GeometryUtil.distance(touchPoint[0], touchPoint[1], mappedTopLeft[0], mappedTopLeft[1]);
                distances[1] = GeometryUtil.distance(touchPoint[0], touchPoint[1], mappedTopRight[0], mappedTopRight[1]);
                distances[2] = GeometryUtil.distance(touchPoint[0], touchPoint[1], mappedBottomLeft[0], mappedBottomLeft[1]);
                distances[3] = GeometryUtil.distance(touchPoint[0], touchPoint[1], mappedBottomRight[0], mappedBottomRight[1]);
                int min = 0;
                for (int i = 1; i < 4; i++) {
                    if (distances[i] < distances[min])
                        min = i;
                }

                activeCorner = corners[min];
                // Example: a local distance of 100 at frame scale 0.5 is 50 px, which is inside
                // a 36 dp radius at 3x density (108 px), so the corner is grabbed.
                if ((distances[min] * target.getTransform().getFrame().getScaleX()) < handleRadius) {
                    // dragging a corner
                    this.dragMatrix = new Matrix();
                    // Holds the last local touch, so each move adds only the step since the
                    // previous event.
                    this.downX = touchPoint[0];
                    this.downY = touchPoint[1];
                } else {
                    activeCorner = null;
                    // Away from every corner, the body drag starts only if the press lands inside
                    // the overlay.
                    pressedInside = target.containsPoint(event.getX(), event.getY());
                    if (pressedInside) {
                        dragStartX = event.getX();
                        dragStartY = event.getY();
                    }
                }
                active = activeCorner != null || pressedInside;
                if (listener != null)
                    listener.onHandlePressed(target);
                break;
            case MotionEvent.ACTION_MOVE: {
                if (this.activeCorner != null) {
                    // Example: last local touch (100, 50), new touch (110, 45); the corner moves
                    // by (10, -5) and the matrix is refitted.
                    this.activeCorner[0] += touchPoint[0] - downX;
                    this.activeCorner[1] += touchPoint[1] - downY;
                    this.downX = touchPoint[0];
                    this.downY = touchPoint[1];
                    applyMatrix();
                    active = true;
                } else if (pressedInside) {
                    float dx = event.getX() - dragStartX;
                    float dy = event.getY() - dragStartY;
                    // Moves the transform by the event-space step since the last event, then
                    // re-bases the start point.
                    target.getTransform().translateX(dx);
                    target.getTransform().translateY(dy);
                    dragStartX = event.getX();
                    dragStartY = event.getY();
                    active = true;
                } else {
                    active = false;
                }
                break;
            }
            case MotionEvent.ACTION_UP:
                // After a body drag the stored corners are stale, so they are re-read from the
                // moved transform; after a corner drag they are kept, so the next drag continues
                // from the reshaped quad.
                if (activeCorner == null && pressedInside)
                    resetPoints();
                if (listener != null)
                    listener.onHandleReleased(target);
                active = false;
                break;
            // Cancel and other actions end the gesture without re-reading corners or calling
            // onHandleReleased.
            default:
                active = false;
                break;
        }
    }

    private void applyMatrix() {
        // src is the quad recorded at reset and dst is the moved copies, both in the order
        // top-left, top-right, bottom-left, bottom-right; four point pairs give a perspective
        // matrix that takes each src corner onto its dst corner.
        float[] src = {topLeft[0], topLeft[1], topRight[0], topRight[1], bottomLeft[0], bottomLeft[1], bottomRight[0], bottomRight[1]};
        float[] dst = {mappedTopLeft[0], mappedTopLeft[1], mappedTopRight[0], mappedTopRight[1], mappedBottomLeft[0], mappedBottomLeft[1], mappedBottomRight[0], mappedBottomRight[1]};
        dragMatrix.setPolyToPoly(src, 0, dst, 0, 4);
        // preConcat applies baseMatrix first, so the local rectangle reaches its reset quad before
        // the perspective fit moves it onto the new corners.
        dragMatrix.preConcat(baseMatrix);
        target.getTransform().setMatrix(dragMatrix);
        // This also notifies the item's update listener when the flag was previously false.
        target.setModified(true);
    }

    public boolean hitTest(float x, float y) {
        // This runs the same nearest-corner test as a press without starting a drag, though it
        // overwrites touchPoint and distances.
        touchPoint[0] = x;
        touchPoint[1] = y;
        target.getTransform().getFrame().invertMapPoints(touchPoint);
        distances[0] = GeometryUtil.distance(touchPoint[0], touchPoint[1], mappedTopLeft[0], mappedTopLeft[1]);
        distances[1] = GeometryUtil.distance(touchPoint[0], touchPoint[1], mappedTopRight[0], mappedTopRight[1]);
        distances[2] = GeometryUtil.distance(touchPoint[0], touchPoint[1], mappedBottomLeft[0], mappedBottomLeft[1]);
        distances[3] = GeometryUtil.distance(touchPoint[0], touchPoint[1], mappedBottomRight[0], mappedBottomRight[1]);
        int min = 0;
        for (int i = 1; i < 4; i++) {
            if (distances[i] < distances[min])
                min = i;
        }

        return (distances[min] * target.getTransform().getFrame().getScaleX()) < handleRadius;
    }

    public void adjustLeftEdge() {
        // Stretches the left edge to three times its height about its midpoint: with top 0 and
        // bottom 100, h is 100, so the mapped corners go to -100 and 200.
        float h = bottomLeft[1] - topLeft[1];
        mappedTopLeft[1] = topLeft[1] - h;
        mappedBottomLeft[1] = bottomLeft[1] + h;
        // No corner may have been dragged yet, so a fresh matrix is made before applyMatrix uses
        // it.
        dragMatrix = new Matrix();
        applyMatrix();
    }

    public void adjustRightEdge() {
        float h = bottomRight[1] - topRight[1];
        mappedTopRight[1] = topRight[1] - h;
        mappedBottomRight[1] = bottomRight[1] + h;
        dragMatrix = new Matrix();
        applyMatrix();
    }

    public void adjustTopEdge() {
        // Raises the top edge by the left edge's height and pulls each top corner in by a quarter
        // of the top width: width 200 and height 100 put the top corners at x 50 and 150, y -100.
        // Positions come from the reset corners, so repeating this gives the same shape.
        float h = bottomLeft[1] - topLeft[1];
        float w = (topRight[0] - topLeft[0]) / 4f;
        mappedTopLeft[1] = topLeft[1] - h;
        mappedTopLeft[0] = topLeft[0] + w;
        mappedTopRight[1] = topRight[1] - h;
        mappedTopRight[0] = topRight[0] - w;
        dragMatrix = new Matrix();
        applyMatrix();
    }

    public void adjustBottomEdge() {
        // The mirror of adjustTopEdge below the quad: the bottom corners drop by the height and
        // move in by a quarter of the width.
        float h = bottomLeft[1] - topLeft[1];
        float w = (topRight[0] - topLeft[0]) / 4f;
        mappedBottomLeft[1] = bottomLeft[1] + h;
        mappedBottomLeft[0] = bottomLeft[0] + w;
        mappedBottomRight[1] = bottomRight[1] + h;
        mappedBottomRight[0] = bottomRight[0] - w;
        dragMatrix = new Matrix();
        applyMatrix();
    }
}
