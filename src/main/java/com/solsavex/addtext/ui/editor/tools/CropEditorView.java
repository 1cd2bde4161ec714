/*
 * Keeps a crop frame in bitmap pixels over a bitmap drawn fitted and centred inside a padded view.
 * updateFit derives fitMatrix and scale from imageRect and the view size; onDraw maps the image
 * and the frame through fitMatrix to shade, outline and mark the corners. At ACTION_DOWN
 * onTouchEvent hit-tests the frame on screen into dragMode bits, then each move's screen delta is
 * divided by scale and passed to drag, which clamps the frame. getCroppedBitmap cuts the frame out
 * of the bitmap.
 */
package com.solsavex.addtext.ui.editor.tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

/**
 * Shows a bitmap fitted in the view with a crop frame over it. The frame is kept in bitmap pixels;
 * a corner or edge drag resizes it, a drag inside moves it. getCroppedBitmap cuts the framed part.
 */
public class CropEditorView extends View {

    /**
     * LEFT, TOP, RIGHT and BOTTOM are bits that combine for a corner, for example LEFT | TOP = 6;
     * MOVE is used alone.
     */
    private static final int NONE = 0, MOVE = 1, LEFT = 2, TOP = 4, RIGHT = 8, BOTTOM = 16;

    private Bitmap bitmap;
    private final RectF cropRect = new RectF();
    private final RectF imageRect = new RectF();
    /**
     * The frame in view coordinates, refreshed in onDraw and at ACTION_DOWN; hitTest reads it.
     */
    private final RectF screenRect = new RectF();
    private final Matrix fitMatrix = new Matrix();
    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Paint shadePaint = new Paint();
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float padding, touchRadius, handleRadius, minSize;
    /**
     * View pixels per bitmap pixel, the same on both axes because ScaleToFit.CENTER keeps the
     * aspect ratio; 1 until a fit has been computed.
     */
    private float scale = 1f;
    private int dragMode = NONE;
    private float lastX, lastY;

    public CropEditorView(Context context) {
        this(context, null);
    }

    public CropEditorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        padding = dp(24);
        touchRadius = dp(24);
        handleRadius = dp(6);
        minSize = dp(48);

        shadePaint.setColor(0x99000000);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setColor(Color.WHITE);
        framePaint.setStrokeWidth(dp(1.5f));
        handlePaint.setColor(Color.WHITE);
    }

    private float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    /**
     * The frame starts on the whole image.
     */
    public void setImage(Bitmap bitmap) {
        this.bitmap = bitmap;
        // With a null bitmap the old rects stay, updateFit returns early and onDraw and
        // onTouchEvent do nothing.
        if (bitmap != null) {
            imageRect.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
            cropRect.set(imageRect);
        }
        updateFit();
        invalidate();
    }

    /**
     * The frame in bitmap pixels.
     */
    public RectF getCropRect() {
        return new RectF(cropRect);
    }

    public void setCropRect(RectF rect) {
        if (bitmap != null && rect != null) {
            cropRect.set(rect);
            // Clamps the requested frame to the image bounds.
            cropRect.intersect(imageRect);
            invalidate();
        }
    }

    /**
     * The part of the image inside the frame; the image itself when the frame covers all of it.
     */
    public Bitmap getCroppedBitmap() {
        if (bitmap == null) {
            return null;
        }
        Rect r = new Rect();
        // Rounds the frame to whole pixels and clips it to the bitmap, so createBitmap gets a
        // region inside the source; a frame of (10.4, 0, 99.6, 50) becomes (10, 0, 100, 50), a 90
        // by 50 crop.
        cropRect.round(r);
        r.intersect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        if (r.width() <= 0 || r.height() <= 0) {
            // An empty region returns the source bitmap instance itself rather than a copy.
            return bitmap;
        }
        return Bitmap.createBitmap(bitmap, r.left, r.top, r.width(), r.height());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateFit();
    }

    private void updateFit() {
        // Before the first layout the view has no size; onSizeChanged calls this again once it
        // does.
        if (bitmap == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        // Example: a 1000 by 500 bitmap in a 1080 by 1080 view with 48 px padding fits the 984 px
        // square, giving scale 0.984 and a 984 by 492 image centred vertically.
        RectF viewRect = new RectF(padding, padding, getWidth() - padding, getHeight() - padding);
        fitMatrix.setRectToRect(imageRect, viewRect, Matrix.ScaleToFit.CENTER);
        float[] values = new float[9];
        fitMatrix.getValues(values);
        scale = values[Matrix.MSCALE_X];
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap == null) {
            return;
        }
        canvas.drawBitmap(bitmap, fitMatrix, bitmapPaint);

        // The image's on-screen rect bounds the four shade bands: full-width bands above and below
        // the frame, then side bands only between the frame's top and bottom, so no area is shaded
        // twice.
        RectF image = new RectF();
        fitMatrix.mapRect(image, imageRect);
        fitMatrix.mapRect(screenRect, cropRect);

        // Shade the image outside the frame.
        canvas.drawRect(image.left, image.top, image.right, screenRect.top, shadePaint);
        canvas.drawRect(image.left, screenRect.bottom, image.right, image.bottom, shadePaint);
        canvas.drawRect(image.left, screenRect.top, screenRect.left, screenRect.bottom, shadePaint);
        canvas.drawRect(screenRect.right, screenRect.top, image.right, screenRect.bottom, shadePaint);

        canvas.drawRect(screenRect, framePaint);
        canvas.drawCircle(screenRect.left, screenRect.top, handleRadius, handlePaint);
        canvas.drawCircle(screenRect.right, screenRect.top, handleRadius, handlePaint);
        canvas.drawCircle(screenRect.left, screenRect.bottom, handleRadius, handlePaint);
        canvas.drawCircle(screenRect.right, screenRect.bottom, handleRadius, handlePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Recomputes the frame on screen so the hit test uses the current fit even if no
                // draw has run since it changed.
                fitMatrix.mapRect(screenRect, cropRect);
                dragMode = hitTest(x, y);
                lastX = x;
                lastY = y;
                // Returning false on a miss leaves the gesture to other views, and this view gets
                // none of its later events.
                return dragMode != NONE;
            case MotionEvent.ACTION_MOVE:
                if (dragMode != NONE) {
                    // Converts the finger's movement to bitmap pixels: at scale 0.5 a 10 px move
                    // shifts the frame 20 pixels of the bitmap.
                    drag((x - lastX) / scale, (y - lastY) / scale);
                    lastX = x;
                    lastY = y;
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragMode = NONE;
                return true;
        }
        return true;
    }

    /**
     * Edges within the touch radius are taken (two of them at a corner); otherwise a touch inside
     * the frame moves it.
     */
    private int hitTest(float x, float y) {
        int mode = NONE;
        // Edge hits count only within the frame's span widened by the touch radius, so a touch far
        // along the edge's line misses.
        boolean withinY = y > screenRect.top - touchRadius && y < screenRect.bottom + touchRadius;
        boolean withinX = x > screenRect.left - touchRadius && x < screenRect.right + touchRadius;
        // When the frame is narrower than twice the radius both sides are in reach; the else gives
        // LEFT priority, as TOP wins over BOTTOM below.
        if (withinY && Math.abs(x - screenRect.left) <= touchRadius) mode |= LEFT;
        else if (withinY && Math.abs(x - screenRect.right) <= touchRadius) mode |= RIGHT;
        if (withinX && Math.abs(y - screenRect.top) <= touchRadius) mode |= TOP;
        else if (withinX && Math.abs(y - screenRect.bottom) <= touchRadius) mode |= BOTTOM;
        if (mode == NONE && screenRect.contains(x, y)) mode = MOVE;
        return mode;
    }

    /**
     * dx and dy are in bitmap pixels. The frame stays inside the image and no smaller than the
     * minimum size on screen.
     */
    private void drag(float dx, float dy) {
        // The on-screen minimum in bitmap pixels, capped by the image's shorter side so a small
        // image can still hold the frame; minSize 144 px at scale 0.5 gives 288, and a 200 by 400
        // image lowers that to 200.
        float min = Math.min(minSize / scale, Math.min(imageRect.width(), imageRect.height()));
        if (dragMode == MOVE) {
            // Clamps the delta so the whole frame stays inside the image: with its left at 5, a dx
            // of -20 becomes -5.
            dx = Math.max(imageRect.left - cropRect.left, Math.min(dx, imageRect.right - cropRect.right));
            dy = Math.max(imageRect.top - cropRect.top, Math.min(dy, imageRect.bottom - cropRect.bottom));
            cropRect.offset(dx, dy);
            return;
        }
        // Each dragged edge is clamped to the image bound and kept min away from the opposite
        // edge; a corner applies two of these independently.
        if ((dragMode & LEFT) != 0) {
            cropRect.left = Math.max(imageRect.left, Math.min(cropRect.left + dx, cropRect.right - min));
        }
        if ((dragMode & RIGHT) != 0) {
            cropRect.right = Math.min(imageRect.right, Math.max(cropRect.right + dx, cropRect.left + min));
        }
        if ((dragMode & TOP) != 0) {
            cropRect.top = Math.max(imageRect.top, Math.min(cropRect.top + dy, cropRect.bottom - min));
        }
        if ((dragMode & BOTTOM) != 0) {
            cropRect.bottom = Math.min(imageRect.bottom, Math.max(cropRect.bottom + dy, cropRect.top + min));
        }
    }
}
