/*
 * Lets the user place a rectangle or ellipse on the mask bitmap, move and resize it with handles,
 * and commit it to a MaskSession. Touch points arrive in screen space, and _toViewPoint maps them
 * into mask-bitmap pixels, where the selection lives; draw maps them back with _toImagePoint and
 * _toImageRect. Each drag redraws a soft-edged preview on the host's overlay canvas through
 * _updateMask. A tap, apply(), or starting a new shape commits the current one through
 * _commitSelection. attach must run before drawing or touch handling, including after
 * unparcelling, because the Parcel constructor restores only softness, selection, shape and mode.
 */
package unnamed;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.TypedValue;

import com.solsavex.addtext.AddTextApplication;
import com.solsavex.addtext.R;

public class ShapeEraseTool extends MaskTool implements Parcelable {
    private MaskSession host;

    /**
     * In mask-bitmap pixels; it may be inverted (left > right) while a new shape is being dragged
     * and is sorted on release.
     */
    private RectF selection;
    private RectF screenRect;
    private Mode mode = Mode.ERASE;
    private Shape shape = Shape.RECTANGLE;
    private float softness = 0.5f;
    private PointF touchPoint;
    private float startX, startY;
    /**
     * -1 means no drag, 0 move, 1 left, 2 top, 3 right, 4 bottom, 5 diagonal resize, 6 drawing a
     * new selection, as returned by _hitTest.
     */
    private int dragMode;
    private float handleRadius, handleOffsetX, handleOffsetY;
    /**
     * Previous drag point in mask pixels; deltas are taken from it and it is updated after each
     * drag.
     */
    private float lastX, lastY;
    private float minSize;
    private Bitmap handleBitmap, moveBitmap;
    private boolean drawingNew;
    private Paint fillPaint, strokePaint, bitmapPaint;
    private RectF maskRect;

    public ShapeEraseTool(MaskSession host) {
        attach(host);
    }

    /**
     * Reads fields in the same order writeToParcel writes them: softness, selection, shape, mode.
     */
    protected ShapeEraseTool(Parcel in) {
        softness = in.readFloat();
        selection = in.readParcelable(RectF.class.getClassLoader());
        shape = (Shape) in.readSerializable();
        mode = (Mode) in.readSerializable();
    }

    public void attach(MaskSession session) {
        host = session;

        Resources resources = AddTextApplication.getInstance().getResources();

        fillPaint = new Paint();
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setAntiAlias(true);
        fillPaint.setColor(Color.WHITE);

        strokePaint = new Paint();
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setAntiAlias(true);
        strokePaint.setColor(Color.WHITE);
        strokePaint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, resources.getDisplayMetrics()));

        bitmapPaint = new Paint();
        bitmapPaint.setFilterBitmap(true);

        // Handle sizes and offsets are in screen pixels from dp; hit testing and dragging scale
        // them into mask pixels by the mask-width to bounds-width ratio.
        handleBitmap = BitmapFactory.decodeResource(resources, R.drawable.ic_circle_selection_24dp);
        moveBitmap = BitmapFactory.decodeResource(resources, R.drawable.ic_drag_24dp);

        handleRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, resources.getDisplayMetrics());
        handleOffsetX = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, resources.getDisplayMetrics());
        handleOffsetY = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, resources.getDisplayMetrics());
        minSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48, resources.getDisplayMetrics());

        touchPoint = new PointF();
        maskRect = new RectF();

        screenRect = new RectF();

        dragMode = -1;
    }

    public void reset() {
    }

    public float getSoftness() {
        return softness;
    }

    public void setSoftness(float softness) {
        this.softness = softness;
        _updateMask();
    }

    public Mode getMode() {
        return mode;
    }

    public void setMode(Mode mode) {
        this.mode = mode;
        _updateMask();
    }

    public Shape getShape() {
        return shape;
    }

    public void setShape(Shape shape) {
        this.shape = shape;
        _updateMask();
    }

    public boolean hasSelection() {
        return selection != null;
    }

    /**
     * Only drops the selection; no mask redraw or invalidate happens here.
     */
    public void clearSelection() {
        selection = null;
    }

    public void startSelection() {
        // Does nothing if a selection already exists or there is no mask bitmap yet.
        if (selection == null && host.getMaskBitmap() != null) {
            float w = host.getMaskBitmap().getWidth() / 2f;
            float h = host.getMaskBitmap().getHeight() / 2f;
            // Centres a square whose side is a third of the smaller dimension: a 1200x900 mask
            // gives w=600, h=450, size=150 and the rectangle 450,300 to 750,600.
            float size = (Math.min(w, h)) / 3f;
            selection = new RectF(w - size, h - size, w + size, h + size);

            host.renderSource();
        }
    }

    public void apply() {
        _commitSelection();
    }

    @Override
    public void draw(Canvas canvas) {
        if (selection != null) {
            _toImageRect(selection, screenRect);
            // Sorting makes an inverted selection draw the same as its upright form.
            screenRect.sort();

            if (shape == Shape.RECTANGLE) {
                canvas.drawRect(screenRect, strokePaint);
            } else {
                canvas.drawOval(screenRect, strokePaint);
            }
        }

        // Handles are hidden while a new selection is being drawn.
        if (dragMode != 6 && selection != null) {

            // left
            touchPoint.set(selection.left, selection.centerY());
            _toImagePoint(touchPoint);
            canvas.drawBitmap(handleBitmap, touchPoint.x - handleBitmap.getWidth() / 2f, touchPoint.y - handleBitmap.getHeight() / 2f, bitmapPaint);

            // right
            touchPoint.set(selection.right, selection.centerY());
            _toImagePoint(touchPoint);
            canvas.drawBitmap(handleBitmap, touchPoint.x - handleBitmap.getWidth() / 2f, touchPoint.y - handleBitmap.getHeight() / 2f, bitmapPaint);

            // top
            touchPoint.set(selection.centerX(), selection.top);
            _toImagePoint(touchPoint);
            canvas.drawBitmap(handleBitmap, touchPoint.x - handleBitmap.getWidth() / 2f, touchPoint.y - handleBitmap.getHeight() / 2f, bitmapPaint);

            // bottom
            touchPoint.set(selection.centerX(), selection.bottom);
            _toImagePoint(touchPoint);
            canvas.drawBitmap(handleBitmap, touchPoint.x - handleBitmap.getWidth() / 2f, touchPoint.y - handleBitmap.getHeight() / 2f, bitmapPaint);

            // drag
            touchPoint.set(Math.max(selection.left, selection.right), Math.max(selection.top, selection.bottom));
            _toImagePoint(touchPoint);
            canvas.drawBitmap(moveBitmap,
                    touchPoint.x - moveBitmap.getWidth() / 2f + handleOffsetX,
                    touchPoint.y - moveBitmap.getHeight() / 2f + handleOffsetY,
                    bitmapPaint);
        }
    }

    @Override
    public void onTap(float x, float y) {
        if (selection != null) {
            _commitSelection();
        }
    }

    @Override
    public void onHistoricalDrag(float x, float y) {
    }

    @Override
    public void onPress(float x, float y) {
        touchPoint.set(x, y);

        _toViewPoint(touchPoint);

        // The hit test is done once per press, so a drag keeps editing the same handle even if the
        // finger leaves it.
        dragMode = _hitTest(touchPoint.x, touchPoint.y);

        lastX = touchPoint.x;
        lastY = touchPoint.y;
        startX = lastX;
        startY = lastY;

        // A new selection starts only after the finger travels far enough in onDrag.
        drawingNew = false;
    }

    @Override
    public void onDrag(float x, float y) {
        // With no selection, only dragMode 6 gets through, which lets a drag on empty space start
        // a shape.
        if (selection != null || dragMode == 6) {
            // Mask pixels per screen pixel: a 2000-pixel-wide mask shown 1000 pixels wide gives 2,
            // so the 48 dp minimum becomes twice that many mask pixels.
            float handleSize = host.getMaskBitmap().getWidth() / host.getBounds().width();
            float minSizeActual = minSize * handleSize;

            touchPoint.set(x, y);
            _toViewPoint(touchPoint);

            float dx = touchPoint.x - lastX;
            float dy = touchPoint.y - lastY;

            switch (dragMode) {
                case 0: // move
                    selection.offset(dx, dy);
                    break;

                case 1: // left
                    // RectF.inset moves both opposite edges, so edge handles resize symmetrically
                    // around the centre: moving the left handle out by 10 widens each side by 10.
                    if (touchPoint.x < selection.left) {
                        selection.inset(touchPoint.x - selection.left, 0);
                    } else {
                        selection.inset(touchPoint.x - selection.left, 0);
                        // Regrows an undersized selection back to the minimum: width 80 with
                        // minimum 96 gives min(-8, 0), and inset(-8) restores 96; a wide enough
                        // selection gets 0 and is unchanged.
                        selection.inset(Math.min((selection.width() - minSizeActual) / 2f, 0), 0);
                    }
                    break;

                case 2: // top
                    if (touchPoint.y < selection.top) {
                        selection.inset(0, touchPoint.y - selection.top);
                    } else {
                        selection.inset(0, touchPoint.y - selection.top);
                        selection.inset(0, Math.min((selection.height() - minSizeActual) / 2f, 0));
                    }
                    break;

                case 3: // right
                    if (touchPoint.x > selection.right) {
                        selection.inset(selection.right - touchPoint.x, 0);
                    } else {
                        selection.inset(selection.right - touchPoint.x, 0);
                        selection.inset(Math.min((selection.width() - minSizeActual) / 2f, 0), 0);
                    }
                    break;

                case 4: // bottom
                    if (touchPoint.y > selection.bottom) {
                        selection.inset(0, selection.bottom - touchPoint.y);
                    } else {
                        selection.inset(0, selection.bottom - touchPoint.y);
                        selection.inset(0, Math.min((selection.height() - minSizeActual) / 2f, 0));
                    }
                    break;

                case 5: // resize drag
                    // The drag is projected onto the unit vector along the selection's diagonal,
                    // so growing or shrinking keeps the aspect ratio.
                    float angle = (float) Math.atan2(selection.height(), selection.width());
                    float dragX = (float) Math.cos(angle);
                    float dragY = (float) Math.sin(angle);

                    float d = (dx * dragX) + (dy * dragY);

                    float minWidthActual = minSizeActual;
                    float minHeightActual = minSizeActual;

                    // The minimum follows the aspect ratio: for 200x100 with a minimum of 48, tan
                    // = 0.5, so minWidth = 96 and minHeight = 48.
                    if (selection.width() < selection.height()) {
                        minHeightActual = (float) (minSizeActual * Math.tan(angle));
                    } else {
                        minWidthActual = (float) (minSizeActual / Math.tan(angle));
                    }

                    // Growth is ignored unless the finger is past the handle's resting position in
                    // both x and y, so the handle does not run ahead of the finger.
                    if (d > 0 && (touchPoint.x < selection.right + handleOffsetX * handleSize ||
                            touchPoint.y < selection.bottom + handleOffsetX * handleSize)) {
                        d = 0;
                    }

                    selection.inset(-dragX * d, -dragY * d);

                    if (selection.width() < minWidthActual || selection.height() < minHeightActual) {
                        // Shrinking below the minimum is undone around the centre: 80x40 against
                        // 96x48 insets by (-8, -4).
                        selection.inset((selection.width() - minWidthActual) / 2f, (selection.height() - minHeightActual) / 2f);
                    }
                    break;

                case 6: // new selection
                    double distance = Math.hypot(touchPoint.x - startX, touchPoint.y - startY);
                    // The finger must move handleSize*5 mask pixels from the press before a new
                    // shape starts, so small jitters on a press do not replace the selection.
                    if (!drawingNew && distance >= handleSize * 5f) {

                        if (selection != null && !selection.isEmpty()) {
                            // An existing non-empty selection is committed before being replaced.
                            _commitSelection();
                        }

                        // The new shape anchors where the threshold was crossed, not at the press
                        // point; later drags set the opposite corner, which may invert the
                        // rectangle.
                        startX = touchPoint.x;
                        startY = touchPoint.y;
                        selection = new RectF(startX, startY, startX, startY);
                        drawingNew = true;
                    } else if (drawingNew) {
                        selection.set(startX, startY, touchPoint.x, touchPoint.y);
                    }
                    break;
            }

            lastX = touchPoint.x;
            lastY = touchPoint.y;
        }

        // Runs on every drag, even when nothing changed, so the overlay preview always matches the
        // selection.
        _updateMask();

        host.invalidateView();
    }

    @Override
    public void onRelease(float x, float y) {
        dragMode = -1;
        if (selection != null) {
            // Normalises a selection dragged up or left into a regular rectangle.
            selection.sort();
        }

        host.invalidateView();
    }

    private int _hitTest(float x, float y) {
        if (selection != null) {

            // Handle hit radius in mask pixels; the checks run in order left, right, top, bottom,
            // resize, so on a tiny selection overlapping handles resolve to the earliest match.
            float handleSize = host.getMaskBitmap().getWidth() / host.getBounds().width();
            float handleRadiusActual = handleRadius * handleSize;

            if (Math.hypot(x - selection.left, y - selection.centerY()) <= handleRadiusActual) {
                return 1; // left
            }

            if (Math.hypot(x - selection.right, y - selection.centerY()) <= handleRadiusActual) {
                return 3; // right
            }

            if (Math.hypot(x - selection.centerX(), y - selection.top) <= handleRadiusActual) {
                return 2; // top
            }

            if (Math.hypot(x - selection.centerX(), y - selection.bottom) <= handleRadiusActual) {
                return 4; // bottom
            }

            if (Math.hypot(x - selection.right - handleOffsetX * handleSize, y - selection.bottom - handleOffsetY * handleSize) <= handleRadiusActual) {
                return 5; // resize drag
            }

            if (shape == Shape.ELLIPSE) {
                float cx = selection.centerX();
                float cy = selection.centerY();

                // Returning before the ratio below avoids dividing by a zero width.
                if (selection.isEmpty()) {
                    return 6; // new selection
                }

                // Stretches the ellipse into a circle of radius rx: for width 200 and height 100,
                // scale is 0.5, and a point 40 below the centre maps to 80 and lies inside the
                // radius of 100.
                float scale = selection.height() / selection.width();
                float rx = selection.width() / 2f;

                if (Math.hypot(x - cx, (y - cy) / scale) <= rx) {
                    return 0;
                }
            } else {
                if (selection.contains(x, y)) {
                    return 0; // move
                }
            }
        }

        return 6; // new selection
    }

    /**
     * The write order must match the Parcel constructor's read order.
     */
    public void writeToParcel(Parcel out, int flags) {
        out.writeFloat(softness);
        out.writeParcelable(selection, flags);
        out.writeSerializable(shape);
        out.writeSerializable(mode);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ShapeEraseTool> CREATOR = new Creator<ShapeEraseTool>() {
        @Override
        public ShapeEraseTool createFromParcel(Parcel in) {
            return new ShapeEraseTool(in);
        }

        @Override
        public ShapeEraseTool[] newArray(int size) {
            return new ShapeEraseTool[size];
        }
    };

    public void _updateMask() {
        // The softness blur applies to the mask: for a 300x200 selection and softness 0.5, blur =
        // 200*0.5/10 = 10, and the mask becomes a 280x180 shape centred on the selection. Softness
        // 1 gives zero blur and no mask filter.
        if (selection != null && host.getMaskBitmap() != null) {
            float maskWidth = Math.abs(selection.width());
            float maskHeight = Math.abs(selection.height());
            float maskBlur = Math.min(maskWidth, maskHeight) * (1f - softness) / 10f;
            float maskInsetX = maskBlur * 2f;
            float maskInsetY = maskBlur * 2f;
            maskWidth = maskWidth - maskInsetX;
            maskHeight = maskHeight - maskInsetY;

            float maskCenterX = selection.centerX();
            float maskCenterY = selection.centerY();

            if (maskBlur > 0) {
                fillPaint.setMaskFilter(new BlurMaskFilter(maskBlur, BlurMaskFilter.Blur.NORMAL));
            } else {
                fillPaint.setMaskFilter(null);
            }

            maskRect.set(maskCenterX - maskWidth / 2f, maskCenterY - maskHeight / 2f, maskCenterX + maskWidth / 2f, maskCenterY + maskHeight / 2f);

            Canvas canvas = host.getOverlayCanvas();
            // The overlay is cleared first, so only the current shape remains on it before the
            // host composites it.
            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            if (shape == Shape.RECTANGLE) {
                canvas.drawRect(maskRect, fillPaint);
            } else {
                canvas.drawOval(maskRect, fillPaint);
            }

            host.renderComposite();
        }
    }

    private void _commitSelection() {
        if (selection != null && !selection.isEmpty()) {
            // The committed region is the selection grown by the blur and rounded outward: 100,100
            // to 400,300 with blur 10 becomes the integer Rect 90,90 to 410,310, which covers the
            // soft edge.
            RectF maskRect = new RectF(selection);
            Rect region = new Rect();

            float maskBlur = Math.min(Math.abs(selection.width()), Math.abs(selection.height())) * (1f - softness) / 10f;
            maskRect.inset(-maskBlur, -maskBlur);
            maskRect.roundOut(region);

            host.commitRegion(region, shape == Shape.RECTANGLE ? "rectangle" : "ellipse");

            // Clearing the selection here means a later tap or apply() has nothing left to commit.
            selection = null;

            host.invalidateView();
        }
    }

    /**
     * Maps mask pixels to screen pixels, the inverse of _toViewPoint: with scale 2 and bounds.left
     * 50, mask x 200 becomes 150.
     */
    private void _toImagePoint(PointF point) {
        RectF imageBounds = host.getBounds();
        float scale = host.getMaskBitmap().getWidth() / imageBounds.width();
        point.x = point.x / scale + imageBounds.left;
        point.y = point.y / scale + imageBounds.top;
    }

    private void _toImageRect(RectF src, RectF dst) {
        RectF imageBounds = host.getBounds();
        float scale = host.getMaskBitmap().getWidth() / imageBounds.width();
        float offsetX = imageBounds.left;
        float offsetY = imageBounds.top;

        dst.left = src.left / scale + offsetX;
        dst.top = src.top / scale + offsetY;
        dst.right = src.right / scale + offsetX;
        dst.bottom = src.bottom / scale + offsetY;
    }

    /**
     * Maps screen touch coordinates into mask pixels: with bounds.left 50 and scale 2, screen x
     * 150 becomes 200.
     */
    private void _toViewPoint(PointF point) {
        RectF imageBounds = host.getBounds();
        float scale = host.getMaskBitmap().getWidth() / imageBounds.width();
        point.x = (point.x - imageBounds.left) * scale;
        point.y = (point.y - imageBounds.top) * scale;
    }

    public enum Shape {
        RECTANGLE, ELLIPSE
    }

    public enum Mode {
        DRAW, ERASE
    }
}
