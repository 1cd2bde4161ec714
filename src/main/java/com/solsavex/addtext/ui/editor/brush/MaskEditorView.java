/*
 * Bridges touch input and drawing between this view and a MaskSession. Until a session is set, the
 * view draws nothing of its own and refuses touches. Once set, it routes events to the session's
 * tool controller or editor view, and it draws only the session's current tool.
 */
package com.solsavex.addtext.ui.editor.brush;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import unnamed.MaskSession;

public class MaskEditorView extends View {

	private MaskSession maskEditor;
	
	public MaskEditorView(Context context) {
		this(context, null);
	}
	
	public MaskEditorView(Context context, AttributeSet att) {
		this(context, att, 0);
	}
	
	public MaskEditorView(Context context, AttributeSet att, int def) {
		super(context, att, def);
	}
	
	public void setMaskEditor(MaskSession maskEditor) {
		this.maskEditor = maskEditor;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (maskEditor == null)
			return false;
		// The tool controller gets the event first. The editor view gets it only if the controller
		// is missing or returns false. The event is consumed if either one handles it.
		return maskEditor.getToolController() != null && maskEditor.getToolController().dispatch(event) ||
		maskEditor.getEditorView() != null && maskEditor.getEditorView().dispatchTouchEvent(event);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (maskEditor != null && maskEditor.getCurrentTool() != null)
			maskEditor.getCurrentTool().draw(canvas);
	}
}
