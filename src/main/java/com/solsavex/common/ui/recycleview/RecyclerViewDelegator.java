/*
 * A RecyclerView that can also pass its touch stream to a pinch detector supplied from outside,
 * while normal scrolling and item touch handling still run.
 */
package com.solsavex.common.ui.recycleview;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

public class RecyclerViewDelegator extends RecyclerView {

	private ScaleGestureDetector scaleDetector;

	public RecyclerViewDelegator(Context context) { super(context); }

	public RecyclerViewDelegator(Context context, AttributeSet attrs) { super(context, attrs); }

	public RecyclerViewDelegator(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	// forwards touch events to the scale detector before normal handling
	@Override
	public boolean onTouchEvent(MotionEvent event) {

		// The detector's return value is ignored, so scrolling still acts on the same events. With
		// no detector set, the view behaves as a plain RecyclerView.
		if (scaleDetector != null)
			scaleDetector.onTouchEvent(event);

		return super.onTouchEvent(event);
	}

	/**
	 * Passing null turns scale detection off.
	 */
	public void setScaleDetector(ScaleGestureDetector scaleDetector) {
		this.scaleDetector = scaleDetector;
	}
}
