/*
 * Shows a modal list popup whose width fits its widest row and that closes itself after a pick.
 * The Builder collects a context, anchor, adapter and listener. build applies them to a new window
 * and makes it modal, and show also displays it. The window registers itself as the base class's
 * item listener and stores the caller's listener separately. onItemClick forwards each click to
 * that listener and then dismisses the popup.
 */
package com.solsavex.common.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListPopupWindow;

public class WrappingListPopupWindow extends ListPopupWindow implements AdapterView.OnItemClickListener {

	/**
	 * Each setter returns the same builder so calls can chain, and nothing is checked until build
	 * runs.
	 */
	public static class Builder {
		private Context context;
		private View anchorView;
		private ListAdapter adapter;
		private AdapterView.OnItemClickListener itemClickListener;
		private int defStyleRes;

		private Builder(Context context) {
			this.context = context;
		}

		public Builder setAnchorView(View anchorView) {
			this.anchorView = anchorView;
			return this;
		}

		public Builder setAdapter(ListAdapter adapter) {
			this.adapter = adapter;
			return this;
		}

		public Builder setOnItemClickListener(AdapterView.OnItemClickListener itemClickListener) {
			this.itemClickListener = itemClickListener;
			return this;
		}

		public WrappingListPopupWindow build() {
			WrappingListPopupWindow popupWindow;

			// A zero style resource takes the constructor chain that falls back to the theme's
			// list popup style attribute; any other value is passed directly with no attribute
			// set.
			if (defStyleRes == 0)
				popupWindow = new WrappingListPopupWindow(context);
			else
				popupWindow = new WrappingListPopupWindow(context, null, 0, defStyleRes);

			popupWindow.setAnchorView(anchorView);
			popupWindow.setAdapter(adapter);
			popupWindow.setOnItemClickListener(itemClickListener);
			// Modal makes the popup take input focus while it is shown.
			popupWindow.setModal(true);
			return popupWindow;
		}

		public WrappingListPopupWindow show() {
			WrappingListPopupWindow popupWindow = build();
			popupWindow.show();
			return popupWindow;
		}
	}

	public static Builder builder(Context context) {
		return new Builder(context);
	}

	/**
	 * Kept so setAdapter can create its measuring parent with the same context.
	 */
	private Context context;
	private AdapterView.OnItemClickListener itemClickListener;

	public WrappingListPopupWindow(Context context) {
		this(context, null);
	}
	public WrappingListPopupWindow(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.listPopupWindowStyle);
	}
	public WrappingListPopupWindow(Context context, AttributeSet attrs, int defStyleAttr) {
		this(context, attrs, defStyleAttr, 0);
	}
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public WrappingListPopupWindow(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		this.context = context;

		// keeping a reference of the listener so that we can call it manually
		super.setOnItemClickListener(this);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(adapter);
		// The content width becomes the widest row, so the popup wraps its rows.
		this.setContentWidth(measureMaxItemWidth(context, adapter));
	}

	/**
	 * Gets each row view inside a throwaway FrameLayout and keeps the largest measured width. An
	 * empty adapter gives 0, and the adapter must not be null. For example, rows measuring 120,
	 * 200 and 150 px return 200.
	 */
	public static int measureMaxItemWidth(Context context, Adapter adapter) {
		FrameLayout fl = new FrameLayout(context);
		int count = adapter.getCount();
		View itemView = null;
		int maxWidth = 0;
		
		for (int i = 0; i < count; i++) {
			// The previous view goes back in as the convert view, so an adapter that recycles
			// views can reuse one instance for every row.
			itemView = adapter.getView(i, itemView, fl);
			// Zero specs mean unspecified in both directions, so each row reports its natural
			// size.
			itemView.measure(0, 0);
			int width = itemView.getMeasuredWidth();
			if (width > maxWidth)
				maxWidth = width;
		}
		return maxWidth;
	}

	@Override
	public void setOnItemClickListener(AdapterView.OnItemClickListener clickListener) {
		this.itemClickListener = clickListener;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (this.itemClickListener != null)
			this.itemClickListener.onItemClick(parent, view, position, id);
		// The popup dismisses after every click, whether or not a listener was set.
		this.dismiss();
	}
}
