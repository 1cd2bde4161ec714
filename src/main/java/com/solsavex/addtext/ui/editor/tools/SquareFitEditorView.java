/*
 * A custom View that lets the user place a photo over a background inside a crop frame of a chosen
 * aspect ratio, and then renders the finished composite. Touches pass through a TouchDispatcher to
 * one-finger and two-finger detectors that share one TouchHandler. The handler calls panBy,
 * rotateAbout and scaleImageAt, which change imageRect and rotation and then redraw. setCropType
 * derives cropRect and bgCropRect from the background bitmap and the view size; onDraw clips to
 * cropRect and draws a checkerboard, the background and the rotated preview. setImage and
 * setBackgroundImage must come before setCropType, which returns early without them, and
 * getResultBitmap redraws the full source at export scale.
 */
package com.solsavex.addtext.ui.editor.tools;

import com.solsavex.addtext.R;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import unnamed.BitmapLoader;
import unnamed.CacheMemoryConfig;
import unnamed.GeometryUtil;
import unnamed.ImageFitFragment;
import unnamed.PointUtil;
import unnamed.RectFEvaluator;
import unnamed.RotationSnapper;
import unnamed.SingleFingerGestureDetector;
import unnamed.SimpleTransform;
import unnamed.TouchDispatcher;
import unnamed.TwoFingerGestureDetector;

public class SquareFitEditorView extends View
{
    /**
     * Reference edge for getResultBitmap: sources whose longer side is at most this keep their own
     * pixel area in the export, and larger ones are sized as if their longer side were this value.
     */
    private static final int MIN_RESULT_SIZE = 2896;
    private static final float ASPECT_RATIO_SQUARE = 1f;
    /**
     * Height-to-width ratio for the RECT crop; setCropType multiplies it by the crop width, so a
     * 1080-wide crop becomes 1440 tall.
     */
    private static final float ASPECT_RATIO_RECT = 1.3333334f;

    /**
     * Fired when a gesture, a fit animation or a reset changes size or angle; changes made through
     * setScaleProgress and setRotateProgress pass notify false and fire nothing.
     */
    public interface TransformationListener
    {
        void onScaleChanged();

        void onRotationChanged();
    }

    /**
     * Parcelled snapshot of the geometry and modes. The Parcel constructor must read fields in
     * exactly the order writeToParcel writes them, and enums travel as their names so valueOf can
     * restore them.
     */
    static class SavedState extends BaseSavedState
    {
        private ImageFitFragment.BackgroundType editMode;
        private RectF   imageRect;
        private RectF   cropRect;
        private float   rotation;
        private int     displayMode;
        private ImageFitFragment.AspectRatio cropType;
        private int resultSize;

        public SavedState(Parcel in)
        {
            super(in);
            editMode = ImageFitFragment.BackgroundType.valueOf(in.readString());
            imageRect = in.readParcelable(RectF.class.getClassLoader());
            cropRect = in.readParcelable(RectF.class.getClassLoader());
            rotation = in.readFloat();
            displayMode = in.readInt();
            cropType = ImageFitFragment.AspectRatio.valueOf(in.readString());
            resultSize = in.readInt();
        }

        /**
         * Takes the view's current values; the rectangles are shared by reference, as plain
         * assignment does in Java.
         */
        public SavedState(Parcelable superState, SquareFitEditorView view)
        {
            super(superState);
            editMode = view.editMode;
            imageRect = view.imageRect;
            cropRect = view.cropRect;
            rotation = view.rotation;
            displayMode = view.displayMode;
            cropType = view.cropType;
            resultSize = view.resultSize;
        }

        @Override
        public void writeToParcel(Parcel out, int flags)
        {
            super.writeToParcel(out, flags);
            out.writeString(editMode.name());
            out.writeParcelable(imageRect, flags);
            out.writeParcelable(cropRect, flags);
            out.writeFloat(rotation);
            out.writeInt(displayMode);
            out.writeString(cropType.name());
            out.writeInt(resultSize);
        }

        public static final Parcelable.Creator<SavedState> CREATOR = new Creator<SavedState>()
        {
            @Override
            public SavedState createFromParcel(Parcel in)
            {
                return new SavedState(in);
            }

            @Override
            public SavedState[] newArray(int size)
            {
                return new SavedState[size];
            }
        };
    }

    /**
     * Turns callbacks from both detectors into pan, rotate and scale calls. Every touch point is
     * first mapped through transformHelper, so all deltas are taken between mapped points.
     */
    class TouchHandler implements
            TwoFingerGestureDetector.Listener,
            SingleFingerGestureDetector.Listener
    {
        /**
         * Last mapped one-finger position; (0,0) serves as the marker that no press is active.
         */
        private PointF lastPoint = new PointF();

        private PointF midPoint = new PointF();

        /**
         * Mapped finger positions from the previous two-finger event; onGestureMove compares
         * against them and then overwrites them, so each call applies only the change since the
         * last event.
         */
        private PointF prevFirst = new PointF();
        private PointF prevSecond = new PointF();
        private PointF prevMid = new PointF();

        private PointF firstPoint = new PointF();
        private PointF secondPoint = new PointF();

        @Override
        public void onPress(float x, float y)
        {
            lastPoint.set(x, y);
            transformHelper.mapPointInPlace(lastPoint);
        }

        @Override
        public void onDrag(float x, float y)
        {
            // With the (0,0) marker still in place no press was recorded, so no pan delta is
            // applied.
            if (!lastPoint.equals(0, 0))
            {
                firstPoint.set(x, y);
                transformHelper.mapPointInPlace(firstPoint);
                panBy(firstPoint.x - lastPoint.x, firstPoint.y - lastPoint.y);
            }
            // Storing the new position makes the next drag move by the incremental delta only.
            lastPoint.set(firstPoint.x, firstPoint.y);
        }

        @Override
        public void onHistoricalDrag(float x, float y)
        {
        }

        @Override
        public void onRelease(float x, float y)
        {
            // Restores the marker so a later drag without a fresh press cannot jump by a stale
            // delta.
            lastPoint.set(0, 0);
        }

        @Override
        public void onGestureStart(float firstX, float firstY, float secondX, float secondY)
        {
            rotateHelper.reset();
            prevFirst.set(firstX, firstY);
            prevSecond.set(secondX, secondY);
            transformHelper.mapPointInPlace(prevFirst);
            transformHelper.mapPointInPlace(prevSecond);
        }

        @Override
        public void onGestureMove(float firstX, float firstY, float secondX, float secondY)
        {
            firstPoint.set(firstX, firstY);
            secondPoint.set(secondX, secondY);

            // Map the touch points through the current transform
            transformHelper.mapPointInPlace(firstPoint);
            transformHelper.mapPointInPlace(secondPoint);

            PointUtil.midpoint(firstPoint, secondPoint, midPoint);

            PointUtil.midpoint(prevFirst, prevSecond, prevMid);
            // Ratio of the current finger spacing to the previous spacing; the divisor is floored
            // at 1, so fingers that start together cannot cause a division by zero.
            float scale = GeometryUtil.distance(firstPoint, secondPoint)
                    / Math.max(1f, GeometryUtil.distance(prevFirst, prevSecond));
            float angle = (float) Math.toDegrees(GeometryUtil.angle(firstPoint, secondPoint)
                    - GeometryUtil.angle(prevFirst, prevSecond));

            // Both parts are put on comparable scores: r1 is half the relative size change and r2
            // is the turn as a fraction of 90 degrees. For example, scale 1.04 gives r1 0.02, and
            // a 3 degree turn gives r2 about 0.033.
            float r1 = Math.abs(scale - 1) / 2;
            float r2 = Math.abs(angle) / 90;

            // Rotate and scale only when that part of the gesture is significant
            if (r2 > r1 || r2 > 0.03
                    || (r1 != 0 && Math.abs(r2 / r1 - 1) < 0.2))
            {
                // Rotation applies when it dominates, when it passes 0.03 on its own, or when the
                // two scores are within 20% of each other; in the 1.04 and 3 degree example r2
                // wins and passes 0.03, so the image turns.
                rotateAbout(angle, midPoint.x, midPoint.y);
            }

            // Panning follows the midpoint on every move, whether or not rotation or scaling was
            // applied.
            panBy(midPoint.x - prevMid.x, midPoint.y - prevMid.y);

            // This test mirrors the rotation test. In the same example r1 0.02 is smaller than r2,
            // stays under 0.03, and the scores differ by about 67%, so the size is left unchanged.
            if (r1 > r2 || r1 > 0.03
                    || (r1 != 0 && Math.abs(r2 / r1 - 1) < 0.2))
            {
                scaleImageAt(scale, midPoint.x, midPoint.y);
            }

            // This event's points become the baseline for the next move.
            prevFirst.set(firstPoint);
            prevSecond.set(secondPoint);
        }

        @Override
        public void onGestureEnd(float firstX, float firstY, float secondX, float secondY)
        {
            // accumulatedScale is a per-gesture product built up in scaleImage; it returns to 1
            // when the fingers lift.
            if (accumulatedScale != 1f)
            {
                accumulatedScale = 1f;
            }
        }
    }

    /**
     * Scratch pair that rotateImage reuses for the image centre, so no array is allocated per
     * frame.
     */
    private final float[] centerBuffer = new float[2];

    private ImageFitFragment.BackgroundType editMode = ImageFitFragment.BackgroundType.IMAGE;
    private Bitmap sourceBitmap;
    private Bitmap previewBitmap;
    private RectF imageRect;
    private RectF cropRect;
    private Rect bgCropRect;
    private RectF viewRect;
    private RectF tmpRect;

    /**
     * Height-to-width ratio of the crop, chosen in setCropType.
     */
    private float aspectRatio;
    /**
     * Scale queued by setInitialScale and applied on the next draw; -1 means no scale is pending.
     */
    private float pendingScale = -1f;
    private float accumulatedScale = 1f;
    /**
     * Allowed range for the image centre, rebuilt by computeBounds on every pan.
     */
    private RectF boundsRect;
    /**
     * Image-sized rectangle fitted centred in the crop; resetImage and animateToFit move imageRect
     * onto it.
     */
    private RectF fitRect;

    private Paint bitmapPaint;
    private Paint clearPaint;
    protected Paint patternPaint;

    /**
     * Each flag stays true from its animator's start until its end or cancel, and onTouchEvent
     * refuses touches while either is set.
     */
    private boolean fitAnimating, rotateAnimating;
    private ValueAnimator fitAnimator;
    private ValueAnimator rotateAnimator;

    public int displayMode;
    /**
     * Current image angle in degrees. It is written only by rotateListener and on restore, so
     * during editing every change passes through rotateHelper.
     */
    private float rotation;
    /**
     * Export edge length reported by getResultBitmapSize, computed in setImage.
     */
    private int resultSize;

    private TouchDispatcher gestureDetector;
    private ImageFitFragment.AspectRatio cropType = ImageFitFragment.AspectRatio.SQUARE;
    private Bitmap blurredBitmap;
    private Bitmap backgroundBitmap;
    private SimpleTransform transformHelper;
    private RotationSnapper rotateHelper;
    private RotationSnapper.Listener rotateListener;
    private boolean blurMode;
    private TransformationListener transformationListener;

    public SquareFitEditorView(Context context)
    {
        this(context, null);
    }

    public SquareFitEditorView(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public SquareFitEditorView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);

        // Paints, gesture wiring and rectangles must exist before any layout or touch reaches the
        // view.
        initPaints();
        initGesture();
        initRects();

        transformHelper = SimpleTransform.identity();
        rotateHelper = new RotationSnapper();
        // rotateHelper reports the resulting angle here, and this is the only place where editing
        // updates rotation.
        rotateListener = new RotationSnapper.Listener()
        {
            @Override
            public void onRotate(float degree)
            {
                rotation = degree;
            }
        };

        patternPaint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
        // A repeating checkerboard drawn first inside the crop, so it shows wherever the
        // background and the image leave pixels uncovered.
        patternPaint.setShader(new BitmapShader(BitmapFactory.decodeResource(getResources(), R.drawable.bg_checkerboard), Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));
        patternPaint.setXfermode(null);
    }

    @Override
    protected Parcelable onSaveInstanceState()
    {
        return new SavedState(super.onSaveInstanceState(), this);
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state)
    {
        // Expects state produced by onSaveInstanceState here; the restored rectangles replace the
        // ones created in initRects.
        SavedState savedState = (SavedState) state;
        super.onRestoreInstanceState(savedState.getSuperState());
        editMode = savedState.editMode;
        imageRect = savedState.imageRect;
        cropRect = savedState.cropRect;
        rotation = savedState.rotation;
        displayMode = savedState.displayMode;
        cropType = savedState.cropType;
        resultSize = savedState.resultSize;
    }

    private void initPaints()
    {
        bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
        clearPaint = new Paint();
        clearPaint.setColor(Color.TRANSPARENT);
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
    }

    private void initGesture()
    {
        TouchHandler handler = new TouchHandler();
        SingleFingerGestureDetector singleFingerGestureDetector = new SingleFingerGestureDetector(handler);
        singleFingerGestureDetector.setTouchSlop(0);
        TwoFingerGestureDetector twoFingerGestureDetector = new TwoFingerGestureDetector(handler);
        // Both detectors are registered with one dispatcher, which onTouchEvent feeds.
        gestureDetector = new TouchDispatcher();
        gestureDetector.addHandler(singleFingerGestureDetector);
        gestureDetector.addHandler(twoFingerGestureDetector);
    }

    private void initRects()
    {
        imageRect = new RectF();
        cropRect = new RectF();
        viewRect = new RectF();
        bgCropRect = new Rect();
        tmpRect = new RectF();
        boundsRect = new RectF();
        fitRect = new RectF();
    }

    /**
     * Stores the source, caps the export edge by the memory budget, and makes a preview scaled
     * down with a 2048 limit for drawing; the full source is drawn only in getResultBitmap.
     */
    public void setImage(Bitmap image)
    {
        sourceBitmap = image;
        if (image != null)
        {
            int maxSide = Math.max(sourceBitmap.getWidth(), sourceBitmap.getHeight());
            resultSize = maxSide;
            // If a square of resultSize pixels per side exceeds the cache byte budget, the side
            // becomes the square root of that budget; for example, a 4000-pixel side against a
            // 9,000,000 budget gives 3000.
            if (resultSize * resultSize > CacheMemoryConfig.memoryLevel.getCacheBytes())
            {
                resultSize = (int) Math.sqrt(CacheMemoryConfig.memoryLevel.getCacheBytes());
            }
            previewBitmap = BitmapLoader.scaleDown(sourceBitmap, 2048);
            // Before the first layout the size is 0, so viewRect is left for onSizeChanged to set.
            if (getWidth() > 0 && getHeight() > 0)
            {
                viewRect = new RectF(0, 0, getWidth(), getHeight());
            }
        }
    }

    public Bitmap getPreviewImage()
    {
        return previewBitmap;
    }

    /**
     * Largest centred square of the image: 400 by 300 gives side 300 and the rectangle
     * (50,0,350,300).
     */
    private void setBgCenterCropRect(Bitmap image)
    {
        int side = Math.min(image.getWidth(), image.getHeight());
        bgCropRect.set((image.getWidth() - side) / 2,
                (image.getHeight() - side) / 2,
                (image.getWidth() + side) / 2,
                (image.getHeight() + side) / 2);
    }

    public void setBlurredImage(Bitmap blurGround)
    {
        blurredBitmap = blurGround;
    }

    public Bitmap getBlurredImage()
    {
        return blurredBitmap;
    }

    /**
     * recyclePreview can free the preview, so drawing and touch handling check it first.
     */
    private boolean isPreviewValid()
    {
        return previewBitmap != null && !previewBitmap.isRecycled();
    }

    /**
     * Centres the crop in the view. When the crop is taller than the view, it sets the matching
     * shrink scale on transformHelper; otherwise the scale returns to 1. Translation is always
     * cleared.
     */
    private void fitCropToView()
    {
        GeometryUtil.fitRect(cropRect, viewRect, GeometryUtil.FitMode.CENTER);
        if (cropRect.height() > viewRect.height())
        {
            float scale = viewRect.height() / cropRect.height();
            transformHelper.setScaleX(scale).setScaleY(scale);
        }
        else
        {
            transformHelper.setScale(1, 1);
        }
        transformHelper.setTranslateX(0).setTranslateY(0);
    }

    /**
     * Gives imageRect a centred starting fit only while it is still empty, but refreshes fitRect
     * on every call so the reset target follows the new crop.
     */
    private void setImageRect(RectF newRect)
    {
        final int w = sourceBitmap.getWidth();
        final int h = sourceBitmap.getHeight();

        if (imageRect.isEmpty() && newRect.width() != 0)
        {
            imageRect.set(0, 0, w, h);
            GeometryUtil.fitRect(imageRect, newRect, GeometryUtil.FitMode.CENTER);
        }

        if (fitRect == null)
        {
            fitRect = new RectF();
        }

        fitRect.set(0, 0, w, h);
        GeometryUtil.fitRect(fitRect, newRect, GeometryUtil.FitMode.CENTER);
    }

    private void animateToFit()
    {
        // The duration is the smaller of 4 ms per degree to undo and half the edge difference,
        // floored at 200 ms. A 90 degree turn with a 1000 difference gives 360 ms, while 30
        // degrees with 600 gives 200 ms.
        float diff = GeometryUtil.maxEdgeDifference(imageRect, fitRect);
        long duration = (long) Math.max(200, Math.min(Math.abs(rotation % 360) * 4, diff / 2));
        startRotateAnimation(duration);
        startFitAnimation(duration);
    }

    /**
     * Returns the image to fitRect with zero rotation, either animated or at once. The immediate
     * path first rotates by minus the current angle about the image's own centre and then snaps
     * the rectangle.
     */
    public void resetImage(boolean animate)
    {
        if (animate)
        {
            animateToFit();
        }
        else
        {
            rotateAbout(-rotation, imageRect.centerX(), imageRect.centerY());
            imageRect.set(fitRect);
            invalidate();
            if (transformationListener != null)
            {
                transformationListener.onScaleChanged();
                transformationListener.onRotationChanged();
            }
        }
    }

    private void startRotateAnimation(long duration)
    {
        // Only one rotate animation runs at a time; the end listener clears the field so a later
        // reset can start another.
        if (rotateAnimator == null && !rotateAnimating)
        {
            rotateAnimator = ValueAnimator.ofFloat(rotation, 0);
            rotateAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
            {
                @Override
                public void onAnimationUpdate(ValueAnimator animator)
                {
                    // Passes the remaining step from the current angle to the animated value as a
                    // relative angle, because rotateAbout works in deltas.
                    rotateAbout((Float) animator.getAnimatedValue() - rotation,
                            imageRect.centerX(),
                            imageRect.centerY());
                }
            });
            rotateAnimator.addListener(new AnimatorListenerAdapter()
            {
                @Override
                public void onAnimationStart(Animator animation)
                {
                    super.onAnimationStart(animation);
                    rotateAnimating = true;
                }

                @Override
                public void onAnimationEnd(Animator animation)
                {
                    rotateAnimating = false;
                    // Listeners are removed and the field cleared so the next startRotateAnimation
                    // builds a fresh animator.
                    rotateAnimator.removeAllListeners();
                    rotateAnimator.removeAllUpdateListeners();
                    rotateAnimator = null;
                }

                @Override
                public void onAnimationCancel(Animator animation)
                {
                    // Android calls onAnimationEnd after a cancel, and that callback releases the
                    // animator.
                    super.onAnimationCancel(animation);
                    rotateAnimating = false;
                }
            });
            rotateAnimator.setDuration(duration);
            rotateAnimator.start();
        }
    }

    private void startFitAnimation(long duration)
    {
        if (fitAnimator == null && !fitAnimating)
        {
            // Tweens toward fitRect, copying each frame's rectangle into imageRect and notifying
            // scale listeners.
            fitAnimator = ValueAnimator.ofObject(new RectFEvaluator(), imageRect, fitRect);
            fitAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
            {
                @Override
                public void onAnimationUpdate(ValueAnimator animator)
                {
                    imageRect.set((RectF) animator.getAnimatedValue());
                    invalidate();
                    if (transformationListener != null)
                    {
                        transformationListener.onScaleChanged();
                    }
                }
            });
            fitAnimator.addListener(new AnimatorListenerAdapter()
            {
                @Override
                public void onAnimationStart(Animator animation)
                {
                    super.onAnimationStart(animation);
                    fitAnimating = true;
                }

                @Override
                public void onAnimationEnd(Animator animation)
                {
                    fitAnimating = false;
                    fitAnimator.removeAllListeners();
                    fitAnimator.removeAllUpdateListeners();
                    fitAnimator = null;
                }

                @Override
                public void onAnimationCancel(Animator animation)
                {
                    super.onAnimationCancel(animation);
                    fitAnimating = false;
                }
            });
            fitAnimator.setDuration(duration);
            fitAnimator.start();
        }
    }

    public int getResultBitmapSize()
    {
        return resultSize;
    }

    public void setMode(ImageFitFragment.BackgroundType editMode)
    {
        this.editMode = editMode;
    }

    private void scaleImageAt(float scale, float cx, float cy)
    {
        scaleImage(scale, cx, cy, true);
    }

    /**
     * Clamps the factor so that the image's longer side stays between a third of the crop width
     * and three times it, then scales about (cx, cy) and records the factor.
     */
    private void scaleImage(float scale, float cx, float cy, boolean notify)
    {
        float side = Math.max(imageRect.width(), imageRect.height());

        // Keep the image between a third and three times the crop width
        if (scale > 1)
        {
            // With crop width 1000, side 2500 and factor 1.5, the image would reach 3.75 times the
            // crop, so the factor becomes 3000/2500 = 1.2; a side already at or past 3000 gets
            // factor 1.
            if (scale * side / cropRect.width() > 3)
            {
                if (side < cropRect.width() * 3)
                {
                    scale = (cropRect.width() * 3) / side;
                }
                else
                {
                    scale = 1;
                }
            }
        }
        else if (cropRect.width() / (side * scale) > 3)
        {
            // Shrinking a 400 side by 0.5 would make the crop 5 times the image, so the factor
            // becomes 1000/1200, about 0.83, stopping at one third; an image already at or below
            // one third gets factor 1.
            if (side * 3 > cropRect.width())
            {
                scale = cropRect.width() / (side * 3);
            }
            else
            {
                scale = 1;
            }
        }
        // The product records the clamped factor, not the requested one.
        accumulatedScale *= scale;
        GeometryUtil.scaleUniformly(imageRect, cx, cy, scale);
        if (notify && transformationListener != null)
        {
            transformationListener.onScaleChanged();
        }
        invalidate();
    }

    /**
     * Turns slider progress into a one-off factor of 1 plus progress times one hundredth of the
     * span between the largest and smallest allowed ratios. With crop width and side both 1000 the
     * step is about 0.0267, so progress 10 scales by about 1.27.
     */
    public void setScaleProgress(float progress)
    {
        float side = Math.max(imageRect.width(), imageRect.height());
        float maxStep = (cropRect.width() * 3 / side - cropRect.width() / (side * 3)) / 100;
        scaleImage(maxStep * progress + 1, imageRect.centerX(), imageRect.centerY(), false);
    }

    /**
     * Reports the image width relative to fitRect in units of the same step, and returns the
     * middle value 50 for a zero-size image. A width equal to fitRect with crop and side of 1000
     * gives 37.5 before rounding.
     */
    public int getScaleProgress()
    {
        float side = Math.max(imageRect.width(), imageRect.height());
        if (side == 0)
        {
            return 50;
        }
        float maxStep = (cropRect.width() * 3 / side - cropRect.width() / (side * 3)) / 100;
        return Math.round(imageRect.width() / fitRect.width() / maxStep);
    }

    /**
     * Moves imageRect but shortens each component so that the image centre stops at the edge of
     * boundsRect.
     */
    public void panBy(float dx, float dy)
    {
        computeBounds(boundsRect);

        if (dx > 0)
        {
            // s is the room left on that side, and multiplying by min(1, s/dx) trims the move to
            // fit. With a right bound of 1290, a centre at 1200 and dx 200, the factor is 0.45, so
            // the move is 90 and lands on the edge.
            float s = boundsRect.right - imageRect.centerX();
            dx *= Math.min(1, s / dx);
        }
        else if (dx < 0)
        {
            float s = boundsRect.left - imageRect.centerX();
            dx *= Math.min(1, s / dx);
        }
        if (dy > 0)
        {
            float s = boundsRect.bottom - imageRect.centerY();
            dy *= Math.min(1, s / dy);
        }
        else if (dy < 0)
        {
            float s = boundsRect.top - imageRect.centerY();
            dy *= Math.min(1, s / dy);
        }
        imageRect.offset(dx, dy);
        invalidate();
    }

    private void rotateAbout(float degree, float cx, float cy)
    {
        rotateImage(degree, cx, cy, true);
    }

    /**
     * Rotates the image centre about (cx, cy) and re-centres imageRect there at the same size; the
     * angle itself goes to rotateHelper, which sets rotation through rotateListener, and the angle
     * is applied at draw time.
     */
    private void rotateImage(float degree, float cx, float cy, boolean notify)
    {
        centerBuffer[0] = imageRect.centerX();
        centerBuffer[1] = imageRect.centerY();
        GeometryUtil.rotatePoints(centerBuffer, degree, cx, cy);
        GeometryUtil.centerAt(imageRect, centerBuffer[0], centerBuffer[1]);

        rotateHelper.update(rotation, degree, rotateListener);
        if (notify && transformationListener != null)
        {
            transformationListener.onRotationChanged();
        }
        invalidate();
    }

    /**
     * Slider input is treated as a relative step about the image's own centre and fires no
     * listener.
     */
    public void setRotateProgress(float angle)
    {
        rotateImage(angle, imageRect.centerX(), imageRect.centerY(), false);
    }

    public int getRotateProgress()
    {
        // Shifts the angle by 180 for the progress scale, so -30 degrees reads as 150.
        return Math.round(rotation + 180);
    }

    /**
     * Rotates imageRect by the current angle into tmpRect and lets the centre move until the
     * rotated image overlaps the crop by only 10 pixels on a side. A crop from 0 to 1000 with a
     * rotated width of 600 gives left -290 and right 1290.
     */
    private void computeBounds(RectF boundsOut)
    {
        GeometryUtil.rotateRect(imageRect, tmpRect, rotation);
        boundsOut.left = cropRect.left + 10 - tmpRect.width() / 2;
        boundsOut.right = cropRect.right - 10 + tmpRect.width() / 2;
        boundsOut.top = cropRect.top + 10 - tmpRect.height() / 2;
        boundsOut.bottom = cropRect.bottom - 10 + tmpRect.height() / 2;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        super.onSizeChanged(w, h, oldw, oldh);
        viewRect = new RectF(0, 0, w, h);
        if (viewRect.width() != 0 && viewRect.height() != 0)
        {
            viewRect.set(0, 0, w, h);
        }

        // Re-lays out the crop without animation and with fit, so each size change also resets the
        // image to fitRect once both bitmaps are set.
        setCropType(cropType, false, true);
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);

        if (isPreviewValid())
        {
            // Everything drawn after this is confined to the crop frame.
            canvas.clipRect(cropRect);

            // A queued initial scale is applied once, on the first draw with a valid preview, and
            // then cleared.
            if (pendingScale != -1)
            {
                scaleImageAt(pendingScale, imageRect.centerX(), imageRect.centerY());
                pendingScale = -1;
            }

            if (patternPaint != null)
            {
                canvas.save();
                // The canvas is scaled by the inverse of the transform scale while the rectangle
                // is enlarged by that scale, so the checkerboard still covers the crop's width and
                // height from the origin.
                canvas.scale(1 / transformHelper.getScaleX(), 1 / transformHelper.getScaleY());
                canvas.drawRect(0,
                        0,
                        cropRect.width() * transformHelper.getScaleX(),
                        cropRect.height() * transformHelper.getScaleY(),
                        patternPaint);
                canvas.restore();
            }

            drawBackground(canvas);

            canvas.save();
            // Rotation about the image centre applies to the image only; the background stays
            // axis-aligned.
            canvas.rotate(rotation, imageRect.centerX(), imageRect.centerY());
            drawImage(canvas);
            canvas.restore();
        }
    }

    private void drawImage(Canvas canvas)
    {
        // Antialiasing is enabled only for angles that are not multiples of 90.
        bitmapPaint.setAntiAlias(rotation % 90 != 0);
        if (isPreviewValid())
        {
            canvas.save();
            canvas.drawBitmap(previewBitmap, null, imageRect, bitmapPaint);
            canvas.restore();
        }
    }

    /**
     * Draws the bgCropRect region of the blurred bitmap in blur mode, or of the plain background
     * otherwise, stretched onto cropRect.
     */
    private void drawBackground(Canvas canvas)
    {
        if (blurMode && blurredBitmap != null)
        {
            canvas.drawBitmap(blurredBitmap, bgCropRect, cropRect, bitmapPaint);
        }
        else if (backgroundBitmap != null)
        {
            canvas.drawBitmap(backgroundBitmap, bgCropRect, cropRect, bitmapPaint);
        }
    }

    /**
     * Sets the crop aspect and derives both the background source rectangle and the crop
     * rectangle; it changes nothing until both a source image and a background are set. animate
     * tweens the crop and background together, and fit resets the image afterwards.
     */
    public void setCropType(final ImageFitFragment.AspectRatio aspectRatio,
                            boolean animate, final boolean fit)
    {
        if (sourceBitmap != null)
        {
            if (backgroundBitmap == null)
            {
                return;
            }

            cropType = aspectRatio;
            int vWidth, vHeight;
            // In portrait the view's height becomes vWidth and its width becomes vHeight; the crop
            // width is later taken from vHeight.
            if (getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
            {
                vWidth = (int) viewRect.height();
                vHeight = (int) viewRect.width();
            }
            else
            {
                vWidth = (int) viewRect.width();
                vHeight = (int) viewRect.height();
            }

            int bHeight = backgroundBitmap.getHeight();
            int bWidth = backgroundBitmap.getWidth();
            final Rect bgNewRect = new Rect();
            final RectF cropNewRect = new RectF();

            switch (aspectRatio)
            {
                case SQUARE:
                    this.aspectRatio = ASPECT_RATIO_SQUARE;
                    // Largest centred square of the background: 1200 by 800 gives
                    // (200,0,1000,800).
                    if (bWidth >= bHeight)
                    {
                        bgNewRect.set((bWidth - bHeight) / 2, 0, (bWidth + bHeight) / 2, bHeight);
                    }
                    else
                    {
                        bgNewRect.set(0, (bHeight - bWidth) / 2, bWidth, (bHeight + bWidth) / 2);
                    }
                    break;

                case RECT:
                    this.aspectRatio = ASPECT_RATIO_RECT;
                    // A 3:4 window: a 600 by 1000 background fits a 600 by 800 band, giving
                    // (0,100,600,900); otherwise the width is cut, so 1200 by 900 gives side 675
                    // and (262,0,937,900).
                    if (bWidth < bHeight && bWidth * 4 / 3 <= bHeight)
                    {
                        int side = bWidth * 4 / 3;
                        bgNewRect.set(0, (bHeight - side) / 2, bWidth, (side + bHeight) / 2);
                    }
                    else
                    {
                        int side = bHeight * 3 / 4;
                        bgNewRect.set((bWidth - side) / 2, 0, (bWidth + side) / 2, bHeight);
                    }
                    break;

                case ORIGIN_SIZE:
                    // The crop takes the background's own height-to-width ratio and uses its whole
                    // area.
                    this.aspectRatio = (float) bHeight / (float) bWidth;
                    bgNewRect.set(0, 0, bWidth, bHeight);
                    break;

                case SCREEN_SIZE:
                    // The ratio comes from the swapped view sides. A tall background keeps its
                    // full width and is cut vertically when ratio times width fits its height;
                    // otherwise the full height is kept and the width is cut.
                    this.aspectRatio = (float) vWidth / (float) vHeight;
                    if (bWidth < bHeight && !(this.aspectRatio * bWidth > bHeight))
                    {
                        int top = (int) ((bHeight - this.aspectRatio * bWidth) / 2f);
                        int bottom = (int) (bHeight + this.aspectRatio * bWidth) / 2;
                        bgNewRect.set(0, top, bWidth, bottom);
                    }
                    else
                    {
                        int left = (int) ((bWidth - bHeight / this.aspectRatio) / 2f);
                        int right = (int) (bWidth + bHeight / this.aspectRatio) / 2;
                        bgNewRect.set(left, 0, right, bHeight);
                    }
                    break;

                default:
                    break;
            }

            // The crop is vHeight wide and aspectRatio times as tall, so in portrait on a 1080 by
            // 1920 view a square crop is 1080 by 1080.
            cropNewRect.set(0, 0, vHeight, (int) (this.aspectRatio * vHeight));

            // On the first layout only, the new crop is centred in the view and imageRect gets its
            // starting fit inside it.
            if (imageRect.width() == 0 && cropNewRect.width() != 0)
            {
                GeometryUtil.fitRect(cropNewRect, viewRect, GeometryUtil.FitMode.CENTER);
                setImageRect(cropNewRect);
            }

            if (animate)
            {
                AnimatorSet animatorSet = new AnimatorSet();

                ValueAnimator bgAnimator = ValueAnimator.ofObject(new RectFEvaluator(),
                        new RectF(bgCropRect), new RectF(bgNewRect));
                bgAnimator.setDuration(getContext().getResources().getInteger(R.integer.abc_config_activityDefaultDur));
                bgAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
                {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation)
                    {
                        RectF rectF = (RectF) animation.getAnimatedValue();
                        bgCropRect.set((int) rectF.left, (int) rectF.top, (int) rectF.right, (int) rectF.bottom);
                        invalidate();
                    }
                });

                ValueAnimator cropAnimator = ValueAnimator.ofObject(new RectFEvaluator(),
                        new RectF(cropRect), cropNewRect);
                cropAnimator.setDuration(getContext().getResources().getInteger(R.integer.abc_config_activityDefaultDur));
                cropAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
                {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation)
                    {
                        // Each frame re-centres the crop in the view and updates the transform
                        // scale.
                        cropRect.set((RectF) animation.getAnimatedValue());
                        fitCropToView();
                        invalidate();
                    }
                });

                animatorSet.playTogether(bgAnimator, cropAnimator);
                animatorSet.addListener(new AnimatorListenerAdapter()
                {
                    @Override
                    public void onAnimationEnd(Animator animation)
                    {
                        super.onAnimationEnd(animation);
                        // After the tween, fitRect is refitted into the final crop; with fit true,
                        // the image then animates onto it.
                        GeometryUtil.fitRect(fitRect, cropRect, GeometryUtil.FitMode.CENTER);
                        if (fit)
                        {
                            resetImage(true);
                        }
                    }
                });
                animatorSet.start();
            }
            else
            {
                // Fresh copies are stored, so later edits to cropRect leave cropNewRect untouched.
                cropRect = new RectF(cropNewRect.left, cropNewRect.top, cropNewRect.right, cropNewRect.bottom);
                bgCropRect = new Rect(bgNewRect);
                fitCropToView();
                // fitRect restarts from the source's own size, so it keeps the image's aspect
                // before being centred in the crop.
                fitRect.set(0, 0, sourceBitmap.getWidth(), sourceBitmap.getHeight());
                GeometryUtil.fitRect(fitRect, cropRect, GeometryUtil.FitMode.CENTER);
                // ORIGIN_SIZE always resets the image, even when fit is false.
                if (fit || aspectRatio == ImageFitFragment.AspectRatio.ORIGIN_SIZE)
                {
                    resetImage(false);
                }
                invalidate();
            }
        }
    }

    /**
     * Renders the export: the background crop fills the output, then the full source is drawn at
     * the on-screen position and angle, all scaled by scaleMerge. It also recycles a separate
     * preview and rewrites imageRect into output coordinates, so onDraw no longer draws the edit
     * unless the preview is the source itself.
     */
    public Bitmap getResultBitmap()
    {
        float side = Math.max(sourceBitmap.getWidth(), sourceBitmap.getHeight());
        float minSide = Math.max(MIN_RESULT_SIZE, side);
        float scaleMerge;
        // Sources up to 2896 on the long side keep their own pixel area: 2000 by 1500 on a 1000 by
        // 1000 crop gives sqrt(3), about 1.73, and a 1732-pixel output.
        if (minSide <= MIN_RESULT_SIZE)
        {
            scaleMerge = (float) Math.sqrt(sourceBitmap.getWidth() * sourceBitmap.getHeight() / (cropRect.height() * cropRect.width()));
        }
        else
        {
            // Larger sources are treated as shrunk so that the long side is 2896. For example,
            // 5792 by 4000 becomes 2896 by 2000 with area 5,792,000, which gives scaleMerge about
            // 2.41 on a 1000 by 1000 crop.
            float scale = (sourceBitmap.getWidth()) / (minSide / MIN_RESULT_SIZE) * (sourceBitmap.getHeight() / (minSide / MIN_RESULT_SIZE));

            scaleMerge = (float) Math.sqrt(scale / (cropRect.height() * cropRect.width()));
        }

        recyclePreview();
        bitmapPaint.setAntiAlias(rotation % 90 != 0);

        Bitmap returnBitmap = Bitmap.createBitmap((int) ((int) cropRect.width() * scaleMerge), (int) ((int) cropRect.height() * scaleMerge), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(returnBitmap);
        Rect dstRect = new Rect(0, 0, (int) ((int) cropRect.width() * scaleMerge), (int) ((int) cropRect.height() * scaleMerge));
        if (blurMode)
        {
            canvas.drawBitmap(blurredBitmap, bgCropRect, dstRect, bitmapPaint);
        }
        else
        {
            canvas.drawBitmap(backgroundBitmap, bgCropRect, dstRect, bitmapPaint);
        }

        canvas.save();
        // The pivot is the image centre moved into output space by subtracting the crop origin and
        // scaling.
        canvas.rotate(rotation, (imageRect.centerX() - cropRect.left) * scaleMerge, (imageRect.centerY() - cropRect.top) * scaleMerge);
        imageRect.set((imageRect.left - cropRect.left) * scaleMerge,
                (imageRect.top - cropRect.top) * scaleMerge,
                (imageRect.right - cropRect.left) * scaleMerge,
                (imageRect.bottom - cropRect.top) * scaleMerge);
        canvas.drawBitmap(sourceBitmap, null, imageRect, bitmapPaint);
        canvas.restore();

        return returnBitmap;
    }

    /**
     * Recycles the preview only when it is a different bitmap from the source, so the source stays
     * available for export.
     */
    public void recyclePreview()
    {
        if (previewBitmap != sourceBitmap)
        {
            if (previewBitmap != null && !previewBitmap.isRecycled())
            {
                previewBitmap.recycle();
                previewBitmap = null;
            }
        }
    }

    public void setBlurMode(boolean blur)
    {
        blurMode = blur;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev)
    {
        // While an animation runs or no preview exists, the event is not consumed.
        boolean intercept = rotateAnimating || fitAnimating || !isPreviewValid();
        if (!intercept)
        {
            gestureDetector.dispatch(ev);
            return true;
        }
        return false;
    }

    public void setBackgroundImage(Bitmap bitmap)
    {
        backgroundBitmap = bitmap;
    }

    /**
     * Renders only the cropped background into a crop-sized bitmap; translating by minus the crop
     * origin places cropRect at (0,0).
     */
    public Bitmap getBackgroundImageForTransition()
    {
        Bitmap bg = Bitmap.createBitmap((int) cropRect.width(), (int) cropRect.height(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bg);
        c.translate(-cropRect.left, -cropRect.top);
        drawBackground(c);
        return bg;
    }

    /**
     * Maps preview pixels to window coordinates: scale to imageRect's size, rotate about its
     * centre, move to imageRect's corner, then add the view's position in the window.
     */
    public Matrix getTransformMatrixForOverlayTransition()
    {
        int[] destPosition = new int[2];
        getLocationInWindow(destPosition);

        int width = previewBitmap.getWidth();
        int height = previewBitmap.getHeight();

        Matrix matrix = new Matrix();
        matrix.setScale(imageRect.width() / width, imageRect.height() / height);
        matrix.postRotate(rotation, imageRect.width() / 2, imageRect.height() / 2);
        matrix.postTranslate(imageRect.left, imageRect.top);
        matrix.postTranslate(destPosition[0], destPosition[1]);

        return matrix;
    }

    /**
     * Deferred to onDraw, where it runs once a valid preview exists.
     */
    public void setInitialScale(float scale)
    {
        pendingScale = scale;
    }

    public void setTransformationListener(TransformationListener transformationListener)
    {
        this.transformationListener = transformationListener;
    }
}
