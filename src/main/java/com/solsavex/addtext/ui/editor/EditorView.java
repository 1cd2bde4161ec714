/*
 * Draws the editor in three passes: the background bitmap under the background transform, each
 * overlay in list order, and a checkerboard that shows only where the result is transparent.
 * Touches go first to the selected overlay, then to the topmost overlay under a new finger.
 * Otherwise they go to one- and two-finger detectors that pan and zoom the background through the
 * inner GestureHandler, unless the background is pinned. setEditorState must be called before
 * drawing or touch handling, since both read the state. Overlay touch handling is switched off
 * while a two-finger gesture runs.
 */
package com.solsavex.addtext.ui.editor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.solsavex.addtext.R;

import java.util.ArrayList;

import unnamed.EditorState;
import unnamed.FrameTransform;
import unnamed.GeometryUtil;
import unnamed.OverlayItem;
import unnamed.PointUtil;
import unnamed.SingleFingerGestureDetector;
import unnamed.SnapGuides;
import unnamed.TouchDispatcher;
import unnamed.TwoFingerGestureDetector;

/**
 * The custom view object that renders the state from the {@link EditorState}.
 */
public class EditorView extends View {
    private EditorState editorState;
    private TouchDispatcher gestureDetector;
    /**
     * Set by GestureHandler for the length of a two-finger gesture, so overlays ignore touches
     * during a pinch.
     */
    private boolean disableOverlayTouch = false;

    public EditorView(Context context) {
        this(context, null);
    }

    public EditorView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EditorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Also rebuilds the gesture detectors against the new state's background transform.
     */
    public void setEditorState(EditorState state) {
        this.editorState = state;
        initGestures(state);
    }

    public EditorState getEditorState() {
        return editorState;
    }

    private void initGestures(EditorState state) {
        TouchDispatcher dispatcher = new TouchDispatcher();

        // One handler serves both detectors, so they share its last-point fields.
        GestureHandler eventHandler = new GestureHandler(state.getBackgroundTransform());
        SingleFingerGestureDetector singleFingerDetector = new SingleFingerGestureDetector(eventHandler);
        // One finger pans the background; two fingers pan and zoom it.
        singleFingerDetector.setTouchSlop(20.0f);
        dispatcher.addHandler(singleFingerDetector);

        TwoFingerGestureDetector detector = new TwoFingerGestureDetector(eventHandler);
        dispatcher.addHandler(detector);

        gestureDetector = dispatcher;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // A layout preview has no editor state, so nothing is drawn.
        if (isInEditMode()) {
            return;
        }

        drawBitmapLayer(canvas);
        drawOverlays(canvas);

        // DST_ATOP keeps what is already drawn and puts the checkerboard only under transparent
        // pixels, so it appears to lie behind the image.
        if (!editorState.isBackgroundOpaque()) {
            canvas.getClipBounds(clipBounds);
            canvas.drawRect(clipBounds, getCheckerboardPaint());
        }
    }

    private void drawBitmapLayer(Canvas canvas) {
        Bitmap bitmap = editorState.getBackgroundBitmap();

        // Without a bitmap, the background colour is set to light grey and nothing else in this
        // layer is drawn, snap guides included.
        if (bitmap == null) {
            editorState.setBackgroundColor(Color.LTGRAY);
        }

        // draw background source
        if (bitmap == null) {
            return;
        }

        // The transform is applied between save and restore, so it does not affect the guides and
        // overlays drawn afterwards.
        canvas.save();
        editorState.getBackgroundTransform().applyToCanvas(canvas);

        if (!editorState.isBackgroundOpaque()) {
            // Clears the pixels under the bitmap's bounds first, so transparent parts of the
            // bitmap stay see-through for the checkerboard pass.
            canvas.drawRect(0, 0, bitmap.getWidth(), bitmap.getHeight(), getClearPaint());
        }

        canvas.drawBitmap(bitmap, 0, 0, null);
        canvas.restore();

        SnapGuides.drawEditorGuides(this, canvas);
    }

    private void drawOverlays(Canvas canvas) {
        // draw frame overlay sources
        for (OverlayItem ol : editorState.getOverlays()) {
            ol.drawWithTransform(canvas);
        }
    }

    private Paint checkerboardPaint;

    /**
     * Created on first use. The checkerboard tile is decoded once and repeated in both directions.
     */
    private Paint getCheckerboardPaint() {
        if (checkerboardPaint == null) {
            checkerboardPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
            checkerboardPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_ATOP));
            checkerboardPaint.setShader(new BitmapShader(BitmapFactory.decodeResource(getResources(), R.drawable.bg_checkerboard),
                    Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));
        }

        return checkerboardPaint;
    }

    private Paint clearPaint;

    /**
     * CLEAR sets covered pixels to fully transparent, whatever the paint colour.
     */
    private Paint getClearPaint() {
        if (clearPaint == null) {
            clearPaint = new Paint();
            clearPaint.setColor(Color.TRANSPARENT);
            clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        }

        return clearPaint;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // The size can change before setEditorState runs, hence the null check.
        if (editorState != null) {
            editorState.getBackgroundTransform().setViewSize(getWidth(), getHeight());
        }
    }

    public void setDisableOverlayTouchProcessing(boolean disable) {
        disableOverlayTouch = disable;
    }

    /**
     * Reused on every draw, so onDraw does not allocate a new Rect.
     */
    private final Rect clipBounds = new Rect();
    private final float[] pointBuffer = new float[2];
    private final float[] mapping = new float[2];

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        if (!disableOverlayTouch) {
            float x = event.getX();
            float y = event.getY();
            OverlayItem overlay = editorState.getSelectedOverlay();

            // An editable selected overlay receives every touch, even outside its bounds;
            // otherwise it gets only touches that hit it. Either way, the event is consumed
            // without reaching the background detectors.
            if (overlay != null && (overlay.hitTest(x, y) || overlay.isEditable())) {
                overlay.onTouchEvent(event);
                this.invalidate();
                return true;
            }

            ArrayList<OverlayItem> overlays = editorState.getOverlays();
            // Iterates in reverse because later overlays are drawn on top, so the topmost one
            // containing the point wins. Only a finger going down selects, so a drag that starts
            // elsewhere does not pick up the overlays it crosses.
            for (int i = overlays.size() - 1; i >= 0; i--) {
                OverlayItem item = overlays.get(i);
                if (event.getActionMasked() == MotionEvent.ACTION_DOWN && item.containsPoint(x, y)) {
                    editorState.selectOverlay(overlays.get(i));
                    overlays.get(i).onTouchEvent(event);
                    this.invalidate();
                    return true;
                }
            }

            // A touch that hit no overlay deselects the current one and then continues to the
            // background gestures.
            if (overlay != null) {
                editorState.selectOverlay(null);
            }
        }

        // A pinned background ignores gestures, but the view still redraws and returns true, so it
        // keeps receiving the later events of the gesture.
        if (!editorState.isBackgroundPinned())
            gestureDetector.dispatch(event);

        invalidate();

        return true;
    }

    /**
     * A gesture handler that manipulates a {@link FrameTransform}
     */
    class GestureHandler implements TwoFingerGestureDetector.Listener, SingleFingerGestureDetector.Listener {
        /**
         * focusPoint and focusDelta hold midpoints computed in onGestureMove. previousFirst and
         * previousSecond hold the last finger positions.
         */
        private PointF focusPoint = new PointF();
        private PointF firstOld = new PointF();
        private PointF secondOld = new PointF();
        private PointF previousFirst = new PointF();
        private PointF previousSecond = new PointF();
        private PointF focusDelta = new PointF();
        private PointF currentFirst = new PointF();
        private PointF currentSecond = new PointF();

        private final FrameTransform target;

        public GestureHandler(FrameTransform target) {
            this.target = target;
        }

        @Override
        public void onPress(float x, float y) {
            // Starts the drag deltas from the press point.
            previousFirst.set(x, y);
        }

        /**
         * Passes the delta from the previous position. For example, a press at (100, 100) followed
         * by a drag to (110, 95) passes (10, -5).
         */
        @Override
        public void onDrag(float x, float y) {
            // Called for each move of the finger, as in the other single-finger listeners.
            SnapGuides.snapEditorMove(EditorView.this, x - previousFirst.x, y - previousFirst.y);
            previousFirst.set(x, y);
        }

        @Override
        public void onHistoricalDrag(float x, float y) {

        }

        @Override
        public void onRelease(float x, float y) {

        }

        @Override
        public void onGestureStart(float x1, float y1, float x2, float y2) {
            firstOld.set(x1, y1);
            secondOld.set(x2, y2);
            previousFirst.set(x1, y1);
            previousSecond.set(x2, y2);

            // Overlays stop receiving touches until onGestureEnd clears this.
            setDisableOverlayTouchProcessing(true);
        }

        @Override
        public void onGestureMove(float x1, float y1, float x2, float y2) {
            currentFirst.set(x1, y1);
            currentSecond.set(x2, y2);

            PointUtil.midpoint(currentFirst, currentSecond, focusPoint);
            // Here focusDelta holds the previous midpoint; the move applied below is the current
            // midpoint minus it.
            PointUtil.midpoint(previousFirst, previousSecond, focusDelta);

            // feed a zooming delta that is safe even from arithmetic errors.
            float curDistance = GeometryUtil.distance(currentFirst, currentSecond);
            // The old distance is clamped to at least 1, so the division is never by zero. For
            // example, fingers 100 px apart that move to 120 px give a zoom of 1.2 on both axes.
            float oldDistance = Math.max(1, GeometryUtil.distance(previousFirst, previousSecond));
            float zoom = curDistance / oldDistance;

            target.scaleXBy(zoom);
            target.scaleYBy(zoom);

            // For example, midpoints of (200, 300) and then (210, 290) move the background by (10,
            // -10) through the snap helper.
            SnapGuides.snapEditorMove(EditorView.this, focusPoint.x - focusDelta.x, focusPoint.y - focusDelta.y);

            // Stored so the next move measures only the change since this one.
            previousFirst.set(currentFirst);
            previousSecond.set(currentSecond);
        }

        @Override
        public void onGestureEnd(float x1, float y1, float x2, float y2) {
            // Lets overlays receive touches again once the two-finger gesture is over.
            setDisableOverlayTouchProcessing(false);
        }
    }

    @Override
    public boolean hasOverlappingRendering() {
        return super.hasOverlappingRendering();
    }
}
