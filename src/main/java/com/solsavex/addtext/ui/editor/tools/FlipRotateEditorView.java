/*
 * Previews flips and 90° rotations of a bitmap with a 300 ms animation, and can produce the
 * transformed bitmap. Each operation composes onto transformMatrix, which is applied around the
 * image centre. A shrink factor is interpolated with it so that a rotated image still fits the
 * view. fitMatrix centres the original image size in the view, and a scaled copy is what actually
 * gets drawn. While an animation runs, further operations are ignored, so each one starts from a
 * settled matrix. State survives recreation through SavedState, but the bitmap does not.
 */
package com.solsavex.addtext.ui.editor.tools;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;

import com.solsavex.addtext.R;

import unnamed.BitmapLoader;
import unnamed.MathUtils;
import unnamed.MatrixEvaluator;

public class FlipRotateEditorView extends View {
	protected static final Paint defaultPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private Bitmap bitmap, scaledBitmap;
    private Matrix transformMatrix, drawMatrix, startMatrix, endMatrix, fitMatrix;
    private Paint shaderPaint, clearPaint;
    private int rotationAngle;
    private boolean flipped;
    private RectF imageRect;
    private Rect clipBounds = new Rect();
    private RectF animRect;
    private RectF scaledRect;
    /**
     * Extra uniform factor that keeps the transformed image inside the view. It is 1 for the
     * upright orientation.
     */
    private float scale;
	private ValueAnimator animator;
	
	public FlipRotateEditorView(Context ctx) {
	    this(ctx, null);
	}
    public FlipRotateEditorView(Context ctx, AttributeSet att) {
        this(ctx, att, 0);
    }
    public FlipRotateEditorView(Context ctx, AttributeSet att, int defStyleAttr) {
        super(ctx, att, defStyleAttr);
        initPaints();
    }

    private void initPaints() {
        fitMatrix = new Matrix();
        transformMatrix = new Matrix();
        drawMatrix = new Matrix();
        startMatrix = new Matrix();
        endMatrix = new Matrix();
        imageRect = new RectF();
        animRect = new RectF();
        this.scale = 1;

        clearPaint = new Paint();
        clearPaint.setColor(Color.TRANSPARENT);
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

        shaderPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        // DST_ATOP keeps whatever is already drawn and lets the checkerboard show only where the
        // canvas is transparent.
        shaderPaint.setShader(new BitmapShader(BitmapFactory.decodeResource(getResources(), R.drawable.bg_checkerboard),
                Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));
        shaderPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_ATOP));

    }
	
	public void setImage(Bitmap bm) {
	    if (bm != null) {
	        bitmap = bm;
	        imageRect.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
	        // onDraw draws scaledBitmap, and drawMatrix stretches it back to bitmap's dimensions,
	        // so fitMatrix and imageRect use the original size.
	        this.scaledBitmap = BitmapLoader.scaleDown(bm, 2048);
	        scaledRect = new RectF(0, 0, scaledBitmap.getWidth(), scaledBitmap.getHeight());
	        // An image set after layout is fitted here; onSizeChanged fits one set before it.
	        if (getWidth() > 0 && getHeight() > 0)
	            fitMatrix.setRectToRect(imageRect, new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
	        invalidate();
	    }
	}
	
	public Matrix getTransformMatrix() {
	    return transformMatrix;
	}
	
	public void flipHorizontal() {
		if (bitmap == null || animator != null && animator.isRunning())
			return;
        flipped = !flipped;
        startMatrix.set(transformMatrix);
        endMatrix.set(transformMatrix);
        endMatrix.postScale(-1.0f, 1.0f);
        animateTransform(startMatrix, endMatrix);
	}
	
	
	public void flipVertical() {
		if (bitmap == null || animator != null && animator.isRunning())
			return;
		// A vertical flip equals a horizontal flip followed by a 180° turn, so both the flag and
		// the angle change.
		flipped = !flipped;
        rotationAngle = (rotationAngle + 180) % 360;
        startMatrix.set(transformMatrix);
        endMatrix.set(transformMatrix);
        endMatrix.postScale(1.0f, -1.0f);
        animateTransform(startMatrix, endMatrix);
	}
	
	public void rotateRight() {
		rotateBy(90);
	}
	
	public void rotateLeft() {
		rotateBy(-90);
	}
	
	private void rotateBy(float rot) {
		if (bitmap == null || animator != null && animator.isRunning())
			return;
		rotationAngle += rot;
        // Java's remainder keeps the sign, so after rotateLeft from 0 the angle is -90. Values
        // stay between -270 and 270.
        rotationAngle %= 360;
        startMatrix.set(transformMatrix);
        endMatrix.set(transformMatrix);
        endMatrix.postRotate(rot);
        animateTransform(startMatrix, endMatrix);
		
	}

    private void animateTransform(Matrix start, Matrix end) {
        start.mapRect(animRect, imageRect);
        float scale1 = Math.min(getWidth() / imageRect.width(), getHeight() / imageRect.height());
        // The factor is the fit scale of the image's transformed bounds divided by its upright fit
        // scale. For example, a 1000×500 image in a 1000×500 view fits at 1. Turned 90° it
        // measures 500×1000 and fits at min(2, 0.5) = 0.5, so scaleEnd is 0.5.
        final float scaleStart = Math.min(getWidth() / animRect.width(), getHeight() / animRect.height()) / scale1;
        end.mapRect(animRect, imageRect);
        float scale2 = Math.min(getWidth() / imageRect.width(), getHeight() / imageRect.height());
        final float scaleEnd = Math.min(getWidth() / animRect.width(), getHeight() / animRect.height()) / scale2;

        animator = ValueAnimator.ofObject(new MatrixEvaluator(), start, end);
        animator.setDuration(300);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Each frame replaces transformMatrix with the interpolated value, and the shrink
                // factor follows the same fraction.
                transformMatrix = (Matrix) animation.getAnimatedValue();
                scale = MathUtils.lerp(scaleStart, scaleEnd, animation.getAnimatedFraction());
                invalidate();
            }
        });
        animator.start();
    }
	
	public Bitmap getTransformedBitmap() {
		if (bitmap == null || transformMatrix.isIdentity())
			return bitmap;
		// Transforms the full-size bitmap, not the preview copy, and returns the original object
		// when no transform is set.
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), endMatrix, false);
	}

	@Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (imageRect == null || imageRect.isEmpty())
			return;
        // Fits the original image size into the new view size. Images set before layout get their
        // fit here.
        fitMatrix.setRectToRect(imageRect, new RectF(0,0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);

    }

	@Override
	protected void onDraw(Canvas canvas) {
		if (bitmap == null)
			return;
		// Map the scaled-down preview back to the original bitmap size, then apply the transform around the center
		drawMatrix.setScale(((float)bitmap.getWidth()) / scaledBitmap.getWidth(), ((float)bitmap.getHeight()) / scaledBitmap.getHeight());
        // Moving the centre to the origin makes the flip, rotation and shrink act around the image
        // centre before it is moved back.
        drawMatrix.postTranslate(-bitmap.getWidth() / 2.0f, -bitmap.getHeight() / 2.0f);
        drawMatrix.postConcat(transformMatrix);
        drawMatrix.postScale(scale, scale);
        drawMatrix.postTranslate(bitmap.getWidth() / 2.0f, bitmap.getHeight() / 2.0f);

        canvas.save();
        canvas.concat(fitMatrix);
        canvas.save();
        canvas.concat(drawMatrix);
        // Clears the transformed image area to transparent, so the checkerboard pass below shows
        // through the image's transparent pixels.
        canvas.drawRect(0, 0, scaledBitmap.getWidth(), scaledBitmap.getHeight(), clearPaint);
        canvas.restore();
        canvas.drawBitmap(scaledBitmap, drawMatrix, defaultPaint);
        canvas.restore();

        if (shaderPaint != null) {
            // The checkerboard covers the whole clip area, and DST_ATOP keeps it behind what is
            // already drawn.
            canvas.getClipBounds(clipBounds);
            canvas.drawRect(clipBounds, shaderPaint);
        }
	}
	
	public int getRotationAngle() {
		return rotationAngle;
	}
	
	@Override
    protected Parcelable onSaveInstanceState() {
        // Only the matrix, angle, flip flag and shrink scale are saved. The bitmap must be set
        // again after restore.
        return new SavedState(super.onSaveInstanceState(), this);
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        final SavedState ss = (SavedState) state;
        super.onRestoreInstanceState(ss.getSuperState());
        // endMatrix is what getTransformedBitmap applies, so it is set as well as startMatrix.
        this.transformMatrix = ss.matrix;
        startMatrix.set(this.transformMatrix);
        endMatrix.set(this.transformMatrix);
        this.rotationAngle = ss.rotation;
        this.flipped = ss.flipped;
        this.scale = ss.scale;
    }

    public static class SavedState extends View.BaseSavedState {
        private Matrix matrix;
        private int rotation;
        private boolean flipped;
        private float scale;
        
        public SavedState(Parcelable superState, FlipRotateEditorView view) {
            super(superState);
            // Keeps the view's matrix object itself, and its values are read only when
            // writeToParcel runs.
            matrix = view.transformMatrix;
            rotation = view.rotationAngle;
            flipped = view.flipped;
            scale = view.scale;
        }
        
        public SavedState(Parcel parcel) {
            // The read order must match writeToParcel: 9 matrix values, then the rotation, then
            // the flag stored as 1 or 0, then the shrink scale.
            super(parcel);
            float[] values = new float[9];
            parcel.readFloatArray(values);
            matrix = new Matrix();
            matrix.setValues(values);
            rotation = parcel.readInt();
            // The flag is stored as an int, 1 for true.
            flipped = parcel.readInt() == 1;
            scale = parcel.readFloat();
        }
        @Override
        public void writeToParcel(Parcel parcel, int flags) {
            super.writeToParcel(parcel, flags);
            float[] values = new float[9];
            matrix.getValues(values);
            parcel.writeFloatArray(values);
            parcel.writeInt(rotation);
            parcel.writeInt(flipped ? 1 : 0);
            parcel.writeFloat(scale);
        }
        public static final Parcelable.Creator<SavedState> CREATOR =
                new Parcelable.Creator<SavedState>() {

                    public SavedState createFromParcel(Parcel in) {
                        return new SavedState(in);
                    }

                    public SavedState[] newArray(int size) {
                        return new SavedState[size];
                    }
                };
    }
}
