/*
 * Runs the editor's tool strip and the property panels that edit the selected text overlay.
 * initTools fills a horizontal list with every EditorToolType, and a tap goes through
 * onToolClicked. That call inflates and wires a tool's panel once (ensurePanel, then setupPanel),
 * caches it in panelViews and copies the overlay's current style into it through refreshPanel.
 * Panel listeners fetch the selection from the activity's editor state at each event, start a
 * HistoryRecorder before an edit and record after it, and redraw the editor view. Press-and-hold
 * buttons drive repeatHandler, which reposts a step every 50 ms until message 0 arrives. Touch
 * handling on the overlay is switched off for the length of a hold or a seek-bar drag.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.FragmentTransaction;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.text.Layout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.solsavex.addtext.AddTextApplication;
import com.solsavex.addtext.R;
import com.solsavex.addtext.ui.editor.AwesomeTextView;
import com.solsavex.addtext.ui.editor.EditorActivity;
import com.solsavex.common.ui.WrappingListPopupWindow;
import com.solsavex.common.ui.recycleview.SpeedScrollLinearLayoutManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The constructor calls findViewById for fragment_editor_left and text_editor_place_right, so the
 * activity's layout must already be inflated when it runs. Panel views are created later, on the
 * first tap of each tool, and they live in panelViews for the life of the controller.
 */
public class ToolbarController {

    /**
     * Callback used by setupSwatchList. It is called only while an overlay is selected, so the
     * overlay passed in is not null. index is the adapter position, and color is the first
     * argument of the adapter's action.
     */
    interface SwatchPickListener {
        void onSwatchPicked(TextOverlay decoration, int index, Integer color);
    }

    /**
     * Categories offered in the font popup that showFontMenu builds. The ArrayAdapter shows each
     * entry through toString, so the label is the menu text.
     */
    enum FontCategory {
        ADD_CUSTOM_FONTS(R.string.ac_add_your_fonts),
        CUSTOM_FONTS(R.string.text_editor_property_panel_my_fonts),
        EXTRA_FONTS(R.string.dialog_fonts_pro),
        STANDARD_FONTS(R.string.text_editor_property_panel_standard_fonts),
        /**
         * These labels are literal text, not resource lookups, so they stay the same in every
         * locale.
         */
        ARABIC("Arabic"),
        CYRILLIC("Cyrillic"),
        GREEK("Greek"),
        HEBREW("Hebrew"),
        THAI("Thai"),
        ALL(R.string.ac_all_fonts),
        ;

        private String label;

        /**
         * The label is resolved through the application singleton while the enum class is
         * initialised. The first use of FontCategory therefore needs
         * AddTextApplication.getInstance() to return a live instance, and the text is fixed from
         * then on.
         */
        FontCategory(int labelStringId) {
            label = AddTextApplication.getInstance().getString(labelStringId);
        }

        FontCategory(String title) {
            this.label = title;
        }

        /**
         * Returning the label is what makes the simple_list_item_1 rows in showFontMenu show
         * readable names instead of constant names.
         */
        @Override
        public String toString() {
            return label;
        }

    }

    /**
     * The step comes from DensityUtils.dpToPxInt(1.0F) and is applied once per repeat tick. It is
     * computed once when the class is initialised.
     */
    static final int moveStep = DensityUtils.dpToPxInt(1.0F);

    // the panels, key = tool type, value = the panel
    protected Map<EditorToolType, View> panelViews = new HashMap<>();

    // the main view for the tool panels
    View panelRoot;

    // contains the tool panels
    ViewGroup panelContainer;

    // the tool list
    RecyclerView toolList;

    // the tool adapter
    private ToolStripAdapter toolAdapter;

    // a reference to the editor
    EditorActivity activity;

    /**
     * Engine for press-and-hold. Each of messages 1 to 8 applies one moveStep to the selected
     * overlay and reposts the same code after 50 ms, so a held button ticks about 20 times a
     * second. For example, where 1 dp is 3 px, a one-second hold on move left shifts the text
     * about 60 px. The no-argument Handler binds to the looper of the thread that constructs the
     * controller.
     */
    @SuppressLint("HandlerLeak")
    final Handler repeatHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The selection is read again on every tick. If it has gone, the message is dropped
            // without a repost, and that alone ends any running loop. Message 0 also passes
            // through this check.
            TextOverlay overlay = activity.getEditorState().getSelectedText();
            if (overlay == null) return;

            switch (msg.what) {

                // stop repeat
                case 0:
                    // A single stop message removes every repeat code, so any hold button can end
                    // its loop with the same message 0. The tick being handled has already queued
                    // its repost, and that queued repost is what gets removed here.
                    removeMessages(1);
                    removeMessages(2);
                    removeMessages(3);
                    removeMessages(4);
                    removeMessages(5);
                    removeMessages(6);
                    removeMessages(7);
                    removeMessages(8);

                    break;

                // move left
                case 1:
                    // A negative step moves left. invalidate redraws the editor so the move shows
                    // on every tick, not only when the button is released.
                    overlay.getTransform().translateX(-moveStep);
                    activity.getEditorView().invalidate();
                    sendMessageDelayed(obtainMessage(1), 50);
                    break;

                // move right
                case 2:
                    overlay.getTransform().translateX(moveStep);
                    activity.getEditorView().invalidate();
                    sendMessageDelayed(obtainMessage(2), 50);
                    break;

                // move up
                case 3:
                    overlay.getTransform().translateY(-moveStep);
                    activity.getEditorView().invalidate();
                    sendMessageDelayed(obtainMessage(3), 50);
                    break;

                // move down
                case 4:
                    overlay.getTransform().translateY(moveStep);
                    activity.getEditorView().invalidate();
                    sendMessageDelayed(obtainMessage(4), 50);
                    break;

                // shadow offset
                case 5:
                    // Cases 5 and 6 step the shadow offset along X by -moveStep and +moveStep, and
                    // 7 and 8 do the same along Y. The shadow panel's four hold buttons send them.
                    overlay.moveShadowX(-moveStep);
                    sendMessageDelayed(obtainMessage(5), 50);
                    break;

                case 6:
                    overlay.moveShadowX(moveStep);
                    sendMessageDelayed(obtainMessage(6), 50);
                    break;

                case 7:
                    overlay.moveShadowY(-moveStep);
                    sendMessageDelayed(obtainMessage(7), 50);
                    break;

                case 8:
                    overlay.moveShadowY(moveStep);
                    sendMessageDelayed(obtainMessage(8), 50);
                    break;
            }
        }
    };


    /**
     * Only the root, the panel container and the tool strip are set up here. Each tool panel is
     * inflated on its first use.
     */
    public ToolbarController(EditorActivity activity) {
        this.activity = activity;
        panelRoot = activity.findViewById(R.id.fragment_editor_left);
        panelContainer = activity.findViewById(R.id.text_editor_place_right);

        initTools();
    }

    /**
     * Every EditorToolType value is passed to the adapter in declaration order. A tap on any item
     * is routed to onToolClicked with that item's position.
     */
    protected void initTools() {
        toolList = panelRoot.findViewById(R.id.editor_tool_list);
        toolList.setLayoutManager(new SpeedScrollLinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        toolAdapter = new ToolStripAdapter();

        toolAdapter.addItems(EditorToolType.values());
        // The action type and any extra arguments are ignored, so every action on an item counts
        // as a tap on that tool.
        toolAdapter.setListener(new ListActionListener() {
            @Override
            public void onAction(int position, ListActionType action, Object... args) {
                onToolClicked(position);
            }

        });
        toolList.setAdapter(toolAdapter);
    }

    /**
     * A null overlay is ignored and leaves the root as it was. The panels are synced to the
     * overlay before the root is shown, so the previous overlay's values don't flash.
     */
    public void showFor(TextOverlay overlay) {
        if (overlay == null) return;
        syncWithSelection(overlay);
        panelRoot.setVisibility(View.VISIBLE);
    }

    /**
     * This hides the whole toolbar root. Cached panels keep their own visibility and show in the
     * same state the next time the root appears.
     */
    public void hide() {
        panelRoot.setVisibility(View.GONE);
    }

    /**
     * A tool with a layout gets a cached panel that the tap toggles, so tapping the same tool
     * twice hides its panel. A tool without a layout goes to showBrushPanel instead. Both paths
     * store the tool in the overlay's style through selectTool.
     */
    void onToolClicked(int position) {
        EditorToolType tool = toolAdapter.getItem(position);

        // ensurePanel must run before togglePanel, because togglePanel returns at once when
        // panelViews has no entry for the tool.
        if (tool.hasLayout()) {
            ensurePanel(tool);
            selectTool(position);
            togglePanel(tool);
        } else {
            selectTool(position);
            showBrushPanel(tool);
            // Layout-less tools are logged here on every tap. Layout tools are logged in
            // togglePanel, and only when their panel opens.
            AnalyticsEvents.logSelectTextContent(tool.name());
        }
    }

    /**
     * The index is looked up now, but the scroll is posted to the list. It therefore runs after
     * the list's pending layout, when the target position can be reached.
     */
    public void scrollToTool(final EditorToolType tool) {
        final int position = toolAdapter.indexOf(tool);

        toolList.post(new Runnable() {
            @Override
            public void run() {
                ScrollUtils.scrollToPositionSmoothly(toolList, position);
            }
        });
    }

    /**
     * Restores the strip and panel to the tool that selectTool last stored in the overlay's style.
     * Unlike onToolClicked, it shows the panel with showPanel, which never hides a panel that is
     * already visible, and it doesn't open the brush screen for tools without a layout.
     */
    public void syncWithSelection(TextOverlay overlay) {
        if (overlay == null) return;

        // get the tool set on the decoration
        EditorToolType selected = overlay.getStyle().getCurrentTool();

        if (selected.hasLayout()) {
            // create it, if not present
            ensurePanel(selected);

            // select the tool item
            selectTool(toolAdapter.indexOf(selected));

            // show its panel
            showPanel(selected);

        } else {
            // select the tool item
            selectTool(toolAdapter.indexOf(selected));
        }
    }

    /**
     * Marks one strip item, scrolls to it and writes the tool into the selected overlay's style,
     * which is the value syncWithSelection later reads back. With no selection, only the strip
     * changes.
     */
    private void selectTool(int position) {
        toolAdapter.selectOnly(position);
        ScrollUtils.scrollToPositionSmoothly(toolList, position);

        // store the selected tool in the decoration
        TextOverlay overlay = activity.getEditorState().getSelectedText();
        if (overlay != null) {
            overlay.getStyle().setCurrentTool(toolAdapter.getItem(position));
        }
    }

    /**
     * A visible panel is simply hidden. A hidden panel first has every cached panel hidden, so
     * only this one ends up visible, and the pick is logged.
     */
    private void togglePanel(EditorToolType tool) {
        View v = panelViews.get(tool);
        if (v == null) return;

        if (v.getVisibility() == View.VISIBLE) {
            v.setVisibility(View.GONE);

        } else {
            hidePanels();

            v.setVisibility(View.VISIBLE);
            AnalyticsEvents.logSelectTextContent(tool.name());
        }
    }

    /**
     * A panel that is already visible is left as it is and isn't logged. Otherwise the others are
     * hidden first, as in togglePanel.
     */
    private void showPanel(EditorToolType tool) {
        View v = panelViews.get(tool);
        if (v == null) return;

        if (v.getVisibility() != View.VISIBLE) {
            hidePanels();
            v.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Only panels in the cache are hidden. The strip, panelRoot and any brush fragment are left
     * alone.
     */
    private void hidePanels() {
        for (View panel : panelViews.values()) {
            panel.setVisibility(View.GONE);
        }
    }

    /**
     * Inflates and wires a tool's panel on its first call. Later calls reuse the cached view and
     * only copy values into it again. The listeners are already attached when refreshPanel runs,
     * so the setProgress calls made there reach them with fromUser false.
     */
    private void ensurePanel(EditorToolType tool) {
        if (!panelViews.containsKey(tool)) {
            // inflate it
            View panel = tool.inflateInto(panelContainer);

            // cache in panel collection
            panelViews.put(tool, panel);
            // The put must come before setupPanel, because the FORMAT setup reaches showFontsEntry
            // and showFontList, and both look the panel up in panelViews.
            setupPanel(tool, panel);
        }

        // switch to perspective view
        TextOverlay overlay = activity.getEditorState().getSelectedText();

        if (overlay != null) {
            // The flag is true only when the panel being prepared is PERSPECTIVE, so preparing any
            // other panel sets it back to false.
            overlay.setVisible(tool == EditorToolType.PERSPECTIVE);
            overlay.showHandles();
            // This runs on every call, cached or not, so reopening a panel shows the current
            // overlay's values and not the ones from when it was built.
            refreshPanel(tool, overlay);
        }
    }

    /**
     * Called once per tool, right after inflation. A tool with a layout that is missing from this
     * switch keeps a panel with no listeners.
     */
    private void setupPanel(EditorToolType tool, View panelView) {
        switch (tool) {
            case FORMAT:
                setupFormatPanel(panelView);
                break;
            case COLOR:
                setupColorPanel(panelView);
                break;
            case POSITION:
                setupPositionPanel(panelView);
                break;
            case STYLING:
                setupStylingPanel(panelView);
                break;
            case SPACING:
                setupSpacingPanel(panelView);
                break;
            case BEND:
                setupBendPanel(panelView);
                break;
            case PERSPECTIVE:
                setupPerspectivePanel(panelView);
                break;
            case STROKE:
                setupStrokePanel(panelView);
                break;
            case HIGHLIGHT:
                setupHighlightPanel(panelView);
                break;
            case SHADOW:
                setupShadowPanel(panelView);
                break;
            case TEXTURE:
                setupTexturePanel(panelView);
                break;
            case GRADIENT:
                setupGradientPanel(panelView);
                break;
        }
    }

    /**
     * Only BRUSH leads anywhere. Any other tool without a layout is selected in the strip and
     * nothing else opens.
     */
    private void showBrushPanel(EditorToolType tool) {
        switch (tool) {
            case BRUSH:
                openBrushFragment();
                break;
        }
    }

    /**
     * Wires the format panel once. The style buttons and the font list act on the current
     * selection range of formatText, and formatText's selection listener keeps the four toggle
     * buttons in step with the styles under that range.
     */
    private void setupFormatPanel(View view) {
        // edit text
        final AwesomeTextView formatText = view.findViewById(R.id.format_edit_text_view);

        // align
        final ImageButton alignButton = view.findViewById(R.id.tool_format_align_btn);
        // Cycles NORMAL to CENTER to OPPOSITE and back to NORMAL, and shows the icon for the
        // alignment just applied. Alignment is set for the whole overlay, not for a range, and
        // each tap is one history step.
        alignButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TextOverlay overlay = activity.getEditorState().getSelectedText();
                if (overlay == null) return;

                HistoryRecorder recorder = activity.getProjectManager().startRecording(overlay);

                // cycle through align values
                int imageId = R.drawable.ic_editor_tool_text_format_align_left;
                // An alignment outside the three known values falls to default and is reset to
                // NORMAL, with the left icon.
                switch (overlay.getStyle().getLayoutAlign()) {
                    case ALIGN_NORMAL:
                        imageId = R.drawable.ic_editor_tool_text_format_align_mid;
                        overlay.setAlignment(Layout.Alignment.ALIGN_CENTER);
                        break;
                    case ALIGN_CENTER:
                        imageId = R.drawable.ic_editor_tool_text_format_align_right;
                        overlay.setAlignment(Layout.Alignment.ALIGN_OPPOSITE);
                        break;
                    case ALIGN_OPPOSITE:
                        overlay.setAlignment(Layout.Alignment.ALIGN_NORMAL);
                        break;
                    default:
                        overlay.setAlignment(Layout.Alignment.ALIGN_NORMAL);
                        break;
                }
                recorder.record(overlay);
                alignButton.setImageResource(imageId);
            }
        });

        // underline
        final View underlineButton = view.findViewById(R.id.tool_format_underline_btn);
        underlineButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TextOverlay overlay = activity.getEditorState().getSelectedText();
                if (overlay == null) return;

                // This must run before the selection is read below: a bare caret, such as start
                // and end both at 3, becomes the whole text, so the style always covers a real
                // range.
                resetEmptySelection(formatText);

                // The button is flipped first and its new state is what is applied. If the
                // selected range currently shows no underline, one tap underlines it, and the next
                // tap removes it.
                underlineButton.setSelected(!underlineButton.isSelected());

                HistoryRecorder recorder = activity.getProjectManager().startRecording(overlay);
                overlay.setUnderline(underlineButton.isSelected(), formatText.getSelectionStart(), formatText.getSelectionEnd());
                recorder.record(overlay);

                // Only logs whether the range was the whole text. The same order of steps is
                // repeated below for strikethrough, italic and bold.
                logToolUse(overlay, formatText, EditorToolType.FORMAT);
            }
        });

        // strikethrough
        final View strikeButton = view.findViewById(R.id.tool_format_strike_btn);
        strikeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TextOverlay overlay = activity.getEditorState().getSelectedText();
                if (overlay == null) return;

                resetEmptySelection(formatText);

                strikeButton.setSelected(!strikeButton.isSelected());

                HistoryRecorder recorder = activity.getProjectManager().startRecording(overlay);
                overlay.setStrikethrough(strikeButton.isSelected(), formatText.getSelectionStart(), formatText.getSelectionEnd());
                recorder.record(overlay);

                logToolUse(overlay, formatText, EditorToolType.FORMAT);
            }
        });

        // italic
        final View italicButton = view.findViewById(R.id.tool_format_italic_btn);
        italicButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TextOverlay overlay = activity.getEditorState().getSelectedText();
                if (overlay == null) return;

                resetEmptySelection(formatText);

                italicButton.setSelected(!italicButton.isSelected());

                HistoryRecorder recorder = activity.getProjectManager().startRecording(overlay);
                overlay.setItalic(italicButton.isSelected(), formatText.getSelectionStart(), formatText.getSelectionEnd());
                recorder.record(overlay);

                logToolUse(overlay, formatText, EditorToolType.FORMAT);
            }
        });

        // bold
        final View boldButton = view.findViewById(R.id.tool_format_bold_btn);
        boldButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TextOverlay overlay = activity.getEditorState().getSelectedText();
                if (overlay == null) return;

                resetEmptySelection(formatText);

                boldButton.setSelected(!boldButton.isSelected());

                HistoryRecorder recorder = activity.getProjectManager().startRecording(overlay);
                overlay.setBold(boldButton.isSelected(), formatText.getSelectionStart(), formatText.getSelectionEnd());
                recorder.record(overlay);

                logToolUse(overlay, formatText, EditorToolType.FORMAT);
            }
        });

        // the list of fonts
        final RecyclerView fontList = view.findViewById(R.id.font_list_view);

        // The list starts with the standard fonts. showFontList later swaps in other sets on the
        // same adapter.
        final FontAdapter fontAdapter = new FontAdapter(this);

        fontAdapter.addItems(FontUtils.getStandardFonts());

        // The tapped font is applied to the selected range as one history step. The list scrolls
        // to the tapped item even when no overlay is selected.
        fontAdapter.setListener(new ListActionListener() {
            @Override
            public void onAction(int position, ListActionType action, Object... args) {
                TextOverlay overlay = activity.getEditorState().getSelectedText();
                if (overlay != null) {
                    resetEmptySelection(formatText);

                    HistoryRecorder recorder = activity.getProjectManager().startRecording(overlay);
                    overlay.addFontRange((FontDescriptor)fontAdapter.getItem(position), formatText.getSelectionStart(), formatText.getSelectionEnd());
                    recorder.record(overlay);

                    logToolUse(overlay, formatText, EditorToolType.FORMAT);
                }

                ScrollUtils.scrollToPositionSmoothly(fontList, position);
            }
        });

        fontList.setAdapter(fontAdapter);
        fontList.setLayoutManager(new SpeedScrollLinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));

        // With change animations off, rows updated by refresh are redrawn in place rather than
        // cross-faded.
        if (fontList.getItemAnimator() instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) fontList.getItemAnimator()).setSupportsChangeAnimations(false);
        }

        // setup the fonts menu entry point
        setupFontsEntry(view);

        // add fonts button
        View addFontsButton = view.findViewById(R.id.font_list_add_fonts_btn).findViewById(R.id.button_link);

        // This dialog is opened with the same tag that the font menu's first entry uses.
        addFontsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new AddFontsDialogFragment().show(activity.getFragmentManager(), "addFontsDialog_tag");
            }
        });

        // text: selection modified
        formatText.setTextSelectionListener(new AwesomeTextView.TextSelectionListener() {
            // The start and end arguments are ignored, and the view's own selection is read
            // instead. With no overlay selected, the buttons keep their last state.
            @Override
            public void onTextSelectionChanged(int start, int end) {
                TextOverlay overlay = activity.getEditorState().getSelectedText();
                if (overlay != null) {
                    italicButton.setSelected(overlay.getStyle().getItalic().isInRange(formatText.getSelectionStart(), formatText.getSelectionEnd()));
                    boldButton.setSelected(overlay.getStyle().getBold().isInRange(formatText.getSelectionStart(), formatText.getSelectionEnd()));
                    underlineButton.setSelected(overlay.getStyle().getUnderline().isInRange(formatText.getSelectionStart(), formatText.getSelectionEnd()));
                    strikeButton.setSelected(overlay.getStyle().getStrikethrough().isInRange(formatText.getSelectionStart(), formatText.getSelectionEnd()));
                }
            }
        });
    }

    /**
     * Picks between two entry points. When the user is not ad-free, the rate question is
     * unanswered and all fonts are available, a label opens a rate dialog and the fonts panel
     * stays hidden. In every other case the fonts panel is shown at once. The badge check at the
     * end runs either way.
     */
    private void setupFontsEntry(View view) {
        if (!BillingHelper.isAdFree()
                && !FontUtils.isRateAnswered()
                && FontUtils.isAllFontsAvailable()) {

            View entryPoint = view.findViewById(R.id.format_extra_fonts_label);
            entryPoint.setVisibility(View.VISIBLE);
            entryPoint.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new AlertDialog.Builder(activity)
                            .setTitle(R.string.fonts_rate_title)
                            .setMessage(R.string.fonts_rate_message)
                            .setNegativeButton(R.string.com_solsavex_ui_no, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    // No still counts as an answer and reveals the fonts panel,
                                    // just as Yes does.
                                    FontUtils.setRateAnswer(false);

                                    showFontsEntry();

                                    AnalyticsEvents.logRateDialogNo();
                                }
                            })
                            .setPositiveButton(R.string.com_solsavex_ui_yes, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    // The answer is stored before the store is opened, so the
                                    // panel and the stored answer are already set if the store
                                    // launch throws.
                                    FontUtils.setRateAnswer(true);

                                    showFontsEntry();
                                    AnalyticsEvents.logRateDialogYes();

                                    // Only "Yes" leads on to the app's store page, to rate it,
                                    // after the fonts menu has been revealed.
                                    try {
                                        // The market scheme goes to an installed store app. If no
                                        // activity accepts it, the same page is opened over https.
                                        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName())));
                                    } catch (ActivityNotFoundException e) {
                                        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + activity.getPackageName())));
                                    }
                                }
                            })
                            .setOnCancelListener(new DialogInterface.OnCancelListener() {
                                @Override
                                public void onCancel(DialogInterface dialog) {
                                    // Cancelling stores a false answer but, unlike No, doesn't
                                    // reveal the fonts panel during this call.
                                    FontUtils.setRateAnswer(false);
                                    AnalyticsEvents.logRateDialogCancel();
                                }
                            })
                            .show();

                    AnalyticsEvents.logRateDialogShow();
                }
            });

            // The fonts panel stays hidden until the rate dialog gets an answer.
            view.findViewById(R.id.format_extra_fonts_panel).setVisibility(View.GONE);

        } else {
            // fonts menu entry point
            showFontsEntry();
        }

        // new badge
        View badge = view.findViewById(R.id.format_new_badge);
        // The badge needs both all fonts and the stored new-badge flag. Opening the font popup in
        // showFontMenu clears that flag.
        if (FontUtils.isAllFontsAvailable()
                && EditorTooltipHelper.isNewBadgeVisible(this.activity, "badge_new_btn_fonts")) {
            badge.setVisibility(View.VISIBLE);
        } else {
            badge.setVisibility(View.GONE);
        }
    }

    /**
     * Offers a rewarded video that unlocks the extra fonts. With no network, the wifi settings
     * dialog is shown instead. With no ad helper, nothing happens.
     */
    private void showRewardDialog() {
        if (!NetworkUtil.isNetworkAvailable(this.activity)) {
            DialogHelper.showWifiSettingsDialog(this.activity);
            return;
        }

        final RewardedVideoAd rewardAd = this.activity.getAdHelper();

        // The listener is installed before the dialog appears, so a reward earned from this
        // showing reaches refreshExtraFonts.
        if (rewardAd == null) return;

        // listen to the reward events
        rewardAd.setRewardedVideoAdListener(new RewardedVideoAdListener() {

            @Override
            public void onRewardedVideoAdLoaded() {
                Logger.debug("rewardd", "onRewardedVideoAdLoaded");
            }

            @Override
            public void onRewardedVideoAdOpened() {
                Logger.debug("rewardd", "onRewardedVideoAdOpened");
            }

            @Override
            public void onRewardedVideoStarted() {
                Logger.debug("rewardd", "onRewardedVideoStarted");
            }

            @Override
            public void onRewardedVideoAdClosed() {
                Logger.debug("rewardd", "onRewardedVideoAdClosed");

                // An ad is loaded again after each close, so the next offer can find one ready.
                ToolbarController.this.activity.loadAd();
            }

            @Override
            public void onRewarded(RewardItem reward) {
                Logger.debug("rewardd", "onRewarded");

                // show the extra fonts
                refreshExtraFonts();
                // The extra fonts are put into the list before the reward is marked as shown.
                FontUtils.markRewardShown();
                AnalyticsEvents.logRewardedVideoSuccess();
            }

            @Override
            public void onRewardedVideoAdLeftApplication() {
                Logger.debug("rewardd", "onRewardedVideoAdLeftApplication");
            }

            @Override
            public void onRewardedVideoAdFailedToLoad(int i) {
                Logger.debug("rewardd", "onRewardedVideoAdFailedToLoad i=" + i);
                // A failed load still reveals the fonts panel, so the menu stays reachable.
                showFontsEntry();
            }

            @Override
            public void onRewardedVideoCompleted() {
                Logger.debug("rewardd", "onRewardedVideoCompleted()");
            }

        });

        // No does nothing. OK plays the ad only if it has already loaded, and otherwise the dialog
        // just closes.
        new AlertDialog.Builder(this.activity)
                .setTitle(this.activity.getString(R.string.dialog_fonts_pro))
                .setMessage(this.activity.getString(R.string.dialog_free_fonts_message))
                .setNegativeButton(R.string.label_no, null)
                .setPositiveButton(R.string.com_solsavex_ui_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        if (rewardAd.isLoaded()) {
                            rewardAd.show();
                            AnalyticsEvents.logRewardedVideoShow();
                        }
                    }
                })
                .show();

        AnalyticsEvents.logRewardedVideoSuggested();
    }

    /**
     * Shows the extra fonts panel, binds the category popup to it and hides the rate label. The
     * FORMAT panel must already be cached, because it is fetched from panelViews and used without
     * a null check.
     */
    private void showFontsEntry() {
        View format = panelViews.get(EditorToolType.FORMAT);
        View fontsPanel = format.findViewById(R.id.format_extra_fonts_panel);
        fontsPanel.setVisibility(View.VISIBLE);
        // Every call builds a new popup and replaces the panel's click listener, so the menu
        // contents follow the conditions at the time of this call.
        showFontMenu(fontsPanel);
        format.findViewById(R.id.format_extra_fonts_label).setVisibility(View.GONE);
    }

    /**
     * Builds the category list when called, not when the menu opens. The order is add fonts, my
     * fonts, extra fonts when enabled and either ad-free or an ad is ready, standard fonts, then
     * all fonts when available. For example, with no ad ready, not ad-free and all fonts
     * unavailable, the menu is add, my fonts and standard, so id 2 maps to STANDARD_FONTS.
     */
    private void showFontMenu(final View view) {
        List<FontCategory> categories = new ArrayList<>();
        categories.add(FontCategory.ADD_CUSTOM_FONTS);
        categories.add(FontCategory.CUSTOM_FONTS);
        // Ad readiness is read only here. If the ad becomes ready later, the extra entry appears
        // only after showFontMenu runs again.
        if (FontUtils.isExtraFontsEnabled()
                && (BillingHelper.isAdFree()
                || activity.isAdReady()
        )) {
            categories.add(FontCategory.EXTRA_FONTS);
        }
        categories.add(FontCategory.STANDARD_FONTS);
        if (FontUtils.isAllFontsAvailable()) {
            categories.add(FontCategory.ALL);
        }

        ArrayAdapter<FontCategory> adapter = new ArrayAdapter<>(activity,
                android.R.layout.simple_list_item_1, android.R.id.text1,
                categories);

        final WrappingListPopupWindow popup = WrappingListPopupWindow.builder(this.activity)
                .setAnchorView(view)
                .setAdapter(adapter)
                .setOnItemClickListener(
                        new AdapterView.OnItemClickListener() {

                            @Override
                            public void onItemClick(
                                    AdapterView<?> parent, View view, int position, long id) {
                                // ArrayAdapter uses the position as the item id, so id indexes
                                // categories directly.
                                switch (categories.get((int)id)) {

                                    // "Add your own fonts"
                                    case ADD_CUSTOM_FONTS:
                                        new AddFontsDialogFragment().show(activity.getFragmentManager(), "addFontsDialog_tag");
                                        break;

                                    // "My fonts"
                                    case CUSTOM_FONTS:
                                        final List<FontDescriptor> customFonts = FontUtils.getCustomFonts();
                                        showFontList(customFonts, "Abc");
                                        AnalyticsEvents.logUserFontCount(customFonts.size());
                                        AnalyticsEvents.logFontCategoryCustom();
                                        break;

                                    // "Extra fonts"
                                    case EXTRA_FONTS:
                                        // Unlocked or ad-free users get the list straight away,
                                        // and an empty list leaves the current list unchanged.
                                        // Everyone else is offered the rewarded video.
                                        if (FontUtils.isExtraFontsUnlocked()
                                                || BillingHelper.isAdFree()
                                                ) {
                                            final List<FontDescriptor> extra = FontUtils.getExtraFonts();
                                            if (!extra.isEmpty()) {
                                                showFontList(extra, "Abc");
                                                AnalyticsEvents.logFontCategoryExtra();
                                            }
                                        } else {
                                            showRewardDialog();
                                        }
                                        break;

                                    // "Standard fonts"
                                    case STANDARD_FONTS:
                                        final List<FontDescriptor> standardFonts = FontUtils.getStandardFonts();
                                        showFontList(standardFonts, "Abc");
                                        AnalyticsEvents.logFontCategoryStandard();
                                        break;

                                    case ALL:
                                        {
                                            // The network check comes first. Offline, neither the
                                            // complete dialog nor the list change happens.
                                            if (NetworkUtil.isNetworkAvailable(AddTextApplication.getInstance())) {
                                                // Called before the list switch, so the one-time
                                                // notice appears over the newly filled list.
                                                showFontsCompleteDialog();

                                                final List<FontDescriptor> allFonts = FontUtils.getAllFonts();
                                                showFontList(allFonts, "Abc");
                                                AnalyticsEvents.logFontCategoryAll();
                                            } else {
                                                DialogHelper.showWifiSettingsDialog(activity);
                                            }
                                            break;
                                        }
                                }
                            }
                        })
                .build();

        // The anchor's selected state mirrors the popup: set on open, cleared on dismiss.
        popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                view.setSelected(false);
            }
        });
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                view.setSelected(true);
                popup.show();

                // clear "new" badge, if any
                EditorTooltipHelper.clearNewBadge(activity, "badge_new_btn_fonts");
            }
        });
        popup.setVerticalOffset(0);


    }

    /**
     * The dialog appears only when all fonts are unlocked and the shown flag is not yet set.
     */
    private void showFontsCompleteDialog() {
        if (FontUtils.hasAllFontsUnlocked()
                && !FontUtils.isAllFontsDialogShown()) {
            new AlertDialog.Builder(activity)
                    .setTitle("We still love you")
                    .setMessage("We have added all the fonts for you. Enjoy!")
                    .setPositiveButton(R.string.com_solsavex_ui_ok, null)
                    .show();

            // The flag is stored as soon as show() returns, not when OK is tapped.
            FontUtils.setAllFontsDialogShown();

            AnalyticsEvents.logRateDialogNoSelectAll();
        }
    }

    /**
     * An empty list swaps the font list out for the add-fonts button. A non-empty list replaces
     * the adapter's items and uses preview as the fallback text. The FORMAT panel must be cached,
     * and its list must hold the FontAdapter set in setupFormatPanel.
     */
    public void showFontList(final List<FontDescriptor> fonts, String preview) {
        View format = panelViews.get(EditorToolType.FORMAT);
        View fontsPanel = format.findViewById(R.id.font_list_add_fonts_btn);
        RecyclerView fontsList = format.findViewById(R.id.font_list_view);

        if (StringUtils.isEmpty(fonts)) {
            fontsPanel.setVisibility(View.VISIBLE);
            fontsList.setVisibility(View.GONE);
        } else {
            fontsPanel.setVisibility(View.GONE);
            fontsList.setVisibility(View.VISIBLE);
            FontAdapter adapter = (FontAdapter) fontsList.getAdapter();
            // The fallback text is set before the items so that the refresh below draws rows with
            // it.
            adapter.setFallbackFont(preview);
            adapter.setItems(fonts);

            adapter.refresh();
        }
    }

    /**
     * With no custom fonts, nothing changes, and the list keeps what it showed before.
     */
    public void refreshCustomFonts() {
        List<FontDescriptor> customFonts = FontUtils.getCustomFonts();

        // only if there are any fonts
        if (!StringUtils.isEmpty(customFonts)
                ) {
            // The list is filled before the panel is revealed, so the panel opens already showing
            // these fonts.
            showFontList(customFonts, "Abc");
            showFontsEntry();
        }
    }

    /**
     * Same path as refreshCustomFonts. The reward callback in showRewardDialog calls this after a
     * video is watched.
     */
    public void refreshExtraFonts() {
        List<FontDescriptor> extraFonts = FontUtils.getExtraFonts();

        // only if there are any fonts
        if (!StringUtils.isEmpty(extraFonts)
                ) {
            showFontList(extraFonts, "Abc");
            showFontsEntry();
        }
    }

    /**
     * Hides the tool panels, adds the mask editor fragment and then disables the overlay through
     * startBrushEdit. stopBrushEdit undoes that last step and has to be called when the brush
     * screen ends.
     */
    private void openBrushFragment() {
        hidePanels();

        MaskEditorFragment f = new MaskEditorFragment();
        FragmentTransaction ft = activity.getFragmentManager()
                .beginTransaction();
        ft.add(R.id.fragment_editor_brush, f, "tag_textBrushFragment");
        // Putting the transaction on the back stack lets Back remove the fragment.
        ft.addToBackStack(null);
        ft.commit();

        startBrushEdit();
    }

    /**
     * Counterpart of startBrushEdit. It enables the selected overlay's state and lets the editor
     * view process overlay touches again. With no selection, only the view flag changes.
     */
    public void stopBrushEdit() {
        TextOverlay overlay = activity.getEditorState().getSelectedText();
        if (overlay != null) {
            overlay.getState().setEnabled(true);
        }
        activity.getEditorView().setDisableOverlayTouchProcessing(false);
        activity.getEditorView().invalidate();
    }

    /**
     * Clears the brush badge, disables the selected overlay's state and turns off overlay touch
     * processing in the editor view, so strokes go to the brush and not to the text.
     */
    public void startBrushEdit() {
        EditorTooltipHelper.clearNewBadge(activity, EditorToolType.BRUSH.getPrefKey());

        TextOverlay overlay = activity.getEditorState().getSelectedText();
        if (overlay != null) {
            overlay.getState().setEnabled(false);
        }
        activity.getEditorView().setDisableOverlayTouchProcessing(true);
        activity.getEditorView().invalidate();
    }

    private void setupColorPanel(View view) {
        final AwesomeTextView colorText = view.findViewById(R.id.editor_tool_color_edit_text_view);
        EditorTooltipHelper.showSelectionRangeTooltip(activity, colorText, EditorToolType.COLOR.toString());

        // Index -1 goes to the adapter as its first selection, so no color is marked until refresh
        // code marks one.
        setupSwatchList(view, R.id.editor_tool_color_list, R.array.color_palette, false, -1, new SwatchPickListener() {
            @Override
            public void onSwatchPicked(TextOverlay overlay, int index, Integer color) {
                resetEmptySelection(colorText);

                HistoryRecorder recorder = activity.getProjectManager().startRecording(overlay);

                // a plain color replaces the gradient and the texture
                if (overlay.getStyle().hasGradient()) {
                    overlay.toggleGradient();
                }
                if (overlay.getStyle().hasTexture()) {
                    overlay.toggleTexture();
                }

                // The gradient and texture toggles flip state, so each one is called only when its
                // feature is on. That leaves both off before the fill color is added, and all
                // three changes fall into one history step.
                overlay.addFillColor(color, colorText.getSelectionStart(), colorText.getSelectionEnd());
                recorder.record(overlay);

                logToolUse(overlay, colorText, EditorToolType.COLOR);
            }
        });
    }

    /**
     * Highlight panel: None clears the highlight in the selected range, and a swatch adds one.
     * Both act on the whole text when the selection is a bare caret.
     */
    private void setupHighlightPanel(View view) {
        final AwesomeTextView highlightText = view.findViewById(R.id.editor_tool_highlight_edit_text_view);
        EditorTooltipHelper.showSelectionRangeTooltip(activity, highlightText, EditorToolType.HIGHLIGHT.toString());

        View noneButton = view.findViewById(R.id.editor_tool_highlight_none_btn);
        noneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TextOverlay overlay = activity.getEditorState().getSelectedText();
                if (overlay != null) {
                    resetEmptySelection(highlightText);

                    HistoryRecorder recorder = activity.getProjectManager().startRecording(overlay);

                    // The highlight is removed only inside the range, so highlights elsewhere in
                    // the text stay.
                    overlay.removeHighlight(highlightText.getSelectionStart(), highlightText.getSelectionEnd());
                    recorder.record(overlay);

                    logToolUse(overlay, highlightText, EditorToolType.HIGHLIGHT);
                }
            }
        });

        setupSwatchList(view, R.id.editor_tool_color_list, R.array.color_palette, false, -1, new SwatchPickListener() {
            @Override
            public void onSwatchPicked(TextOverlay overlay, int index, Integer color) {
                resetEmptySelection(highlightText);

                HistoryRecorder recorder = activity.getProjectManager().startRecording(overlay);
                overlay.addHighlight(color, highlightText.getSelectionStart(), highlightText.getSelectionEnd());
                recorder.record(overlay);

                logToolUse(overlay, highlightText, EditorToolType.HIGHLIGHT);
            }
        });

        // The badge is cleared when the panel is first built, not when a highlight is applied.
        EditorTooltipHelper.clearNewBadge(this.activity, EditorToolType.HIGHLIGHT.getPrefKey());
    }

    /**
     * Position panel. Flips go through the editor state, and the other buttons act on the selected
     * overlay and redraw the view.
     */
    private void setupPositionPanel(View view) {
        view.findViewById(R.id.text_overlay_flip_horizontally_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flip is applied through the editor state rather than to the overlay
                // directly.
                activity.getEditorState().flipHorizontally();
                activity.getEditorView().invalidate();
            }
        });

        view.findViewById(R.id.text_overlay_flip_vertically_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.getEditorState().flipVertically();
                activity.getEditorView().invalidate();
            }
        });

        view.findViewById(R.id.editor_tool_position_vertical_up_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TextOverlay overlay = activity.getEditorState().getSelectedText();
                if (overlay != null) {
                    // translateY receives -1 for up and 1 for down.
                    overlay.getTransform().translateY(-1.0F);
                    activity.getEditorView().invalidate();
                }
            }
        });

        // position - vertical down button
        view.findViewById(R.id.editor_tool_position_vertical_down_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TextOverlay overlay = activity.getEditorState().getSelectedText();
                if (overlay != null) {
                    // A single tap moves one unit. The hold buttons further down move by moveStep
                    // repeatedly.
                    overlay.getTransform().translateY(1.0F);
                    activity.getEditorView().invalidate();
                }
            }
        });

        // position - vertical center
        view.findViewById(R.id.editor_tool_position_vertical_center).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TextOverlay overlay = activity.getEditorState().getSelectedText();
                if (overlay != null) {
                    // true marks the vertical center and false marks the horizontal center, as the
                    // button below shows.
                    SnapGuides.showGuide(overlay, true);
                    activity.getEditorView().invalidate();
                }
            }
        });

        // position - horizontal center
        view.findViewById(R.id.editor_tool_position_horizontal_center).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TextOverlay overlay = activity.getEditorState().getSelectedText();
                if (overlay != null) {
                    SnapGuides.showGuide(overlay, false);
                    activity.getEditorView().invalidate();
                }
            }
        });

        // move decoration left - the touch listener repeats the move while pressed
        view.findViewById(R.id.edit_text_move_left_btn).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // The first step happens at once, on the press. After that, the handler
                        // ticks every 50 ms until UP or CANCEL sends 0.
                        repeatHandler.sendEmptyMessage(1);
                        // Overlay touch handling stays off while the button is held. The matching
                        // ACTION_UP or ACTION_CANCEL turns it back on.
                        disableOverlayTouch();
                        break;

                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        // Stop is sent before touch is turned back on, so no tick moves the
                        // overlay after its touch handling resumes.
                        repeatHandler.sendEmptyMessage(0);
                        enableOverlayTouch();
                        break;
                }

                // Returning true consumes ACTION_DOWN, which is what makes the view deliver the
                // matching ACTION_UP or ACTION_CANCEL here. Without either, message 0 would never be
                // sent and the repeat would run on. Only DOWN, UP and CANCEL are handled.
                return true;
            }
        });

        // move decoration up
        view.findViewById(R.id.edit_text_move_up_btn).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Same hold pattern as move left, with code 3 for up. Move right uses 2
                        // and move down uses 4 below.
                        repeatHandler.sendEmptyMessage(3);
                        disableOverlayTouch();
                        break;

                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        repeatHandler.sendEmptyMessage(0);
                        enableOverlayTouch();
                        break;
                }

                return true;
            }
        });

        // move decoration right
        view.findViewById(R.id.edit_text_move_right_btn).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        repeatHandler.sendEmptyMessage(2);
                        disableOverlayTouch();
                        break;

                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        repeatHandler.sendEmptyMessage(0);
                        enableOverlayTouch();
                        break;
                }

                return true;
            }
        });

        // move decoration down
        view.findViewById(R.id.edit_text_move_down_btn).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        repeatHandler.sendEmptyMessage(4);
                        disableOverlayTouch();
                        break;

                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        repeatHandler.sendEmptyMessage(0);
                        enableOverlayTouch();
                        break;
                }

                return true;
            }
        });

        // new badge
        EditorTooltipHelper.clearNewBadge(this.activity, EditorToolType.POSITION.getPrefKey());
    }

    /**
     * Styling panel: a checkbox for the blend mode and a seek bar for alpha.
     */
    private void setupStylingPanel(View view) {
        // bold
        final CheckBox boldCheckBox = view.findViewById(R.id.editor_tool_styling_bold_check_box);
        // A real tap changes the blend mode as one history step. The equality check keeps the
        // programmatic setChecked in refreshStylingPanel from adding an empty step.
        boldCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(
                    CompoundButton buttonView, boolean isChecked) {
                TextOverlay overlay = activity.getEditorState().getSelectedText();
                // refreshStylingPanel sets the box to the overlay's own value; that is no change
                // and records no step.
                if (overlay != null && (overlay.getBlendMode() == 2) != isChecked) {
                    HistoryRecorder recorder = activity.getProjectManager().startRecording(overlay);
                    // Checking sets blend mode 2 (overlay) and unchecking sets -1 (normal).
                    // refreshStylingPanel treats exactly 2 as checked, so these two values must
                    // change together.
                    overlay.setBlendMode(isChecked ? 2 : -1);
                    recorder.record(overlay);
                }
            }
        });

        // transparency
        final SeekBar transparencySeek = view.findViewById(R.id.editor_tool_styling_transaparency_seek);
        final TextView transparencyValue = view.findViewById(R.id.editor_tool_styling_transaparency_value);
        // fromUser isn't checked here, so the setProgress in refreshStylingPanel also calls
        // setAlpha, with the overlay's own value.
        transparencySeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            private HistoryRecorder recorder;

            @Override
            public void onProgressChanged(SeekBar seekBar, int p, boolean fromUser) {
                TextOverlay overlay = activity.getEditorState().getSelectedText();
                if (overlay != null) {
                    // The label is a percentage by integer division. For example, progress 128
                    // gives 128*100/255 = 50.
                    overlay.setAlpha(p);

                    // 255 -> 100%
                    transparencyValue.setText(String.valueOf(overlay.getAlpha() * 100 / 255));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                TextOverlay overlay = activity.getEditorState().getSelectedText();
                // The recorder opens at drag start and closes at drag end, so a whole drag is one
                // history step however many progress events it makes.
                recorder = activity.getProjectManager().startRecording(overlay);

                disableOverlayTouch();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The selection is fetched again at the end of the drag and isn't compared with
                // the one at the start.
                recorder.record(activity.getEditorState().getSelectedText());

                enableOverlayTouch();
            }
        });
    }

    /**
     * Spacing panel. Seek positions are offset so that a position of zero means the lowest
     * spacing.
     */
    private void setupSpacingPanel(View view) {
        // letter spacing
        final TextView letterValue = view.findViewById(R.id.editor_tool_spacing_letter_value);
        final SeekBar letterSeek = view.findViewById(R.id.editor_tool_spacing_letter_seek);
        letterSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            private HistoryRecorder recorder;

            @Override
            public void onProgressChanged(SeekBar seekBar, int p, boolean fromUser) {
                TextOverlay overlay = activity.getEditorState().getSelectedText();
                if (overlay != null) {
                    // Letter spacing is progress minus 30. Progress 0 gives -30, progress 30 gives
                    // 0, and refreshSpacingPanel adds 30 back.
                    overlay.setLetterSpacing(p - 30);
                    // The label is read back from the style, so it shows what the overlay actually
                    // stored rather than p - 30.
                    letterValue.setText(String.valueOf(overlay.getStyle().getLetterSpace()));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                TextOverlay overlay = activity.getEditorState().getSelectedText();
                recorder = activity.getProjectManager().startRecording(overlay);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                recorder.record(activity.getEditorState().getSelectedText());
            }
        });

        // line spacing
        final TextView lineValue = view.findViewById(R.id.editor_tool_spacing_line_value);
        final SeekBar lineSeek = view.findViewById(R.id.editor_tool_spacing_line_seek);
        lineSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            private HistoryRecorder recorder;

            @Override
            public void onProgressChanged(SeekBar seekBar, int p, boolean fromUser) {
                TextOverlay overlay = activity.getEditorState().getSelectedText();
                if (overlay != null) {
                    // Line spacing is progress minus 50. Progress 50 gives 0, and progress 20
                    // gives -30.
                    overlay.setLineSpacing(p - 50);
                    lineValue.setText(String.valueOf(overlay.getStyle().getLineSpace()));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                TextOverlay overlay = activity.getEditorState().getSelectedText();
                recorder = activity.getProjectManager().startRecording(overlay);

                disableOverlayTouch();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                recorder.record(activity.getEditorState().getSelectedText());

                enableOverlayTouch();
            }
        });

        // reset spacing
        view.findViewById(R.id.editor_tool_spacing_reset).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // These are the zero points of both bars. setProgress triggers onProgressChanged,
                // which doesn't check fromUser, so the overlay returns to zero spacing. No
                // tracking callbacks run for it.
                letterSeek.setProgress(30);
                lineSeek.setProgress(50);
            }
        });
    }

    /**
     * Bend panel. Progress 50 is straight, lower values bend one way and higher values the other.
     */
    private void setupBendPanel(View view) {
        final SeekBar bendSeek = view.findViewById(R.id.editor_tool_bend_seek);
        final TextView bendValue = view.findViewById(R.id.editor_tool_bend_value);
        bendSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            private HistoryRecorder recorder;

            @Override
            public void onProgressChanged(SeekBar seekBar, int p, boolean fromUser) {
                TextOverlay overlay = activity.getEditorState().getSelectedText();
                if (overlay != null) {
                    // fromUser isn't checked here, so the buttons and reset below, which only move
                    // the bar, reach the overlay through this path.
                    overlay.setBendProgress(p);

                    // Shown relative to 50, with an explicit plus sign. Progress 62 shows +12, 50
                    // shows 0 and 40 shows -10.
                    int bv = overlay.getStyle().getBendProgress() - 50;
                    bendValue.setText(bv > 0 ? "+" + bv : String.valueOf(bv));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                TextOverlay overlay = activity.getEditorState().getSelectedText();
                recorder = activity.getProjectManager().startRecording(overlay);

                disableOverlayTouch();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                recorder.record(activity.getEditorState().getSelectedText());

                enableOverlayTouch();
            }
        });

        // left
        view.findViewById(R.id.editor_tool_bend_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // One step per tap, through onProgressChanged. There are no tracking callbacks, so
                // no history recorder wraps it.
                bendSeek.incrementProgressBy(-1);
            }
        });

        // right
        view.findViewById(R.id.editor_tool_bend_right).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bendSeek.incrementProgressBy(1);
            }
        });

        // reset
        view.findViewById(R.id.editor_tool_bend_reset).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // At 50 nothing would change, so no empty history step is recorded.
                if (bendSeek.getProgress() == 50) return;

                // Unlike the arrow buttons, reset wraps its setProgress in its own history step.
                HistoryRecorder recorder = activity.getProjectManager().startRecording(activity.getEditorState().getSelectedText());
                bendSeek.setProgress(50);
                recorder.record(activity.getEditorState().getSelectedText());
            }
        });
    }

    /**
     * Perspective panel. Reset restores the base transform, and each preset first calls that same
     * reset and then adjusts one edge.
     */
    private void setupPerspectivePanel(View view) {
        // reset
        view.findViewById(R.id.editor_tool_perspective_reset_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TextOverlay overlay = activity.getEditorState().getSelectedText();
                // Reset and vertical need the corner handler. The horizontal and bottom presets
                // need it to be the active gesture state.
                if (overlay != null && overlay.getTransformHandler() != null) {
                    HistoryRecorder recorder = activity.getProjectManager().startRecording(overlay);
                    overlay.getTransformHandler().initTransform();
                    recorder.record(overlay);
                }
            }
        });

        // vertical
        view.findViewById(R.id.editor_tool_perspective_vertical_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TextOverlay overlay = activity.getEditorState().getSelectedText();
                if (overlay != null && overlay.getTransformHandler() != null) {
                    HistoryRecorder recorder = activity.getProjectManager().startRecording(overlay);
                    // initTransform is the same call the reset button makes, so each preset starts
                    // from the reset shape rather than adding to the current distortion.
                    overlay.getTransformHandler().initTransform();
                    overlay.getTransformHandler().adjustTopEdge();
                    recorder.record(overlay);
                }
            }
        });

        // left
        view.findViewById(R.id.editor_tool_perspective_horizontal_left_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TextOverlay overlay = activity.getEditorState().getSelectedText();
                if (overlay != null && overlay.getState() instanceof PerspectiveHandler) {
                    HistoryRecorder recorder = activity.getProjectManager().startRecording(overlay);
                    // These presets require the overlay's state to be a PerspectiveHandler.
                    // Otherwise the tap does nothing.
                    overlay.getTransformHandler().initTransform();
                    ((PerspectiveHandler)overlay.getState()).adjustLeftEdge();
                    recorder.record(overlay);
                }
            }
        });

        // right
        view.findViewById(R.id.editor_tool_perspective_horizontal_right_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TextOverlay overlay = activity.getEditorState().getSelectedText();
                if (overlay != null && overlay.getState() instanceof PerspectiveHandler) {
                    HistoryRecorder recorder = activity.getProjectManager().startRecording(overlay);
                    overlay.getTransformHandler().initTransform();
                    ((PerspectiveHandler)overlay.getState()).adjustRightEdge();
                    recorder.record(overlay);
                }
            }
        });

        // bottom
        view.findViewById(R.id.editor_tool_perspective_vertical_bottom_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TextOverlay overlay = activity.getEditorState().getSelectedText();
                if (overlay != null && overlay.getState() instanceof PerspectiveHandler) {
                    HistoryRecorder recorder = activity.getProjectManager().startRecording(overlay);
                    overlay.getTransformHandler().initTransform();
                    ((PerspectiveHandler)overlay.getState()).adjustBottomEdge();
                    recorder.record(overlay);
                }
            }
        });
    }

    /**
     * Stroke panel: None removes the stroke in the selected range, a swatch adds a colored stroke
     * there, and a seek bar sets the width.
     */
    private void setupStrokePanel(View view) {
        final AwesomeTextView strokeText = view.findViewById(R.id.editor_tool_stroke_edit_text_view);
        EditorTooltipHelper.showSelectionRangeTooltip(activity, strokeText, EditorToolType.STROKE.toString());

        // none
        View noneButton = view.findViewById(R.id.editor_tool_stroke_none_btn);
        noneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TextOverlay overlay = activity.getEditorState().getSelectedText();
                if (overlay != null) {
                    resetEmptySelection(strokeText);

                    HistoryRecorder recorder = activity.getProjectManager().startRecording(overlay);
                    overlay.removeStroke(strokeText.getSelectionStart(), strokeText.getSelectionEnd());
                    recorder.record(overlay);

                    logToolUse(overlay, strokeText, EditorToolType.STROKE);
                }
            }
        });

        // colors
        setupSwatchList(view, R.id.editor_tool_color_list, R.array.color_palette, false, -1, new SwatchPickListener() {
            @Override
            public void onSwatchPicked(TextOverlay overlay, int index, Integer color) {
                resetEmptySelection(strokeText);

                HistoryRecorder recorder = activity.getProjectManager().startRecording(overlay);
                overlay.addStroke(color, strokeText.getSelectionStart(), strokeText.getSelectionEnd());
                recorder.record(overlay);

                logToolUse(overlay, strokeText, EditorToolType.STROKE);
            }
        });

        // thickness
        final SeekBar strokeSeek = view.findViewById(R.id.editor_tool_stroke_width_seek);
        final TextView strokeWidthText = view.findViewById(R.id.editor_tool_stroke_width_value);
        // Width changes only from user drags. The setProgress in refreshStrokePanel therefore
        // writes nothing back, and that method sets the label itself.
        strokeSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            private HistoryRecorder recorder;

            @Override
            public void onProgressChanged(SeekBar seekBar, int p, boolean fromUser) {
                TextOverlay overlay = activity.getEditorState().getSelectedText();
                if (overlay != null && fromUser) {
                    overlay.setStrokeWidthPercent(p);
                    strokeWidthText.setText(String.valueOf(overlay.getStyle().getStrokeWidthPercent()));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                TextOverlay overlay = activity.getEditorState().getSelectedText();
                recorder = activity.getProjectManager().startRecording(overlay);

                disableOverlayTouch();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                recorder.record(activity.getEditorState().getSelectedText());

                enableOverlayTouch();
            }
        });
    }

    /**
     * Shadow panel. The toggle, color, alpha, blur and four offset hold buttons all act on the
     * selected overlay's shadow.
     */
    private void setupShadowPanel(final View view) {
        // enable / disable
        final View activateButton = view.findViewById(R.id.editor_tool_shadow_activate_btn);
        activateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TextOverlay overlay = activity.getEditorState().getSelectedText();
                if (overlay != null) {
                    HistoryRecorder recorder = activity.getProjectManager().startRecording(overlay);

                    // The toggle's look is read back from the style after the flip, so it matches
                    // whatever toggleShadow decided.
                    overlay.toggleShadow();
                    recorder.record(overlay);

                    activateButton.setActivated(overlay.getStyle().hasShadow());
                }
            }
        });

        // color
        setupSwatchList(view, R.id.editor_tool_color_list, R.array.color_palette, true, -1, new SwatchPickListener() {
            @Override
            public void onSwatchPicked(TextOverlay overlay, int index, Integer color) {
                HistoryRecorder recorder = activity.getProjectManager().startRecording(overlay);

                // Only the RGB part is set here. Alpha comes from the transparency bar, which is
                // why refreshShadowPanel matches swatches by RGB.
                overlay.setShadowColorRgb(color);

                recorder.record(overlay);

                // Refreshing resyncs the toggle, swatch, alpha and blur views after the color
                // change.
                refreshShadowPanel(overlay, view);
            }
        });

        // transparency
        SeekBar transparencySeek = view.findViewById(R.id.editor_tool_shadow_transparency_seek);
        transparencySeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            private HistoryRecorder recorder;

            @Override
            public void onProgressChanged(SeekBar seekBar, int p, boolean fromUser) {
                TextOverlay overlay = activity.getEditorState().getSelectedText();
                // Only user drags change the alpha. refreshShadowPanel calls setProgress on this
                // same bar, and setShadowAlpha switches the shadow on.
                if (overlay != null && fromUser) {
                    overlay.setShadowAlpha(p);

                    refreshShadowPanel(overlay, view);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                TextOverlay overlay = activity.getEditorState().getSelectedText();
                recorder = activity.getProjectManager().startRecording(overlay);

                disableOverlayTouch();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                recorder.record(activity.getEditorState().getSelectedText());

                enableOverlayTouch();
            }
        });

        // blur
        SeekBar blurSeek = view.findViewById(R.id.editor_tool_shadow_blur_seek);
        blurSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            private HistoryRecorder recorder;

            @Override
            public void onProgressChanged(SeekBar seekBar, int p, boolean fromUser) {
                TextOverlay overlay = activity.getEditorState().getSelectedText();
                if (overlay != null && fromUser) {
                    // Like alpha, blur changes only on user drags, because refreshShadowPanel sets
                    // this bar too.
                    overlay.setShadowBlur(p);

                    refreshShadowPanel(overlay, view);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                TextOverlay overlay = activity.getEditorState().getSelectedText();
                recorder = activity.getProjectManager().startRecording(overlay);

                disableOverlayTouch();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                recorder.record(activity.getEditorState().getSelectedText());

                enableOverlayTouch();
            }
        });

        // shadow offset buttons, repeated while pressed
        View shadowLeftBtn = view.findViewById(R.id.editor_tool_shadow_blur_fine_minus_btn);
        shadowLeftBtn.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        repeatHandler.sendEmptyMessage(5);
                        // The toggle is shown as on as soon as a hold starts. It is set directly,
                        // not read back from the style.
                        view.findViewById(R.id.editor_tool_shadow_activate_btn).setActivated(true);
                        disableOverlayTouch();
                        break;

                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        repeatHandler.sendEmptyMessage(0);
                        enableOverlayTouch();
                        break;
                }

                return true;
            }
        });

        View shadowUpBtn = view.findViewById(R.id.editor_tool_shadow_blur_fine_plus_btn);
        shadowUpBtn.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        repeatHandler.sendEmptyMessage(7);
                        view.findViewById(R.id.editor_tool_shadow_activate_btn).setActivated(true);
                        disableOverlayTouch();
                        break;

                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        repeatHandler.sendEmptyMessage(0);
                        enableOverlayTouch();
                        break;
                }

                return true;
            }
        });

        View shadowRightBtn = view.findViewById(R.id.editor_tool_shadow_horizontal_offset_btn);
        shadowRightBtn.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        repeatHandler.sendEmptyMessage(6);
                        view.findViewById(R.id.editor_tool_shadow_activate_btn).setActivated(true);
                        disableOverlayTouch();
                        break;

                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        repeatHandler.sendEmptyMessage(0);
                        enableOverlayTouch();
                        break;
                }

                return true;
            }
        });

        View shadowDownBtn = view.findViewById(R.id.editor_tool_shadow_vertical_offset_btn);
        shadowDownBtn.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        repeatHandler.sendEmptyMessage(8);
                        view.findViewById(R.id.editor_tool_shadow_activate_btn).setActivated(true);
                        disableOverlayTouch();
                        break;

                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        repeatHandler.sendEmptyMessage(0);
                        enableOverlayTouch();
                        break;
                }

                return true;
            }
        });
    }

    /**
     * Texture panel: a toggle plus a button that starts image picking.
     */
    private void setupTexturePanel(final View view) {
        // enable / disable
        final View activateButton = view.findViewById(R.id.editor_tool_texture_activate_btn);
        activateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TextOverlay overlay = activity.getEditorState().getSelectedText();
                if (overlay != null) {
                    HistoryRecorder recorder = activity.getProjectManager().startRecording(activity.getEditorState().getSelectedText());

                    // Toggling doesn't pick an image. It only flips whether the stored texture is
                    // used.
                    overlay.toggleTexture();
                    recorder.record(overlay);

                    // update UI
                    activateButton.setActivated(overlay.getStyle().hasTexture());
                }
            }
        });

        // select an image
        final View selectImageBtn = view.findViewById(R.id.editor_tool_texture_set_btn);

        selectImageBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picked image comes back to the activity passed here, and this class sets no
                // callback for it. refreshTexturePanel is public so the toggle can be updated from
                // outside.
                ImagePicker.pickImage(activity, 8);
            }
        });
    }

    /**
     * Gradient panel: a toggle, start and end colors, two orientations and an invert button. Each
     * edit is one history step followed by a refresh of the panel.
     */
    private void setupGradientPanel(final View view) {
        // enable / disable
        final View activateButton = view.findViewById(R.id.editor_tool_gradient_activate_btn);
        activateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TextOverlay overlay = activity.getEditorState().getSelectedText();
                if (overlay != null) {
                    HistoryRecorder recorder = activity.getProjectManager().startRecording(overlay);

                    overlay.toggleGradient();
                    recorder.record(overlay);

                    // update UI
                    activateButton.setActivated(overlay.getStyle().hasGradient());
                }
            }
        });

        // color from
        setupSwatchList(view, R.id.editor_tool_gradient_from_color_list, R.array.color_palette, true, 0, new SwatchPickListener() {
            @Override
            public void onSwatchPicked(TextOverlay overlay, int index, Integer color) {
                HistoryRecorder recorder = activity.getProjectManager().startRecording(overlay);
                // The start list marks index 0 and the end list marks index 1 at setup, until
                // refreshGradientPanel marks the stored colors.
                overlay.setGradientStartColor(color);
                recorder.record(overlay);

                refreshGradientPanel(overlay, view);
            }
        });

        // color to
        setupSwatchList(view, R.id.editor_tool_gradient_to_color_list, R.array.color_palette, true, 1, new SwatchPickListener() {
            @Override
            public void onSwatchPicked(TextOverlay overlay, int index, Integer color) {
                HistoryRecorder recorder = activity.getProjectManager().startRecording(overlay);
                overlay.setGradientEndColor(color);
                recorder.record(overlay);

                refreshGradientPanel(overlay, view);
            }
        });

        // orientation: horizontal
        view.findViewById(R.id.editor_tool_gradient_orientation_horizontal).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TextOverlay overlay = activity.getEditorState().getSelectedText();
                if (overlay != null) {
                    HistoryRecorder recorder = activity.getProjectManager().startRecording(overlay);
                    // Orientation is stored as an angle, 270 for horizontal. refreshGradientPanel
                    // reads it back through isGradientHorizontal to check a radio button.
                    overlay.setGradientDegree(270.0F);
                    recorder.record(overlay);

                    refreshGradientPanel(overlay, view);
                }
            }
        });

        // orientation: vertical
        view.findViewById(R.id.editor_tool_gradient_orientation_vertical).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TextOverlay overlay = activity.getEditorState().getSelectedText();
                if (overlay != null) {
                    HistoryRecorder recorder = activity.getProjectManager().startRecording(overlay);
                    // 180 is the vertical setting.
                    overlay.setGradientDegree(180.0F);
                    recorder.record(overlay);

                    refreshGradientPanel(overlay, view);
                }
            }
        });

        // flip / invert colors
        view.findViewById(R.id.editor_tool_gradient_invert_colors_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TextOverlay overlay = activity.getEditorState().getSelectedText();
                if (overlay != null) {
                    HistoryRecorder recorder = activity.getProjectManager().startRecording(overlay);
                    // The new angle comes from the style's invertGradientDegree and is written
                    // back through setGradientDegree, so it is recorded like any other angle
                    // change.
                    overlay.setGradientDegree(overlay.getStyle().invertGradientDegree());
                    recorder.record(overlay);

                    refreshGradientPanel(overlay, view);
                }
            }
        });
    }

    /**
     * Shared by the color, highlight, stroke, shadow and gradient panels. includeNone is passed to
     * the adapter, and selectedIndex is marked once at setup. Refresh code moves the mark later
     * through selectSwatch.
     */
    private void setupSwatchList(View target, int recyclerListId, int colorsResId, boolean includeNone, final int selectedIndex, final SwatchPickListener listener) {
        final RecyclerView recycler = target.findViewById(recyclerListId);

        //  palette colors
        final ColorAdapter colorAdapter = new ColorAdapter(
                colorsResId, R.layout.popup_color_picker_list_item, includeNone);
        // With no selection, the tap only scrolls the list. The listener isn't called and no
        // history is recorded.
        colorAdapter.setListener(new ListActionListener() {
            @Override
            public void onAction(int position, ListActionType action, Object... args) {
                TextOverlay overlay = activity.getEditorState().getSelectedText();
                if (overlay != null) {
                    // The color is expected as the first action argument. The cast to Integer
                    // fails if the adapter sends anything else there.
                    Integer color = (Integer)args[0];

                    listener.onSwatchPicked(overlay, position, color);
                }

                ScrollUtils.scrollToPositionSmoothly(recycler, position);
            }
        });
        // The adapter is set before the layout manager, and the list isn't drawn until both are
        // set.
        recycler.setAdapter(colorAdapter);
        recycler.setLayoutManager(new SpeedScrollLinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));

        // pick the default color
        colorAdapter.selectOnly(selectedIndex);
    }

    /**
     * Refreshes every cached panel, and each refresh skips panels that aren't cached. The overlay
     * must not be null once any panel exists. POSITION and PERSPECTIVE have no refresh.
     */
    public void syncAllPanels(TextOverlay overlay) {
        setupFormatPanelValues(overlay);
        refreshColorPanel(overlay);
        refreshHighlightPanel(overlay, panelViews.get(EditorToolType.HIGHLIGHT));
        refreshStylingPanel(overlay);
        refreshSpacingPanel(overlay);
        refreshBendPanel(overlay);
        refreshStrokePanel(overlay, panelViews.get(EditorToolType.STROKE));
        refreshShadowPanel(overlay, panelViews.get(EditorToolType.SHADOW));
        refreshTexturePanel(overlay);
        refreshGradientPanel(overlay, panelViews.get(EditorToolType.GRADIENT));
    }

    /**
     * POSITION and PERSPECTIVE have no stored values to show, so they have no case.
     */
    private void refreshPanel(EditorToolType tool, TextOverlay overlay) {
        switch (tool) {
            case FORMAT:
                setupFormatPanelValues(overlay);
                break;
            case COLOR:
                refreshColorPanel(overlay);
                break;
            case STYLING:
                refreshStylingPanel(overlay);
                break;
            case SPACING:
                refreshSpacingPanel(overlay);
                break;
            case BEND:
                refreshBendPanel(overlay);
                break;
            case STROKE:
                refreshStrokePanel(overlay, panelViews.get(EditorToolType.STROKE));
                break;
            case HIGHLIGHT:
                refreshHighlightPanel(overlay, panelViews.get(EditorToolType.HIGHLIGHT));
                break;
            case SHADOW:
                refreshShadowPanel(overlay, panelViews.get(EditorToolType.SHADOW));
                break;
            case TEXTURE:
                refreshTexturePanel(overlay);
                break;
            case GRADIENT:
                refreshGradientPanel(overlay, panelViews.get(EditorToolType.GRADIENT));
                break;
        }
    }

    /**
     * Loads the overlay's text into a panel's field, focuses it and selects all of it, so an edit
     * made without touching the field covers the whole text. The click listener is set again on
     * each refresh and replaces the previous one.
     */
    private AwesomeTextView bindEditText(final TextOverlay overlay, View panel, int editTextId, final EditorToolType tool) {
        final AwesomeTextView editText = panel.findViewById(editTextId);
        // SPANNABLE keeps the text's spans, so the field can show the same styling as the overlay.
        editText.setText(overlay.getText(), TextView.BufferType.SPANNABLE);
        editText.requestFocus();
        editText.selectAllText();

        editText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // user interaction stops the tooltip display
                EditorTooltipHelper.dismissSelectionRangeTooltip(activity, tool.toString());

                // A plain tap is turned into a long click on the field, after the tooltip is
                // dismissed for this tool.
                editText.performLongClick();
            }
        });

        return editText;
    }

    // the text must have a selection range; an empty one selects the whole text
    private void resetEmptySelection(AwesomeTextView formatText) {
        // A caret has equal start and end, so the range is empty. For example, start 3 and end 3
        // becomes the whole text.
        if (formatText.getSelectionStart() == formatText.getSelectionEnd()) {
            formatText.selectAllText();
        }
    }

    /**
     * Copies the overlay's format state into the cached FORMAT panel. Align, underline and
     * strikethrough appear only for multi-line text, while italic and bold always show. The
     * toggles read the styles under the selection that bindEditText just set to the whole text.
     */
    private void setupFormatPanelValues(TextOverlay overlay) {
        View formatPanel = panelViews.get(EditorToolType.FORMAT);
        if (formatPanel == null) return;

        // edit text
        final AwesomeTextView formatText = bindEditText(overlay, formatPanel, R.id.format_edit_text_view, EditorToolType.FORMAT);

        // align
        ImageButton alignButton = formatPanel.findViewById(R.id.tool_format_align_btn);
        // For single-line text, the align button is hidden.
        if (overlay.isMultiLine()) {
            alignButton.setVisibility(View.VISIBLE);

            int imageRes = R.drawable.ic_editor_tool_text_format_align_left;
            switch (overlay.getStyle().getLayoutAlign()) {
                case ALIGN_CENTER:
                    imageRes = R.drawable.ic_editor_tool_text_format_align_mid;
                    break;
                case ALIGN_OPPOSITE:
                    imageRes = R.drawable.ic_editor_tool_text_format_align_right;
                    break;
                default:
                    break;
            }
            alignButton.setImageResource(imageRes);
        } else {
            alignButton.setVisibility(View.GONE);
        }

        // underline
        View underlineButton = formatPanel.findViewById(R.id.tool_format_underline_btn);
        if (overlay.isMultiLine()) {
            underlineButton.setVisibility(View.VISIBLE);
            underlineButton.setSelected(overlay.getStyle().getUnderline().isInRange(formatText.getSelectionStart(), formatText.getSelectionEnd()));
        } else {
            underlineButton.setVisibility(View.GONE);
        }

        // strikethrough
        View strikeButton = formatPanel.findViewById(R.id.tool_format_strike_btn);
        if (overlay.isMultiLine()) {
            strikeButton.setVisibility(View.VISIBLE);
            strikeButton.setSelected(overlay.getStyle().getStrikethrough().isInRange(formatText.getSelectionStart(), formatText.getSelectionEnd()));
        } else {
            strikeButton.setVisibility(View.GONE);
        }

        // italic
        View italicButton = formatPanel.findViewById(R.id.tool_format_italic_btn);
        // isInRange is tested over the selection. Right after bindEditText, that is the whole
        // text.
        italicButton.setSelected(overlay.getStyle().getItalic().isInRange(formatText.getSelectionStart(), formatText.getSelectionEnd()));

        // bold
        View boldButton = formatPanel.findViewById(R.id.tool_format_bold_btn);
        boldButton.setSelected(overlay.getStyle().getBold().isInRange(formatText.getSelectionStart(), formatText.getSelectionEnd()));

        // extra font list
        setupFontsEntry(formatPanel);
    }

    /**
     * The color panel keeps no values besides the text, so only the field is bound again.
     */
    private void refreshColorPanel(final TextOverlay overlay) {
        View colorPanel = panelViews.get(EditorToolType.COLOR);
        if (colorPanel == null) return;

        // edit text
        bindEditText(overlay, colorPanel, R.id.editor_tool_color_edit_text_view, EditorToolType.COLOR);
    }

    /**
     * The caller passes the panel in, and it may be null when the panel has not been built yet.
     */
    private void refreshHighlightPanel(final TextOverlay overlay, View panel) {
        if (panel == null) return;

        // edit text
        bindEditText(overlay, panel, R.id.editor_tool_highlight_edit_text_view, EditorToolType.HIGHLIGHT);
    }

    /**
     * The checkbox and the alpha bar are set from the overlay. Both listeners fire from these
     * calls, but the checkbox listener finds nothing to change.
     */
    private void refreshStylingPanel(TextOverlay overlay) {
        View stylingPanel = panelViews.get(EditorToolType.STYLING);
        if (stylingPanel == null) return;

        // bold
        final CheckBox boldCheckBox = stylingPanel.findViewById(R.id.editor_tool_styling_bold_check_box);
        // setChecked fires the checkbox listener when the state changes; the listener then sees
        // no change to apply.
        boldCheckBox.setChecked(overlay.getBlendMode() == 2);

        // transparency
        SeekBar transparencySeek = stylingPanel.findViewById(R.id.editor_tool_styling_transaparency_seek);
        TextView transparencyValue = stylingPanel.findViewById(R.id.editor_tool_styling_transaparency_value);
        // The same integer percentage as the drag label. Alpha 128 shows 50.
        transparencySeek.setProgress(overlay.getAlpha());
        transparencyValue.setText(String.valueOf(overlay.getAlpha() * 100 / 255));
    }

    /**
     * Inverse of the spacing listeners' offsets, so the bar lands where it would have to be
     * dragged to get the stored value.
     */
    private void refreshSpacingPanel(TextOverlay overlay) {
        View spacingPanel = panelViews.get(EditorToolType.SPACING);
        if (spacingPanel == null) return;

        // letter spacing
        SeekBar letterSeek = spacingPanel.findViewById(R.id.editor_tool_spacing_letter_seek);
        TextView letterValue = spacingPanel.findViewById(R.id.editor_tool_spacing_letter_value);
        // Stored letter spacing -5 puts the bar at 25. Stored 0 puts it at 30, the reset point.
        letterSeek.setProgress(overlay.getStyle().getLetterSpace() + 30);
        letterValue.setText(String.valueOf(overlay.getStyle().getLetterSpace()));

        // line spacing
        View h3Layout = spacingPanel.findViewById(R.id.text_editor_h3_layout);

        // The line spacing row is shown only for multi-line text.
        if (overlay.isMultiLine()) {
            h3Layout.setVisibility(View.VISIBLE);

            SeekBar lineSeek = spacingPanel.findViewById(R.id.editor_tool_spacing_line_seek);
            TextView lineValue = spacingPanel.findViewById(R.id.editor_tool_spacing_line_value);
            // Stored line spacing 0 puts the bar at 50. Stored -30 puts it at 20.
            lineSeek.setProgress(overlay.getStyle().getLineSpace() + 50);
            lineValue.setText(String.valueOf(overlay.getStyle().getLineSpace()));
        } else {
            h3Layout.setVisibility(View.GONE);
        }
    }

    /**
     * Same plus-sign formatting as the bend listener.
     */
    private void refreshBendPanel(TextOverlay overlay) {
        View bendPanel = panelViews.get(EditorToolType.BEND);
        if (bendPanel == null) return;

        // bend
        SeekBar bendSeek = bendPanel.findViewById(R.id.editor_tool_bend_seek);
        TextView bendValue = bendPanel.findViewById(R.id.editor_tool_bend_value);
        // setProgress fires the listener, which writes the same value back into the overlay and
        // updates the label there as well.
        bendSeek.setProgress(overlay.getStyle().getBendProgress());

        int v = overlay.getStyle().getBendProgress() - 50;
        bendValue.setText(v > 0 ? "+" + v : String.valueOf(v));
    }

    /**
     * Binds the text, then sets the width bar and its label. The width listener ignores non-user
     * changes, so the label has to be set here.
     */
    void refreshStrokePanel(TextOverlay overlay, View panel) {
        if (panel == null) return;

        // edit text
        bindEditText(overlay, panel, R.id.editor_tool_stroke_edit_text_view, EditorToolType.STROKE);

        // thickness
        SeekBar strokeSeek = panel.findViewById(R.id.editor_tool_stroke_width_seek);
        TextView strokeWidthText = panel.findViewById(R.id.editor_tool_stroke_width_value);
        strokeSeek.setProgress(overlay.getStyle().getStrokeWidthPercent());
        strokeWidthText.setText(String.valueOf(overlay.getStyle().getStrokeWidthPercent()));
    }

    /**
     * Syncs the toggle, swatch, alpha and blur views to the overlay's shadow. The shadow color is
     * split into RGB for the swatch and alpha for the bar. This method is also called from the
     * panel's own listeners after each edit.
     */
    void refreshShadowPanel(TextOverlay overlay, View shadowPanel) {
        if (shadowPanel == null) return;

        // enable / disable
        final View toggle = shadowPanel.findViewById(R.id.editor_tool_shadow_activate_btn);
        toggle.setActivated(overlay.getStyle().hasShadow());

        // color
        final RecyclerView recycler = shadowPanel.findViewById(R.id.editor_tool_color_list);
        SelectableListAdapter adapter = (SelectableListAdapter) recycler.getAdapter();

        // transparency is shown separately, for the color list only the RGB components are relevant
        int colorWithAlpha = overlay.getStyle().getShadowColor();
        // Alpha is dropped before the lookup. A shadow color of 0x80FF0000 matches the swatch for
        // opaque red 0xFFFF0000.
        int selectedIndex = adapter.indexOf(Color.rgb(Color.red(colorWithAlpha), Color.green(colorWithAlpha), Color.blue(colorWithAlpha)));
        selectSwatch(selectedIndex, recycler, adapter);

        // transparency
        SeekBar transparencySeek = shadowPanel.findViewById(R.id.editor_tool_shadow_transparency_seek);
        TextView transparencyValue = shadowPanel.findViewById(R.id.editor_tool_shadow_transparency_value);
        int a = Color.alpha(colorWithAlpha);
        // setProgress reaches the transparency listener with fromUser false, so the shadow alpha
        // isn't written back.
        transparencySeek.setProgress(a);
        // Shown as a rounded-up percentage. Alpha 128 gives ceil(50.2) = 51, while the styling
        // panel shows 50 for the same alpha by integer division.
        transparencyValue.setText(String.valueOf((int)Math.ceil(a / 2.55f)));

        // blur
        SeekBar blurSeek = shadowPanel.findViewById(R.id.editor_tool_shadow_blur_seek);
        TextView blurValue = shadowPanel.findViewById(R.id.editor_tool_shadow_blur_value);
        blurSeek.setProgress(overlay.getStyle().getShadowBlurPercent());
        blurValue.setText(String.valueOf(overlay.getStyle().getShadowBlurPercent()));
    }

    /**
     * Only the toggle is stored for the texture panel, so this is all that refreshes.
     */
    public void refreshTexturePanel(TextOverlay overlay) {
        View texturePanel = panelViews.get(EditorToolType.TEXTURE);
        if (texturePanel == null) return;

        // enable / disable
        final View toggle = texturePanel.findViewById(R.id.editor_tool_texture_activate_btn);
        toggle.setActivated(overlay.getStyle().hasTexture());
    }

    /**
     * Syncs the toggle, both color lists and the orientation radio. The swatch lookups use the
     * full stored colors, with no alpha removed as in the shadow panel.
     */
    void refreshGradientPanel(TextOverlay overlay, View gradientPanel) {
        if (gradientPanel == null) return;

        // enable / disable
        final View toggle = gradientPanel.findViewById(R.id.editor_tool_gradient_activate_btn);
        toggle.setActivated(overlay.getStyle().hasGradient());

        // color from
        final RecyclerView recyclerFrom = gradientPanel.findViewById(R.id.editor_tool_gradient_from_color_list);
        SelectableListAdapter adapterFrom = (SelectableListAdapter) recyclerFrom.getAdapter();
        // If a stored color isn't in the palette, selectSwatch gets the adapter's not-found index
        // and doesn't scroll.
        int indexFrom = adapterFrom.indexOf(overlay.getStyle().getGradientStartColor());
        selectSwatch(indexFrom, recyclerFrom, adapterFrom);

        // color to
        final RecyclerView recyclerTo = gradientPanel.findViewById(R.id.editor_tool_gradient_to_color_list);
        SelectableListAdapter adapterTo = (SelectableListAdapter) recyclerTo.getAdapter();
        int indexTo = adapterTo.indexOf(overlay.getStyle().getGradientEndColor());
        selectSwatch(indexTo, recyclerTo, adapterTo);

        // orientation
        RadioGroup orientationGroup = gradientPanel.findViewById(R.id.editor_tool_gradient_orientation_group);
        // Any angle that isGradientHorizontal rejects checks the vertical button.
        orientationGroup.check(
                overlay.getStyle().isGradientHorizontal() ?  R.id.editor_tool_gradient_orientation_horizontal : R.id.editor_tool_gradient_orientation_vertical);
    }

    /**
     * Marks a swatch and, for indexes of 0 or more, jumps the list to it. scrollToPosition doesn't
     * animate, so it also works before the list has been laid out.
     */
    private void selectSwatch(int selectedIndex, RecyclerView colorList, SelectableListAdapter colorAdapter) {
        colorAdapter.selectOnly(selectedIndex);

        // Negative indexes still reach selectOnly above, but no scroll is attempted.
        if (selectedIndex >= 0) {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && !colorList.isLaidOut()) {
                colorList.getLayoutManager().scrollToPosition(selectedIndex);
            } else {
                colorList.getLayoutManager().scrollToPosition(selectedIndex);
            }

        }
    }

    /**
     * Switches off the selected overlay's state and redraws. The call is skipped when the view,
     * selection or state is missing. It acts on whatever is selected at call time.
     */
    private void disableOverlayTouch() {
        if (activity.getEditorView() == null
                || activity.getEditorState().getSelectedText() == null
                || activity.getEditorState().getSelectedText().getState() == null
                ) return;

        // Calls are paired with enableOverlayTouch, on DOWN and UP (or CANCEL) or on the start and
        // end of a drag.
        activity.getEditorState().getSelectedText().getState().setEnabled(false);
        activity.getEditorView().invalidate();
    }

    /**
     * Same guards as disableOverlayTouch. It turns the state back on for the overlay selected when
     * it is called.
     */
    private void enableOverlayTouch() {
        if (activity.getEditorView() == null
                || activity.getEditorState().getSelectedText() == null
                || activity.getEditorState().getSelectedText().getState() == null
                ) return;

        activity.getEditorState().getSelectedText().getState().setEnabled(true);
        activity.getEditorView().invalidate();
    }

    /**
     * Sends one analytics event per edit, split by whether the range was the whole text. Tools
     * other than the four cased ones are ignored.
     */
    private void logToolUse(TextOverlay overlay, AwesomeTextView formatText, EditorToolType tool) {
        // With text Hello, of length 5, the selection 0 to 5 counts as whole text and 1 to 4
        // counts as a range. The <= and >= tests also count selections that reach past either end
        // as whole text.
        boolean wholeText = formatText.getSelectionStart() <= 0 && formatText.getSelectionEnd() >= overlay.getText().length();

        switch (tool) {

            case FORMAT:
                if (wholeText) {
                    AnalyticsEvents.logTextFormatActionWithoutRng();
                } else {
                    AnalyticsEvents.logTextFormatActionWithRng();
                }
                break;

            case COLOR:
                if (wholeText) {
                    AnalyticsEvents.logTextColorActionWithoutRng();
                } else {
                    AnalyticsEvents.logTextColorActionWithRng();
                }
                break;

            case STROKE:
                if (wholeText) {
                    AnalyticsEvents.logTextStrokeActionWithoutRng();
                } else {
                    AnalyticsEvents.logTextStrokeActionWithRng();
                }
                break;

            case HIGHLIGHT:
                if (wholeText) {
                    AnalyticsEvents.logTextHighlightActionWithoutRng();
                } else {
                    AnalyticsEvents.logTextHighlightActionWithRng();
                }
                break;
        }
    }
}
