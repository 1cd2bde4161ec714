/*
 * Lets the user draw, erase, shape and invert the mask of the selected text overlay. Toolbar
 * buttons and sliders are wired to a MaskSession, which holds the mask bitmap, the tools and the
 * undo history. onCreate restores the session and panel flags, onViewCreated finds the views and
 * attaches handlers, and onActivityCreated then calls setupMaskEditor, which needs those views.
 * Each bitmap the session reports is written straight onto the overlay, so edits show live. Done
 * records one editor undo step against the recorder's original, Cancel puts the original image
 * back, and both close through closeAfterSave.
 */
package unnamed;

import android.app.Fragment;
import android.app.FragmentManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import com.solsavex.addtext.R;
import com.solsavex.addtext.ui.editor.EditorActivity;
import com.solsavex.addtext.ui.editor.brush.MaskEditorView;
import com.solsavex.common.ui.BrushPreviewView;
import com.solsavex.common.ui.SettingsSeekBar;

public class MaskEditorFragment extends Fragment {
    /**
     * Restored from the saved-state Bundle when there is one; otherwise setupMaskEditor creates
     * it.
     */
    private MaskSession maskEditor;
    private MaskEditorView maskEditorView;
    private View topBar;
    private View modePanel;
    private View settingsPanels;
    private View applyButton;
    private View maskToggleButton;
    private View brushSettingsPanel;
    private View shapeSettingsPanel;

    /**
     * The text overlay whose image is edited; it is null until setupMaskEditor finds a selected
     * text.
     */
    private TextOverlay maskLayer;
    /**
     * saveMask compares against this recorder's getOriginal(), and Cancel restores from it.
     */
    private HistoryRecorder recorder;
    /**
     * Defaults to false and is set only from saved state. It decides whether the shape mode button
     * is shown at all.
     */
    private boolean shapeModeEnabled;
    /**
     * Taken from saved state; onViewCreated reopens the matching settings panel from these two
     * flags.
     */
    private boolean brushSettingsOpen;
    private boolean shapeSettingsOpen;

    private View eraseButton;
    private View drawButton;
    private View shapeModeButton;

    private BrushPreviewView brushPreview;
    private SeekBar sizeSeekBar;
    private TextView sizeLabel;
    private SeekBar opacitySeekBar;
    private TextView opacityLabel;
    private SeekBar hardnessSeekBar;
    private TextView hardnessLabel;

    private View rectangleButton;
    private View ellipseButton;
    private Button eraseShapeButton;
    private Button drawShapeButton;
    private SettingsSeekBar shapeSizeSeekBar;

    public MaskEditorFragment() {
        brushSettingsOpen = false;
        shapeSettingsOpen = false;
    }

    /**
     * Binds the session to the selected text overlay. It starts recording the overlay, gives the
     * session a working bitmap, attaches the session's listeners, links the session with the mask
     * view, and syncs the controls. It must run after onViewCreated, because it uses getView(),
     * the sliders and applyButton. With no selected text it returns at once and nothing is bound.
     */
    private void setupMaskEditor(EditorActivity activity) {
        TextOverlay layer = activity.getEditorState().getSelectedText();
        if (layer == null) {
            return;
        }

        maskLayer = layer;
        recorder = activity.getProjectManager().startRecording(maskLayer);
        getView().findViewById(R.id.mask_editor_reset_button).setVisibility(View.VISIBLE);
        maskLayer.getState().setEnabled(false);
        activity.getEditorView().setDisableOverlayTouchProcessing(true);
        activity.getEditorView().invalidate();

        // mask editor; one restored in onCreate keeps its history and tool settings
        if (maskEditor == null)
            maskEditor = new MaskSession();
        maskEditor.setActivity(activity);
        // With no mask yet, start from a bitmap sized to the preview; otherwise edit a copy of the
        // overlay's existing image, so the editor's undo step keeps the image as it was.
        if (maskLayer.getOverlayImage() == null) {
            int width = activity.getEditorState().getBackgroundSource().getWidth();
            int height = activity.getEditorState().getBackgroundSource().getHeight();
            maskEditor.setMaskBitmap(MaskSession.createLimitedBitmap(width, height));
        } else {
            // The true flag makes the copy mutable, so the tools can draw into it.
            maskEditor.setMaskBitmap(maskLayer.getOverlayImage().copy(maskLayer.getOverlayImage().getConfig(), true));
        }

        maskEditor.setStateListener(new MaskSession.OnStateChangedListener() {
            @Override
            public void onStateChanged(boolean canUndo, boolean canRedo) {
                // Apply is enabled exactly when the history has a step to undo, since Apply's last
                // resort is an undo.
                setApplyEnabled(canUndo);
            }
        });
        maskEditor.setModeListener(new MaskSession.OnModeChangedListener() {
            @Override
            public void onModeChanged(int mode, boolean userAction) {
                // The session may call back once the fragment is no longer added; refreshing then
                // would touch views of a fragment that is gone.
                if (!MaskEditorFragment.this.isAdded()) return;
                refreshToolState(userAction);
            }
        });
        maskEditor.setBitmapListener(new MaskSession.OnBitmapChangedListener() {
            @Override
            public void onBitmapChanged(Bitmap bitmap) {
                Logger.debug("maskarad", "Got the Mask " + bitmap);

                // Update mask in overlay
                maskLayer.setOverlayImage(bitmap);
                // Redrawing the editor view shows the new mask on the text at once, so Done has
                // nothing left to copy over.
                activity.getEditorView().invalidate();
            }
        });

        // The history is checkpointed once the bitmap and listeners are in place, and again each
        // time the fragment is shown (see onHiddenChanged).
        maskEditor.getHistory().saveCheckpoint();
        // The link runs both ways. The view gets the session, and the session keeps the view,
        // which the reset button reaches through getEditorView() to redraw.
        maskEditorView.setMaskEditor(maskEditor);
        maskEditor.setEditorView(maskEditorView);

        applyButton.setEnabled(maskEditor.getHistory().hasChanges());

        // init brush settings
        sizeSeekBar.setProgress((int) (maskEditor.getBrushTool().getSize() * sizeSeekBar.getMax()));
        opacitySeekBar.setProgress((int) (maskEditor.getBrushTool().getOpacity() * opacitySeekBar.getMax()));
        hardnessSeekBar.setProgress((int) (maskEditor.getBrushTool().getHardness() * hardnessSeekBar.getMax()));

        // init shape settings
        shapeSizeSeekBar.setProgress((int) (maskEditor.getShapeTool().getSoftness() * shapeSizeSeekBar.getMax()));

        // Repeats the enable through the null-checked helper. It then refreshes the tool buttons
        // without changing panel visibility, since userAction is false.
        setApplyEnabled(maskEditor.getHistory().hasChanges());
        refreshToolState(false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the parceled session, which keeps its history and tools, plus the shape-mode
        // and panel flags.
        if (savedInstanceState != null) {
            maskEditor = savedInstanceState.getParcelable("maskEditor");
            shapeModeEnabled = savedInstanceState.getBoolean("enableShapeMode");
            brushSettingsOpen = savedInstanceState.getBoolean("brushSettingsPanelIsOpen");
            shapeSettingsOpen = savedInstanceState.getBoolean("shapeSettingsPanelIsOpen");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("maskEditor", maskEditor);
        outState.putBoolean("enableShapeMode", shapeModeEnabled);
        // A panel counts as open only if both it and the shared settings container are VISIBLE at
        // save time.
        outState.putBoolean("brushSettingsPanelIsOpen", settingsPanels.getVisibility() == View.VISIBLE && brushSettingsPanel.getVisibility() == View.VISIBLE);
        outState.putBoolean("shapeSettingsPanelIsOpen", settingsPanels.getVisibility() == View.VISIBLE && shapeSettingsPanel.getVisibility() == View.VISIBLE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_mask_editor, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Mask view
        maskEditorView = view.findViewById(R.id.mask_editor_view);
        maskEditorView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        // Top bar handler
        topBar = view.findViewById(R.id.mask_editor_top_bar);
        // As with the settings panels below, touches that reach the bar itself are consumed here.
        topBar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        // Left panel handler
        modePanel = view.findViewById(R.id.mask_editor_mode_panel);

        // Settings
        // Specific setting panels handlers
        // (we need to discard incoming touches to prevent drawing on the canvas under the panel)
        settingsPanels = view.findViewById(R.id.mask_editor_settings_panels);
        settingsPanels.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        // Done
        View saveButton = topBar.findViewById(R.id.editor_save_button);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveMask(null);
            }
        });

        // Apply
        applyButton = topBar.findViewById(R.id.mask_editor_apply_button);
        applyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onApplyClicked();
            }
        });

        // Reset
        View resetButton = topBar.findViewById(R.id.mask_editor_reset_button);
        resetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reset clears the session's mask and redraws through the view the session holds.
                maskEditor.clearAll();
                maskEditor.getEditorView().invalidate();
            }
        });

        // Mask toggle (Hold to temporarily reveal)
        maskToggleButton = topBar.findViewById(R.id.mask_editor_toggle_mask_button);
        // On a first creation maskLayer is still null here, because setupMaskEditor runs later
        // from onActivityCreated. The button then starts INVISIBLE, and setupMaskEditor makes it
        // VISIBLE.
        resetButton.setVisibility(maskLayer != null ? View.VISIBLE : View.INVISIBLE);
        maskToggleButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Cancel on multi-touch
                if (event.getPointerCount() > 1) {
                    showMask();
                    return false;
                }
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        // Pressing hides the mask view and turns the overlay's mask mode off;
                        // lifting or a cancel restores both.
                        hideMask();
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        showMask();
                        break;
                }
                // Returning false leaves the event to the button's own touch handling.
                return false;
            }

            private void hideMask() {
                maskEditorView.setVisibility(View.INVISIBLE);
                if (maskLayer != null)
                    maskLayer.setMaskMode(false);
            }

            private void showMask() {
                maskEditorView.setVisibility(View.VISIBLE);
                if (maskLayer != null)
                    maskLayer.setMaskMode(true);
            }
        });

        // Cancel
        View cancelButton = topBar.findViewById(R.id.mask_editor_cancel_button);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeWithoutSaving();
            }
        });

        // Brush settings panels
        brushSettingsPanel = settingsPanels.findViewById(R.id.mask_editor_settings_panel_brush);
        shapeSettingsPanel = settingsPanels.findViewById(R.id.mask_editor_settings_panel_shape);

        // Default settings
        if (brushSettingsOpen || shapeSettingsOpen) {
            settingsPanels.setVisibility(View.VISIBLE);
            brushSettingsPanel.setVisibility(brushSettingsOpen ? View.VISIBLE : View.GONE);
            shapeSettingsPanel.setVisibility(shapeSettingsOpen ? View.VISIBLE : View.GONE);
        }

        // Left modes panel (mode 0 = brush, mode 1 = shape)
        eraseButton = modePanel.findViewById(R.id.mask_editor_brush_select_erase_button);
        eraseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The brush mode is set before setMode so that the mode callback, which reads it,
                // selects the right button.
                maskEditor.getBrushTool().setMode(BrushTool.BrushMode.ERASE);
                maskEditor.setMode(0, true);
            }
        });

        drawButton = modePanel.findViewById(R.id.mask_editor_brush_select_draw_button);
        drawButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                maskEditor.getBrushTool().setMode(BrushTool.BrushMode.DRAW);
                maskEditor.setMode(0, true);
            }
        });

        shapeModeButton = modePanel.findViewById(R.id.mask_editor_selector_shape_mode);
        // With shape mode not enabled the button is GONE, so mode 1 is then reachable only through
        // code.
        shapeModeButton.setVisibility(shapeModeEnabled ? View.VISIBLE : View.GONE);
        shapeModeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                maskEditor.setMode(1, true);
            }
        });

        View invertButton = modePanel.findViewById(R.id.mask_editor_selector_invert_mode);
        invertButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Invert affects the whole mask at once and does not depend on the active tool.
                maskEditor.invert();
            }
        });

        // Brush settings
        brushPreview = view.findViewById(R.id.mask_editor_brush_preview);
        brushPreview.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        sizeSeekBar = view.findViewById(R.id.mask_editor_brush_size_seekbar);
        sizeLabel = view.findViewById(R.id.mask_editor_brush_size_label);
        sizeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Size is stored as a fraction; for example, progress 30 of max 100 gives 0.3.
                maskEditor.getBrushTool().setSize((float) progress / seekBar.getMax());
                maskEditorView.invalidate();
                // The label shows 1 for progress 0. The preview radius is (progress + 1) / 2, so
                // progress 0 gives 0.5 and progress 9 gives 5.0.
                sizeLabel.setText(String.valueOf(progress == 0 ? 1 : progress));
                brushPreview.setRadius((progress + 1) / 2.0f);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // setVisible(true) lasts for the length of a drag and setVisible(false) comes on
                // release. The opacity and hardness sliders use the same pair.
                maskEditor.setVisible(true);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                maskEditor.setVisible(false);
            }
        });

        opacitySeekBar = view.findViewById(R.id.mask_editor_brush_opacity_seekbar);
        opacityLabel = view.findViewById(R.id.mask_editor_brush_opacity_label);
        opacitySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                maskEditor.getBrushTool().setOpacity((float) progress / seekBar.getMax());
                maskEditorView.invalidate();
                opacityLabel.setText(String.valueOf(progress));
                // The preview gets the raw progress, while the tool gets progress / max.
                brushPreview.setOpacity(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                maskEditor.setVisible(true);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                maskEditor.setVisible(false);
            }
        });

        hardnessSeekBar = view.findViewById(R.id.mask_editor_brush_hardness_seekbar);
        hardnessLabel = view.findViewById(R.id.mask_editor_brush_hardness_label);
        hardnessSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                maskEditor.getBrushTool().setHardness((float) progress / seekBar.getMax());
                maskEditorView.invalidate();
                hardnessLabel.setText(String.valueOf(progress));
                // As with opacity, the tool stores a fraction and the label and preview take the
                // raw progress.
                brushPreview.setHardness(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                maskEditor.setVisible(true);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                maskEditor.setVisible(false);
            }
        });

        // Shape settings
        rectangleButton = view.findViewById(R.id.mask_editor_shape_rectangle_button);
        rectangleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each shape button sets the tool, redraws the mask view and updates which of the
                // pair is selected.
                maskEditor.getShapeTool().setShape(ShapeEraseTool.Shape.RECTANGLE);
                maskEditorView.invalidate();
                updateShapeTypeButtons();
            }
        });

        ellipseButton = view.findViewById(R.id.mask_editor_shape_ellipse_button);
        ellipseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                maskEditor.getShapeTool().setShape(ShapeEraseTool.Shape.ELLIPSE);
                maskEditorView.invalidate();
                updateShapeTypeButtons();
            }
        });

        eraseShapeButton = view.findViewById(R.id.mask_editor_shape_erase_button);
        eraseShapeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The erase and draw pair works the same way on the shape tool's mode.
                maskEditor.getShapeTool().setMode(ShapeEraseTool.Mode.ERASE);
                maskEditorView.invalidate();
                updateShapeModeButtons();
            }
        });

        drawShapeButton = view.findViewById(R.id.mask_editor_shape_draw_button);
        drawShapeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                maskEditor.getShapeTool().setMode(ShapeEraseTool.Mode.DRAW);
                maskEditorView.invalidate();
                updateShapeModeButtons();
            }
        });

        shapeSizeSeekBar = view.findViewById(R.id.mask_editor_shape_size_seekbar);
        shapeSizeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Despite the slider's name, its fraction goes to the shape tool's softness; the
                // slider's value text shows the raw progress.
                maskEditor.getShapeTool().setSoftness((float) progress / seekBar.getMax());
                maskEditorView.invalidate();
                shapeSizeSeekBar.setValue(String.valueOf(progress));
            }

            // Unlike the brush sliders, dragging this one leaves the session's visibility as it
            // is.
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        refreshUi();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        EditorActivity activity = (EditorActivity) getActivity();
        // This runs after onViewCreated, so every view field that setupMaskEditor uses is already
        // set. The cast assumes the host is an EditorActivity.
        setupMaskEditor(activity);
    }

    /**
     * Done and Back: the edits are already live on the overlay, so closing keeps them, as one step
     * of the editor's undo. onDone may be null and runs after the fragment has closed.
     */
    public void saveMask(Runnable onDone) {
        // The session edits a copy of the mask, so another image on the text means an edit.
        if (maskLayer.getOverlayImage() != ((TextOverlay) recorder.getOriginal()).getOverlayImage())
            recorder.record(maskLayer);
        // closeAfterSave returns early if the activity is no longer live, but onDone is run either
        // way.
        closeAfterSave();
        if (onDone != null)
            onDone.run();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Each time the fragment is shown again, the history gets a new checkpoint, as it does on
        // opening.
        if (!hidden) {
            // We got visible (was hidden).
            maskEditor.getHistory().saveCheckpoint();
        }
        refreshUi();
    }

    private void updateShapeTypeButtons() {
        rectangleButton.setSelected(maskEditor.getShapeTool().getShape() == ShapeEraseTool.Shape.RECTANGLE);
        ellipseButton.setSelected(maskEditor.getShapeTool().getShape() == ShapeEraseTool.Shape.ELLIPSE);
    }

    private void updateShapeModeButtons() {
        eraseShapeButton.setSelected( maskEditor.getShapeTool().getMode() == ShapeEraseTool.Mode.ERASE);
        drawShapeButton.setSelected( maskEditor.getShapeTool().getMode() == ShapeEraseTool.Mode.DRAW);
    }

    /**
     * userAction is true for taps on mode buttons. Panels switch first, while the buttons still
     * show the old mode, and then the buttons are updated.
     */
    private void refreshToolState(boolean userAction) {
        if (userAction) {
            updateSettingsPanels();
        }
        updateBrushModeButtons();
        onPanelsRefreshed();
    }

    private void updateBrushModeButtons() {
        eraseButton.setSelected(isEraseBrushActive());
        drawButton.setSelected(isDrawBrushActive());
        shapeModeButton.setSelected(isShapeModeActive());
    }

    private boolean isEraseBrushActive() {
        return (maskEditor.getCurrentMode() == 0
                && maskEditor.getBrushTool().getMode() == BrushTool.BrushMode.ERASE);
    }

    private boolean isDrawBrushActive() {
        return (maskEditor.getCurrentMode() == 0
                && maskEditor.getBrushTool().getMode() == BrushTool.BrushMode.DRAW);
    }

    private boolean isShapeModeActive() {
        return maskEditor.getCurrentMode() == 1;
    }

    /**
     * Shows the brush panel in mode 0 and the shape panel otherwise. It runs before
     * updateBrushModeButtons, so a button that is still selected means the same tool was tapped
     * again. Example: with the erase brush active and erase tapped, eraseButton is still selected
     * and onModeReselected runs. Switching from draw to erase finds eraseButton unselected, so it
     * is skipped.
     */
    private void updateSettingsPanels() {
        if (maskEditor.getCurrentMode() == 0) {
            brushSettingsPanel.setVisibility(View.VISIBLE);
            shapeSettingsPanel.setVisibility(View.GONE);
        } else {
            brushSettingsPanel.setVisibility(View.GONE);
            shapeSettingsPanel.setVisibility(View.VISIBLE);
        }

        if (isEraseBrushActive() && eraseButton.isSelected()) {
            onModeReselected();
        }

        if (isDrawBrushActive() && drawButton.isSelected()) {
            onModeReselected();
        }

        if (isShapeModeActive() && shapeModeButton.isSelected()) {
            onModeReselected();
        }
    }

    private void refreshUi() {
    }

    private void onPanelsRefreshed() {
    }

    private void onModeReselected() {
    }

    private void onApplyClicked() {
        // A pending shape selection or brush path is dropped and restoreBase is called.
        // notifyBitmapChanged then sends the bitmap to the overlay. Otherwise the last step is
        // undone.
        if (maskEditor.getCurrentMode() == 1 && maskEditor.getShapeTool().hasSelection()) {
            maskEditor.getShapeTool().clearSelection();
            maskEditor.restoreBase();
            maskEditorView.invalidate();
            maskEditor.notifyBitmapChanged();
        } else if (maskEditor.getBrushTool().hasPath()) {
            maskEditor.getBrushTool().clearPath();
            maskEditor.restoreBase();
            maskEditorView.invalidate();
            maskEditor.notifyBitmapChanged();
        } else {
            // Nothing runs after the undo; the state listener updates the apply button.
            maskEditor.getHistory().undo(new Runnable() {
                @Override
                public void run() {
                }
            });
        }
    }

    /**
     * applyButton is null until onViewCreated has run.
     */
    private void setApplyEnabled(boolean enabled) {
        if (applyButton != null)
            applyButton.setEnabled(enabled);
    }

    private void closeAfterSave() {
        // Nothing happens if the activity is no longer live. Both close paths end here: remove the
        // fragment, pop the back stack and turn the overlay's touch handling back on.
        if (!EditorActivity.isLiveActivity(getActivity()))
            return;

        EditorActivity activity = (EditorActivity) getActivity();
        FragmentManager fm = activity.getFragmentManager();
        fm.beginTransaction().remove(this).commit();
        fm.popBackStack();

        // The text tools end the brush edit only after the fragment has been removed.
        activity.getToolHub().getTextTools().stopBrushEdit();
    }

    /**
     * Cancel: back to the mask as it was on opening; hasUnsavedChanges is passed to the
     * confirmation helper.
     */
    private void closeWithoutSaving() {
        DialogHelper.runWithConfirmation(new Runnable() {
            @Override
            public void run() {
                // The session is reset first, and the overlay's image is set inside the reset
                // callback. That makes the original image the last one assigned before closing.
                maskEditor.resetAndRun(new Runnable() {
                    @Override
                    public void run() {
                        // The text gets back the very image it had (none if it had no mask).
                        maskLayer.setOverlayImage(((TextOverlay) recorder.getOriginal()).getOverlayImage());
                        closeAfterSave();
                    }
                });
            }
        }, maskEditor.getHistory().hasUnsavedChanges(), getActivity());
    }
}
