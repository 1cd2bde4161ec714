/*
 * Runs the on-screen edit panel for one text overlay at a time. startEditing stores the overlay,
 * snapshots it when it already exists, fills the edit field and shows the panel and keyboard.
 * While the panel is open, TextChangeWatcher copies every edit into the overlay. Done goes to
 * commitText, which records the edit or adds the new overlay to history. Cancel goes to confirm,
 * which removes a new overlay or restores the snapshot. Both paths end in closePanel, which clears
 * overlay, isNew and savedState, so the next startEditing begins fresh.
 */
package unnamed;

import com.solsavex.addtext.R;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.text.Editable;
import android.text.Layout;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.solsavex.addtext.ui.editor.ContextMenuAwareEditText;
import com.solsavex.addtext.ui.editor.EditorActivity;

public class ImageTextEditor
{
	ContextMenuAwareEditText editText;
	Button alignButton;
	Button pasteButton;
	View buttonBar;
	View editPanel;
	EditorActivity activity;
	private EditorSession controller;
	private TextOverlay overlay;
	/**
	 * Snapshot of an existing overlay taken when editing starts, and null for new text. Cancel
	 * restores it, commit records against it, and it becomes the undo state when an emptied text
	 * is deleted.
	 */
	private HistoryRecorder savedState;
	/**
	 * True while the edited overlay has not yet been added to the project history.
	 */
	boolean isNew;

	public ImageTextEditor(EditorActivity activity, EditorSession controller) {
		this.activity = activity;
		this.controller = controller;

		bindViews();
	}

	public void bindViews() {
		editPanel = activity.findViewById(R.id.textEditPanel);
		editText = activity.findViewById(R.id.editText);
		editText.setTextContextListener(new ContextMenuAwareEditText.PasteListener() {
			@Override
			public void onPaste() {
				AnalyticsEvents.logTextPaste(true);
			}
		});
		editText.addTextChangedListener(new TextChangeWatcher());
		buttonBar = activity.findViewById(R.id.inner_toolbar);
		buttonBar.findViewById(R.id.cancelButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				confirm("Cancel button");
			}
		});
		alignButton = buttonBar.findViewById(R.id.alignButton);
		alignButton.setOnClickListener(alignClickListener);

		pasteButton = buttonBar.findViewById(R.id.pasteButton);
		pasteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pasteClipboard();
				AnalyticsEvents.logTextPaste(false);
			}
		});
		buttonBar.findViewById(R.id.doneButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				commitText("Done button");
			}
		});
	}

	/**
	 * Each click moves the alignment one step: normal to center, center to opposite, opposite back
	 * to normal, and any other value also to normal. The icon then shows the new alignment. The
	 * edit field's own alignment changes only on API 17 (JELLY_BEAN_MR1) and up. The click does
	 * nothing when no overlay is being edited.
	 */
	private View.OnClickListener alignClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (overlay == null) {
				return;
			}
			int drawableId = R.drawable.ic_format_align_normal_24px_white_24dp;
			switch (overlay.getStyle().getLayoutAlign()) {
				case ALIGN_OPPOSITE:
					overlay.setAlignment(Layout.Alignment.ALIGN_NORMAL);
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
						editText.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_START);
					}
					break;
				case ALIGN_CENTER:
					drawableId = R.drawable.ic_layout_format_align_right_white_24dp;
					overlay.setAlignment(Layout.Alignment.ALIGN_OPPOSITE);
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
						editText.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_END);
					}
					break;
				case ALIGN_NORMAL:
					drawableId = R.drawable.ic_format_align_center_24px_white_24dp;
					overlay.setAlignment(Layout.Alignment.ALIGN_CENTER);
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
						editText.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
					}
					break;
				default:
					overlay.setAlignment(Layout.Alignment.ALIGN_NORMAL);
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
						editText.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_START);
					}
			}
			alignButton.setCompoundDrawablesWithIntrinsicBounds(0, drawableId, 0, 0);
		}
	};

	public void startEditing(TextOverlay overlay, boolean isNew) {
		this.isNew = isNew;
		this.overlay = overlay;
		// A new overlay gets no snapshot, because cancelling it removes it rather than restoring
		// it.
		if (!isNew) {
			// save before edit
			savedState = activity.getProjectManager().startRecording(overlay);
		}
		populate(overlay);
		buttonBar.setVisibility(View.VISIBLE);
		editPanel.setVisibility(View.VISIBLE);

		// The margins are applied on the panel's first layout, when its height is known. The
		// listener then removes itself so that later layouts do not run it again. The editor
		// view's bottom margin is set to the panel's height.
		editPanel.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
			@Override
			public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
				ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) activity.getEditorView().getLayoutParams();
				params.topMargin = activity.getResources().getDimensionPixelSize(R.dimen.canvas_margin_text_edit);
				params.bottomMargin = editPanel.getHeight();
				editPanel.removeOnLayoutChangeListener(this);
			}
		});

		// show keyboard
		DensityUtils.showKeyboard(editText);
	}

	// call this function to close ui
	private void closePanel() {
		// Unlike hidePanel, this also restores the default canvas margins and shows either the
		// overlay tools or the general panels, depending on whether an overlay is selected.
		hidePanel();
		ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) activity.getEditorView().getLayoutParams();
		params.bottomMargin = activity.getResources().getDimensionPixelSize(R.dimen.canvas_margin_bottom);
		params.topMargin = activity.getResources().getDimensionPixelSize(R.dimen.canvas_margin_top);
		if(controller.getState().getSelectedOverlay() != null) {
			controller.getEditorPanel().showOverlayTools();
		} else {
			controller.getEditorPanel().showPanels();
		}
		isNew = false;
		// With overlay null, TextChangeWatcher.applyText ignores any further change to the edit
		// field until the next startEditing.
		overlay = null;
		savedState = null;
	}

	private void hidePanel() {
		DensityUtils.hideKeyboard(editText);
		buttonBar.setVisibility(View.GONE);
		editPanel.setVisibility(View.GONE);

		TextOverlay currentSelectedText=controller.getState().getSelectedText();
		if (currentSelectedText != null) {
			activity.getEditorView().invalidate();
		}

		controller.resetTools();
		// Tools are reset first, and only then is the session told about the current selection,
		// which may be null.
		controller.onOverlaySelected(controller.getState().getSelectedOverlay());
		DensityUtils.hideActivityKeyboard(activity);
	}

	public boolean isPanelVisible() {
		return editPanel.getVisibility() == View.VISIBLE;
	}

	/**
	 * For a new text, the user is asked before the overlay is removed; choosing the negative
	 * button leaves the panel open. For an existing text, the snapshot taken at startEditing is
	 * restored and its history record discarded, with no prompt.
	 */
	public void confirm(final String source) {
		if (isNew) {
			// show "are you sure?"
			new AlertDialog.Builder(activity)
					.setTitle(R.string.text_delete_title)
					.setMessage(R.string.text_delete_message)
					.setPositiveButton(R.string.text_delete_positive, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							controller.getState().removeOverlayAndDeselect(overlay, false);
							AnalyticsEvents.logTextFinishCase(source + " - new text");
							closePanel();
						}
					})
					.setNegativeButton(R.string.package_cancel, null)
					.show();
		} else {
			// restore current text
			if (savedState != null) {
				overlay.copyFrom(savedState.getOriginal());
				// After copyFrom puts the snapshot's contents back, the overlay's transform is
				// pointed at the overlay again. The snapshot is then dropped so it cannot be
				// restored a second time.
				overlay.getTransform().setTarget(overlay);
				activity.getProjectManager().discard(savedState);
				savedState = null;
			}
			AnalyticsEvents.logTextFinishCase(source + " - edit text");
			closePanel();
		}
	}

	public void commitText(String source)
	{
		// When the text is empty, handleEmptyText has already removed the overlay and logged the
		// case, so the history and analytics steps are skipped. onOverlayEdited and closePanel
		// still run in both cases.
		if (!handleEmptyText(source)) {
			if (isNew) {
				// The index is that of the last overlay in the current list, for example 4 when
				// the list holds 5.
				activity.getProjectManager().addOverlayAt(overlay,
						activity.getEditorState().getOverlays().size() - 1);
			} else {
				if (savedState != null) {
					// The edited state is recorded against the snapshot from startEditing; with no
					// snapshot, nothing is recorded.
					savedState.record(overlay);
					savedState = null;
				}
			}
			AnalyticsEvents.logOverlayAction(AnalyticsEvents.OverlayKind.OVERLAY_TYPE_TEXT);
			AnalyticsEvents.logTextInfo(overlay);
			// isNew still holds the session's value here, because closePanel resets it only
			// afterwards.
			AnalyticsEvents.logTextFinishCase(source + (isNew ? " new" : " edit"));
		}
		controller.onOverlayEdited(overlay);
		closePanel();
	}

	/**
	 * @return true if empty text
	 */
	private boolean handleEmptyText(String source) {
		// if edit, text is set to empty, then delete
		// if new, then done automatically deletes the text being edited, as if the text is cancelled
		if (editText.getText().length() == 0) {
			// Only an existing overlay with a snapshot gets a removal history entry; a new overlay
			// was never recorded as added. Its index is read before removeOverlay removes it, and
			// the snapshot (the text before it was emptied) is what undo brings back.
			if (!isNew && savedState != null) {
				activity.getProjectManager().removeOverlayAt(savedState.getOriginal(),
						activity.getEditorState().indexOfOverlay(overlay));
			}
			controller.getState().removeOverlay(overlay);
			AnalyticsEvents.logTextFinishCase(source + " - empty text " + (isNew ? "new" : "edit"));
			return true;
		}
		return false;
	}

	private void pasteClipboard() {
		CharSequence text = SystemUtils.getClipboardText(activity);
		if (text == null) {
			return;
		}
		// Clipboard text is appended after the whole current text, whatever the cursor position.
		// setText then fires TextChangeWatcher, which pushes the result into the overlay.
		text = editText.getText().toString() + text.toString();
		editText.setText(text);
	}

	public void updatePasteVisibility() {
		pasteButton.setVisibility(SystemUtils.hasClipboardText(activity) ? View.VISIBLE : View.GONE);
	}

	private void populate(final TextOverlay overlay) {
		// startEditing sets overlay before calling populate, so this setText already runs
		// TextChangeWatcher and applies the same text back to the overlay.
		editText.setText(overlay.getText());
		editText.setSelection(editText.getText().length());
		updateAlignment(overlay);
	}

	private void updateAlignment(final TextOverlay overlay) {
		// Alignment is offered only for multi-line text. A single-line overlay hides the button
		// and start-aligns the edit field.
		if (!overlay.isMultiLine()) {
			alignButton.setVisibility(View.GONE);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
				editText.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_START);
			}
			return;
		}
		int drawableId = R.drawable.ic_format_align_normal_24px_white_24dp;
		// Unlike the click listener, this only shows the current alignment without changing it;
		// for example, ALIGN_CENTER gives the center icon and a centered edit field.
		switch (overlay.getStyle().getLayoutAlign()) {
			case ALIGN_NORMAL:
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
					editText.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_START);
				}
				break;
			case ALIGN_CENTER:
				drawableId = R.drawable.ic_format_align_center_24px_white_24dp;
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
					editText.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
				}
				break;
			case ALIGN_OPPOSITE:
				drawableId = R.drawable.ic_layout_format_align_right_white_24dp;
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
					editText.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_END);
				}
				break;
			default:
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
					editText.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_START);
				}
		}
		alignButton.setCompoundDrawablesWithIntrinsicBounds(0, drawableId, 0, 0);
		alignButton.setVisibility(View.VISIBLE);
	}

	public void focusText() {
		if (editText != null) {
			editText.requestFocus();
		}
	}

	// watch for text changes
	class TextChangeWatcher implements TextWatcher {
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			applyText(editText.getText().toString());
		}
		private void applyText(String text) {
			if (overlay == null) {
				return;
			}
			if (isNew) {
				// A new overlay is laid out again on every change, using the overlay padding and
				// bottom-tool-height dimensions. An existing overlay only has its text replaced.
				OverlayLayout.layoutTextOverlay(overlay,
						text,
						activity.getResources().getDimensionPixelSize(R.dimen.overlay_padding),
						activity.getResources().getDimensionPixelSize(R.dimen.dialog_bottom_tool_height));
			} else {
				OverlayLayout.setTextOverlayText(overlay, text);
			}
			// This runs after every change because typing can make isMultiLine change, which shows
			// or hides the align button.
			updateAlignment(overlay);
		}
	}
}
