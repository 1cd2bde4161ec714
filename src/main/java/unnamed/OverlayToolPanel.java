/*
 * Drives the tool strip for a selected photo overlay in the editor. The strip is a horizontal list
 * of EditorTool buttons, and each tool that has a layout gets one lazily inflated panel cached in
 * toolViews, with at most one panel visible at a time. Choosing a tool either toggles its panel
 * or, for CROP, pushes a crop fragment. Every control reads the selected photo from the activity's
 * editor state at the moment it fires, so it acts on whichever overlay is current. Styling changes
 * are wrapped in history recordings, and hold-to-nudge buttons drive repeatHandler until they are
 * released.
 */
package unnamed;

import com.solsavex.addtext.R;

import android.annotation.SuppressLint;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.solsavex.addtext.ui.editor.EditorActivity;
import com.solsavex.common.ui.recycleview.SpeedScrollLinearLayoutManager;

import java.util.HashMap;
import java.util.Map;

public class OverlayToolPanel {
    EditorActivity activity;
    View panel;
    ViewGroup panelContainer;
    RecyclerView toolList;

    private ToolListAdapter toolAdapter;

    /**
     * Cache of inflated panels keyed by tool. ensureToolView fills it, so each layout is inflated
     * and wired at most once.
     */
    protected Map<EditorTool, View> toolViews = new HashMap<>();
    /**
     * One nudge step is 1 dp in whole pixels, computed once when the class loads. On a screen
     * where 1 dp is 3 px, each step moves 3 px.
     */
    static final int nudgeStepPx = DensityUtils.dpToPxInt(1);

    public OverlayToolPanel(EditorActivity activity) {
        this.activity = activity;

        panel = activity.findViewById(R.id.overlayToolPanel);
        panelContainer = activity.findViewById(R.id.overlayToolPanelContainer);
        setUpToolList();
    }

    protected void setUpToolList() {
        toolList = panel.findViewById(R.id.overlayToolList);
        toolList.setLayoutManager(new SpeedScrollLinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));

        toolAdapter = new ToolListAdapter();
        // The adapter holds the enum values in declaration order, so a list position maps to an
        // EditorTool and indexOf maps back.
        toolAdapter.addItems(EditorTool.values());
        toolAdapter.setListener(new ListActionListener() {
            @Override
            public void onAction(int position, ListActionType action, Object... params) {
                onToolSelected(position);
            }
        });

        toolList.setAdapter(toolAdapter);
    }

    /**
     * Refreshes the styling controls from the overlay before showing the strip. A null overlay
     * leaves the panel untouched, including its visibility.
     */
    public void showFor(BitmapOverlay bitmapOverlay) {
        if (bitmapOverlay == null) {
            return;
        }

        // bind to data
        onSceneChanged(bitmapOverlay);

        panel.setVisibility(View.VISIBLE);
    }

    public void hide() {
        panel.setVisibility(View.GONE);
    }

    @SuppressLint("HandlerLeak")
    final Handler repeatHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            BitmapOverlay bo = activity.getEditorState().getSelectedPhoto();
            // With no selected photo the message is dropped without reposting, so any repeat chain
            // also ends here.
            if (bo == null) {
                return;
            }

            switch (msg.what) {
                case 0:
                    removeMessages(1);
                    removeMessages(2);
                    removeMessages(3);
                    removeMessages(4);
                    break;

                case 1:
                    bo.getTransform().translateY(-1 * nudgeStepPx);
                    activity.getEditorView().invalidate();
                    sendMessageDelayed(obtainMessage(1), 50);
                    break;

                case 2:
                    bo.getTransform().translateY(1 * nudgeStepPx);
                    activity.getEditorView().invalidate();
                    sendMessageDelayed(obtainMessage(2), 50);
                    break;

                case 3:
                    bo.getTransform().translateX(-1 * nudgeStepPx);
                    activity.getEditorView().invalidate();
                    sendMessageDelayed(obtainMessage(3), 50);
                    break;

                case 4:
                    bo.getTransform().translateX(1 * nudgeStepPx);
                    activity.getEditorView().invalidate();
                    sendMessageDelayed(obtainMessage(4), 50);
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * A tool with a layout is created and bound before it is selected, then toggled, so a second
     * tap on an open tool closes its panel. CROP has no layout and opens its own screen instead.
     * For tools with a layout, analytics is logged only when toggleToolView actually opens the
     * panel.
     */
    void onToolSelected(int position) {
        final EditorTool tool = toolAdapter.getItem(position);

        if (tool.hasLayout()) {
            ensureToolView(tool);
            selectItem(position);
            toggleToolView(tool);
        } else {
            selectItem(position);
            openToolScreen(tool);

            AnalyticsEvents.logSelectBitmapContent(tool.name());
        }
    }

    /**
     * Restores the tool stored on the overlay. Unlike onToolSelected, it only shows the panel and
     * never hides it, and for a tool without a layout it highlights the item without opening the
     * crop screen. getSelectedTool must not return null.
     */
    public void selectToolFor(BitmapOverlay overlay) {
        if (overlay == null) {
            return;
        }

        final EditorTool tool = overlay.getSelectedTool();
        if (tool.hasLayout()) {
            ensureToolView(tool);
            selectItem(toolAdapter.indexOf(tool));
            showToolView(tool);
        } else {
            selectItem(toolAdapter.indexOf(tool));
        }
    }

    /**
     * Besides highlighting and scrolling, writes the chosen tool back onto the selected photo so
     * selectToolFor can restore it later.
     */
    private void selectItem(int position) {
        toolAdapter.selectOnly(position);
        ScrollUtils.scrollToPositionSmoothly(toolList, position);

        BitmapOverlay o = activity.getEditorState().getSelectedPhoto();
        if (o != null) {
            o.setSelectedTool(toolAdapter.getItem(position));
        }
    }

    /**
     * Tapping a tool whose panel is visible hides it and leaves no panel open. Tapping a hidden
     * one first hides all others, keeping at most one panel visible.
     */
    private void toggleToolView(EditorTool tool) {
        View toolView = toolViews.get(tool);
        if (toolView == null) {
            return;
        }

        if (toolView.getVisibility() == View.VISIBLE) {
            toolView.setVisibility(View.GONE);
        } else {
            hideAllToolViews();
            toolView.setVisibility(View.VISIBLE);

            AnalyticsEvents.logSelectBitmapContent(tool.name());
        }
    }

    private void showToolView(EditorTool tool) {
        View toolView = toolViews.get(tool);
        if (toolView == null) {
            return;
        }

        // Unlike toggleToolView, an already visible panel is left as it is.
        if (toolView.getVisibility() != View.VISIBLE) {
            hideAllToolViews();
            toolView.setVisibility(View.VISIBLE);
        }
    }

    private void hideAllToolViews() {
        for (View v : toolViews.values()) {
            v.setVisibility(View.GONE);
        }
    }

    /**
     * Only the first call for a tool inflates and wires its view; the rest runs on every call.
     * setVisible gets true only when the tool is PERSPECTIVE and false otherwise. Handles are then
     * shown and the styling controls refreshed, so a newly opened panel reflects the current
     * overlay.
     */
    private void ensureToolView(EditorTool tool) {
        if (!toolViews.containsKey(tool)) {
            final View view = tool.createView(panelContainer);
            toolViews.put(tool, view);
            onToolViewCreated(tool, view);
        }

        BitmapOverlay o = activity.getEditorState().getSelectedPhoto();

        if (o != null) {
            o.setVisible(tool == EditorTool.PERSPECTIVE);
            o.showHandles();

            onSceneChanged(o);
        }
    }

    /**
     * CROP has no case because it has no layout and never reaches here.
     */
    protected void onToolViewCreated(EditorTool tool, View view) {
        switch (tool) {
            case STYLING:
                setupStylingView(view);
                break;
            case PERSPECTIVE:
                setupPerspectiveView(view);
                break;
            case POSITION:
                setupPositionView(view);
                break;
        }
    }

    private void openToolScreen(EditorTool tool) {
        switch (tool) {
            case CROP:
                openCropFragment();
                break;
        }
    }

    /**
     * Passes true where ToolPanel's background crop passes false, and uses its own tag. The
     * fragment is added over the editor container with a back-stack entry, so Back removes it.
     */
    private void openCropFragment() {
        CropFragment frag = CropFragment.newInstance(true);
        FragmentManager fm = activity.getFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.add(R.id.containerEditorActivity, frag, "tag_cropFragBitmapOverlay");
        ft.addToBackStack(null);
        ft.commit();
    }

    /**
     * Old and new file paths are read on either side of setBitmap, because that call changes the
     * image's path, and both are reported to the project manager. Without a selected photo the
     * bitmap is ignored.
     */
    public void applyBitmap(Bitmap bitmap) {
        BitmapOverlay o = activity.getEditorState().getSelectedPhoto();
        if (o != null) {
            String oldBitmap = o.getImage().getFilePath();
            o.setBitmap(bitmap);
            String newBitmap = o.getImage().getFilePath();
            activity.getProjectManager().onOverlayBitmapChanged(oldBitmap, newBitmap);
            activity.getEditorView().invalidate();
        }
    }

    private void setupPositionView(View container) {
        // The two center buttons differ only in the first boolean passed to setGuideFlag: true
        // here, false below. The editor view is redrawn even when nothing is selected.
        container.findViewById(R.id.positionEdgeHorizontalCenter).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (activity.getEditorState().getSelectedOverlay() != null) {
                    SnapGuides.setGuideFlag(activity.getEditorState().getSelectedOverlay(), true, false);
                }
                activity.getEditorView().invalidate();
            }
        });

        container.findViewById(R.id.positionEdgeVerticalCenter).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (activity.getEditorState().getSelectedOverlay() != null) {
                    SnapGuides.setGuideFlag(activity.getEditorState().getSelectedOverlay(), false, false);
                }
                activity.getEditorView().invalidate();
            }
        });

        // Each tap rotates by -1; the right button below uses +1.
        container.findViewById(R.id.positionRotateLeft).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BitmapOverlay o = activity.getEditorState().getSelectedPhoto();
                if (o != null) {
                    o.getTransform().rotateBy(-1f);
                    activity.getEditorView().invalidate();
                }
            }
        });

        container.findViewById(R.id.positionRotateRight).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BitmapOverlay o = activity.getEditorState().getSelectedPhoto();
                if (o != null) {
                    o.getTransform().rotateBy(1f);
                    activity.getEditorView().invalidate();
                }
            }
        });

        // The two snap buttons differ only in the boolean passed to showGuide: true here, false
        // below.
        container.findViewById(R.id.positionSnapHorizontalCenter).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BitmapOverlay o = activity.getEditorState().getSelectedPhoto();
                if (o != null) {
                    SnapGuides.showGuide(o, true);
                    activity.getEditorView().invalidate();
                }
            }
        });

        container.findViewById(R.id.positionSnapVerticalCenter).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BitmapOverlay o = activity.getEditorState().getSelectedPhoto();
                if (o != null) {
                    SnapGuides.showGuide(o, false);
                    activity.getEditorView().invalidate();
                }
            }
        });

        // The four nudge buttons differ only in the message code, which matches repeatHandler: 2
        // down, 3 left, 1 up, 4 right. Returning true for every event keeps the gesture on this
        // view, so its UP or CANCEL arrives here and stops the repeat.
        container.findViewById(R.id.positionNudgeDown).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only DOWN, UP and CANCEL are handled. DOWN starts the repeat and hides the handles;
                // UP or CANCEL sends code 0 and shows them again.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        repeatHandler.sendEmptyMessage(2);

                        suspendPreview();
                        break;

                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        repeatHandler.sendEmptyMessage(0);

                        resumePreview();
                        break;
                }

                return true;
            }
        });

        container.findViewById(R.id.positionNudgeLeft).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        repeatHandler.sendEmptyMessage(3);

                        suspendPreview();
                        break;

                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        repeatHandler.sendEmptyMessage(0);

                        resumePreview();
                        break;
                }

                return true;
            }
        });

        container.findViewById(R.id.positionNudgeUp).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        repeatHandler.sendEmptyMessage(1);

                        suspendPreview();
                        break;

                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        repeatHandler.sendEmptyMessage(0);

                        resumePreview();
                        break;
                }

                return true;
            }
        });

        container.findViewById(R.id.positionNudgeRight).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        repeatHandler.sendEmptyMessage(4);

                        suspendPreview();
                        break;

                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        repeatHandler.sendEmptyMessage(0);

                        resumePreview();
                        break;
                }

                return true;
            }
        });

        // The POSITION new badge is cleared when this panel is first wired, which happens once per
        // panel instance.
        EditorTooltipHelper.clearNewBadge(activity, EditorTool.POSITION.getKey());
    }

    /**
     * Wires the styling panel: a shadow checkbox that maps to blend mode 2, and an opacity slider
     * whose progress is written straight into the overlay's alpha.
     */
    private void setupStylingView(View container) {
        CheckBox checkBoxShadow = container.findViewById(R.id.stylingShadowCheckBox);
        checkBoxShadow.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                BitmapOverlay o = activity.getEditorState().getSelectedPhoto();

                // Also returns when updateStylingView only mirrors the overlay's own state, so
                // that no empty history step is recorded.
                if (o == null || (o.getBlendMode() == 2) == isChecked) {
                    return;
                }

                // startRecording captures the overlay before the change and record stores it
                // afterwards, so one toggle becomes one history step. Unchecking sets blend mode
                // -1.
                final HistoryRecorder recorder = activity.getProjectManager().startRecording(o);
                o.setBlendMode(isChecked ? 2 : -1);
                recorder.record(o);
            }
        });

        final SeekBar seekBarOpacity = container.findViewById(R.id.stylingOpacitySeekBar);
        final TextView labelOpacity = container.findViewById(R.id.stylingOpacityLabel);

        seekBarOpacity.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            // Set only between the start and the stop of one drag, so the whole drag becomes a
            // single history step rather than one per progress tick.
            private HistoryRecorder recorder;

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                BitmapOverlay o = activity.getEditorState().getSelectedPhoto();
                if (o != null) {
                    o.setAlpha(progress);
                    // The label shows a percentage using integer division. For example, alpha 128
                    // gives 12800 / 255 = 50.
                    labelOpacity.setText(String.valueOf(o.getAlpha() * 100 / 255));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                recorder = activity.getProjectManager().startRecording(activity.getEditorState().getSelectedPhoto());

                // The preview is suspended for the length of the drag and resumed in
                // onStopTrackingTouch, as with the nudge buttons.
                suspendPreview();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Relies on onStartTrackingTouch having set recorder earlier in the same drag.
                recorder.record(activity.getEditorState().getSelectedPhoto());
                recorder = null;

                resumePreview();
            }
        });
    }

    /**
     * Every perspective button first resets the handler's transform. The horizontal button stops
     * there, and the others then adjust one edge from that reset state.
     */
    private void setupPerspectiveView(View container) {
        container.findViewById(R.id.perspectiveHorizontal).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BitmapOverlay o = activity.getEditorState().getSelectedPhoto();
                if (o != null && o.getTransformHandler() != null) {
                    o.getTransformHandler().initTransform();
                }
            }
        });

        container.findViewById(R.id.perspectiveVertical).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BitmapOverlay o = activity.getEditorState().getSelectedPhoto();
                if (o != null && o.getTransformHandler() != null) {
                    o.getTransformHandler().initTransform();
                    o.getTransformHandler().adjustTopEdge();
                }
            }
        });

        container.findViewById(R.id.perspectiveAdjustRight).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BitmapOverlay o = activity.getEditorState().getSelectedPhoto();
                if (o == null) {
                    return;
                }

                // Edge adjustments apply only when the overlay's handler is a PerspectiveHandler.
                // Otherwise the tap does nothing. Each adjustment starts from a reset perspective.
                if (o.getTransformHandler() instanceof PerspectiveHandler) {
                    o.getTransformHandler().initTransform();
                    o.getTransformHandler().adjustRightEdge();
                }
            }
        });

        container.findViewById(R.id.perspectiveAdjustLeft).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BitmapOverlay o = activity.getEditorState().getSelectedPhoto();
                if (o == null) {
                    return;
                }

                if (o.getTransformHandler() instanceof PerspectiveHandler) {
                    o.getTransformHandler().initTransform();
                    o.getTransformHandler().adjustLeftEdge();
                }
            }
        });

        container.findViewById(R.id.perspectiveAdjustDown).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BitmapOverlay o = activity.getEditorState().getSelectedPhoto();
                if (o == null) {
                    return;
                }

                if (o.getTransformHandler() instanceof PerspectiveHandler) {
                    o.getTransformHandler().initTransform();
                    o.getTransformHandler().adjustBottomEdge();
                }
            }
        });
    }

    /**
     * Only the styling panel shows data from the overlay, so a scene change only refreshes that
     * panel.
     */
    public void onSceneChanged(BitmapOverlay overlay) {
        updateStylingView(overlay);
    }

    /**
     * Does nothing until the styling panel has been inflated. The overlay must not be null;
     * showFor and ensureToolView check this before calling.
     */
    private void updateStylingView(BitmapOverlay overlay) {
        View container = toolViews.get(EditorTool.STYLING);
        if (container == null) {
            return;
        }

        CheckBox checkBoxShadow = container.findViewById(R.id.stylingShadowCheckBox);
        checkBoxShadow.setChecked(overlay.getBlendMode() == 2);

        SeekBar seekBarOpacity = container.findViewById(R.id.stylingOpacitySeekBar);
        TextView labelOpacity = container.findViewById(R.id.stylingOpacityLabel);

        seekBarOpacity.setProgress(overlay.getAlpha());
        labelOpacity.setText(String.valueOf(overlay.getAlpha() * 100 / 255));
    }

    /**
     * Disables the selected overlay's state and redraws while a control is held, and resumePreview
     * undoes it. Either call is skipped when the editor view, the selected overlay or its state is
     * missing.
     */
    private void suspendPreview() {
        if (activity.getEditorView() == null || activity.getEditorState().getSelectedOverlay() == null || activity.getEditorState().getSelectedOverlay().getState() == null) {
            return;
        }

        activity.getEditorState().getSelectedOverlay().getState().setEnabled(false);
        activity.getEditorView().invalidate();
    }

    private void resumePreview() {
        if (activity.getEditorView() == null || activity.getEditorState().getSelectedOverlay() == null || activity.getEditorState().getSelectedOverlay().getState() == null) {
            return;
        }

        activity.getEditorState().getSelectedOverlay().getState().setEnabled(true);
        activity.getEditorView().invalidate();
    }
}
