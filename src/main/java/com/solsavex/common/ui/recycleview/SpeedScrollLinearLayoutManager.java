/*
 * A linear layout manager whose smooth scrolls run at a fixed pace, given in milliseconds per inch
 * and converted to time per pixel using the screen density.
 */
package com.solsavex.common.ui.recycleview;

import android.content.Context;
import android.graphics.PointF;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;

public class SpeedScrollLinearLayoutManager extends LinearLayoutManager {

	private Context context;
	/**
	 * Larger values make scrolling slower, because the scroller divides this value by the screen
	 * density to get the time for each pixel.
	 */
	private float millisecondsPerInch = 300f;

	public SpeedScrollLinearLayoutManager(Context context) {
		super(context);
		this.context = context;
	}

	public SpeedScrollLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
		super(context, orientation, reverseLayout);
		this.context = context;
	}

	@Override
	public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
		LinearSmoothScroller linearSmoothScroller = new LinearSmoothScroller(context) {
			@Override
			public PointF computeScrollVectorForPosition(int targetPosition) {
				// Direction comes from the layout manager, which knows its orientation and whether
				// the layout is reversed.
				return SpeedScrollLinearLayoutManager.this.computeScrollVectorForPosition(targetPosition);
			}

			@Override
			protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
				// At 480 dpi this gives 300 / 480 = 0.625 ms per pixel, so a 1000-pixel scroll
				// takes about 625 ms.
				return millisecondsPerInch / displayMetrics.densityDpi;
			}
		};
		linearSmoothScroller.setTargetPosition(position);
		startSmoothScroll(linearSmoothScroller);
	}
}
