/*
 * Renders a short sample string in a chosen typeface, scaled so that the string's measured ink
 * bounds fill the padded view area while keeping their aspect ratio. setTypeface changes the paint
 * and re-measures the text. onDraw then maps those bounds onto the view each frame, so a layout
 * change needs no extra step. The view also holds weak references to one TypefaceWorker and one
 * FontLoadTask.
 */
package com.solsavex.addtext.ui.editor.font;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import java.lang.ref.WeakReference;

import unnamed.FontLoadTask;
import unnamed.TypefaceWorker;

public class FontPreviewView extends View {
	private Paint paint;
	private String previewText = "Abc";
	private Rect textBounds = new Rect();
	private RectF textBoundsF = new RectF();
	private RectF viewRect = new RectF();

	private Matrix matrix = new Matrix();
	/**
	 * Weak references, so the view never keeps a finished or dropped task alive. The getters
	 * return null when nothing was set or the task has been collected.
	 */
	private WeakReference<TypefaceWorker> typefaceWorkerTask;
	private WeakReference<FontLoadTask> fontLoadTask;

	public FontPreviewView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaint();
		updateTextBounds();
	}
	public FontPreviewView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initPaint();
		updateTextBounds();
	}
	void initPaint() {
		paint = new Paint();
		paint.setStyle(Paint.Style.FILL_AND_STROKE);
		paint.setAntiAlias(true);
		paint.setFilterBitmap(true);
		// The size only sets measuring precision, because onDraw rescales the text to fit the view
		// anyway.
		paint.setTextSize(80);
		paint.setColor(Color.WHITE);
	}
	private void setPreviewText(String str) {
		previewText = str;
	}
	public void setTypeface(Typeface typeface, String previewText) {
		if (previewText != null)
			setPreviewText(previewText);
		paint.setTypeface(typeface);
		updateTextBounds();
		invalidate();
	}
	public Typeface getTypeface() {
		return paint.getTypeface();
	}
	
	private void updateTextBounds() {
		// previewText must be non-null. setTypeface keeps the current text when it is passed
		// null.
		paint.getTextBounds(previewText, 0, previewText.length(), textBounds);
		// A float copy, because Matrix.setRectToRect takes RectF arguments.
		textBoundsF = new RectF(textBounds);
	}
	@Override
	protected void onDraw(Canvas canvas) {
		if (isInEditMode())
			canvas.drawColor(Color.GRAY);
		// Nothing is drawn until a typeface has been set.
		if (paint.getTypeface() == null)
			return;
		
		float w = getWidth() - getPaddingLeft() - getPaddingRight();
		float h = getHeight() - getPaddingTop() - getPaddingBottom();
		
		viewRect.set(getPaddingLeft(), getPaddingTop(), getPaddingLeft() + w, getPaddingTop() + h);
		// CENTER scales uniformly and centres the text. For example, bounds (0,-60)-(150,15) in a
		// 300×150 view with no padding scale by min(300/150, 150/75) = 2 and fill the view
		// exactly.
		matrix.setRectToRect(textBoundsF, viewRect, Matrix.ScaleToFit.CENTER);
		canvas.save();
		canvas.concat(matrix);
		// The origin is the baseline start, the same frame that getTextBounds measured in, so the
		// matrix lines the ink up with viewRect.
		canvas.drawText(previewText, 0, previewText.length(), 0, 0, paint);
		canvas.restore();
		
	}
	
	public void setTypefaceWorkerTask(TypefaceWorker task) {
		this.typefaceWorkerTask = new WeakReference<TypefaceWorker>(task);
	}
	public TypefaceWorker getTypefaceWorkerTask() {
		return typefaceWorkerTask == null ? null : typefaceWorkerTask.get();
	}
	public void setFontLoadTask(FontLoadTask task) {
		this.fontLoadTask = new WeakReference<FontLoadTask>(task);
	}
	public FontLoadTask getFontLoadTask() {
		return fontLoadTask == null ? null : fontLoadTask.get();
	}
	
}
