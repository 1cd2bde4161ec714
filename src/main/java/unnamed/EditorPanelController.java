/*
 * Wires the editor's top bar and bottom panel to editing actions: undo, redo, pinning and fitting
 * the background, the help video, and adding text, sticker, photo or background overlays. Click
 * handlers read and change the shared EditorSession and the activity's editor state, and each add
 * action logs an analytics event tagged with the button's source. Saving goes through
 * InterstitialPreloader under the key "editor_preview". The save button schedules an
 * EditorPreviewHandler, whose action adds PreviewFragment, and after recreation the constructor
 * runs a still-pending action again. Construct this only once the activity's layout holds both
 * panels, since every setup step looks them up by id.
 */
package unnamed;

import com.solsavex.addtext.R;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.solsavex.addtext.AddTextApplication;
import com.solsavex.addtext.ui.editor.EditorActivity;
import com.solsavex.addtext.ui.editor.StickerPickerActivity;
import com.solsavex.addtext.ui.home.HomeActivity;
import com.solsavex.common.ui.WrappingListPopupWindow;

public class EditorPanelController {

    private EditorActivity activity;
    private EditorSession editorController;
    private View bottomPanel;
    private View topBar;
    /**
     * Created in setupTopBar and shared by the help button and handleBack.
     */
    private VideoPlayer helpVideo;
    /**
     * The last top-bar popup shown, so the activity can dismiss it when it is destroyed.
     */
    private WrappingListPopupWindow activePopup;

    /**
     * Both panel setups run before the restore check, so a replayed preview lands on a fully wired
     * screen; savedInstanceState only gates the replay and its contents are not read.
     */
    public EditorPanelController(EditorActivity activity, EditorSession controller, Bundle savedInstanceState) {
        this.activity = activity;
        this.editorController = controller;

        setupTopBar();
        setupBottomPanel();

        // A still-registered "editor_preview" action after recreation is run again through a new
        // handler bound to this activity instance.
        if (savedInstanceState != null && InterstitialPreloader.getInstance().getPendingAction("editor_preview") != null) {
            new EditorPreviewHandler().run();
        }
    }

    /**
     * addTextOverlay calls this before opening the text options.
     */
    public void hidePanels() {
        topBar.setVisibility(View.GONE);
        bottomPanel.setVisibility(View.GONE);
    }

    public void hideBottomPanel() {
        bottomPanel.setVisibility(View.GONE);
    }

    public void showPanels() {
        topBar.setVisibility(View.VISIBLE);
        bottomPanel.setVisibility(View.VISIBLE);
    }

    public void showBottomPanel() {
        bottomPanel.setVisibility(View.VISIBLE);
    }

    /**
     * The bars for a selected overlay: top bar only, as the selection listener leaves them.
     */
    public void showOverlayTools() {
        topBar.setVisibility(View.VISIBLE);
        bottomPanel.setVisibility(View.GONE);
    }

    private void setupTopBar() {
        topBar = activity.findViewById(R.id.editor_topbar_panel);
        // Go up.
        topBar.findViewById(R.id.editor_topbar_up).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsEvents.logEditorUpBtnToHome();
                // State is saved before leaving, but the write runs on a background thread, so
                // HomeActivity may start before it finishes.
                ProjectStateStore.saveState(editorController.getState());
                HomeActivity.start(activity);
            }
        });

        // Pin, Fit, Redo and Privacy Policy menu.
        final View menuButton = topBar.findViewById(R.id.editor_topbar_menu);
        menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTopPopup(menuButton);
            }
        });

        // Undo button.
        final View undoBtn = topBar.findViewById(R.id.editor_topbar_undo);
        undoBtn.setEnabled(false);
        undoBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsEvents.logHistoryUndo();
                // The editor view is invalidated after undo so it redraws the restored state.
                activity.getProjectManager().undo();
                activity.getEditorView().invalidate();
            }
        });
        // Only undo is tracked by this listener; redo sits in the menu popup and is never enabled
        // or disabled.
        activity.getProjectManager().addListener(new ProjectChangeNotifier.ProjectChangeListener() {
            @Override
            public void onChanged(boolean canUndo, boolean canRedo) {
                undoBtn.setEnabled(canUndo);
            }
        });
        // Sets the starting state from the current history, covering changes made before the
        // listener was added.
        undoBtn.setEnabled(activity.getProjectManager().canUndo());

        // Add text, sticker, photo or background overlay.
        final View addBtn = topBar.findViewById(R.id.editor_topbar_add);
        addBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTopAddPopup(addBtn);
            }
        });

        // Help button.
        final ImageView helpBtn = topBar.findViewById(R.id.editor_topbar_help);
        helpBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsEvents.logTopBarHelp();
                // The label describes the current tool; helpVideo is assigned below, before any
                // click can be delivered.
                helpVideo.showVideo(helpBtn, TutorialVideoResolver.getTutorialVideo(activity));
            }
        });
        helpVideo = new VideoPlayer(activity);

        // Show Save+Share UI.
        topBar.findViewById(R.id.editor_topbar_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Save does not add the preview directly: it hands an EditorPreviewHandler to
                // InterstitialPreloader under "editor_preview", and that handler's performAction
                // is what adds PreviewFragment.
                InterstitialPreloader.getInstance().schedule("editor_preview", AddTextApplication.getInstance(), new EditorPreviewHandler());
            }
        });
    }

    public WrappingListPopupWindow getActivePopup() {
        return activePopup;
    }

    /**
     * Adds the preview on top of the editor in editor_fragment_container and pushes it on the back
     * stack so Back removes it; commitAllowingStateLoss lets the commit run even after the
     * activity has saved its state, where commit would throw.
     */
    private void showSaveShareFragment() {
        PreviewFragment fragment = new PreviewFragment();
        FragmentTransaction ft = activity.getFragmentManager().beginTransaction();
        ft.add(R.id.editor_fragment_container, fragment, "tag_saveShareFragBackground");
        ft.addToBackStack(null);
        ft.commitAllowingStateLoss();
    }

    /**
     * Builds the overflow menu. The order of items here is the position order the click switch
     * relies on, so reordering items means reordering the cases.
     */
    private void showTopPopup(View anchor) {
        TopMenuSpinnerAdapter adapter = new TopMenuSpinnerAdapter(activity);
        adapter.add(new TopMenuSpinnerAdapter.SpinnerItem(R.drawable.gallery_panel_icon_15_pin, "Pin",
                null, true, R.id.topbar_menu_pin));
        adapter.add(new TopMenuSpinnerAdapter.SpinnerItem(R.drawable.topbar_icon_15_fit, "Fit",
                null, true, R.id.topbar_menu_center));
        adapter.add(new TopMenuSpinnerAdapter.SpinnerItem(R.drawable.topbar_icon_15_redo, "Redo",
                null, true, R.id.topbar_menu_redo));
        adapter.add(new TopMenuSpinnerAdapter.SpinnerItem(R.drawable.topbar_icon_15_privacy, "Privacy Policy",
                null, true, R.id.topbar_menu_privacy));

        // Kept in activePopup so getActivePopup returns the popup shown most recently, whichever
        // of the two menus it was.
        activePopup = WrappingListPopupWindow.builder(activity)
                .setAnchorView(anchor)
                .setAdapter(adapter)
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        switch (position) {
                            // Pin background button.
                            case 0:
                                AnalyticsEvents.logBackgroundPin();
                                editorController.getState().toggleBackgroundPinned();
                                // The flag is read back after toggling, so the icon shows the new
                                // value: unpinned becomes pinned and the icon is activated.
                                view.findViewById(android.support.compat.R.id.icon).setActivated(editorController.getState().isBackgroundPinned());
                                break;

                            // Fit background.
                            case 1:
                                AnalyticsEvents.logBackgroundFitButton();
                                editorController.getState().centerBackground();
                                break;

                            // Redo button.
                            case 2:
                                AnalyticsEvents.logHistoryRedo();
                                activity.getProjectManager().redo();
                                activity.getEditorView().invalidate();
                                break;

                            // Privacy Policy button.
                            case 3:
                                AnalyticsEvents.logHistoryPrivacy();
                                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("https://app-blog.example/privacy-policy/"));
                                activity.startActivity(i);
                                break;
                        }
                    }
                })
                .show();
        // Attached after show(); whenever the menu closes, fullscreen mode is applied to the
        // activity again.
        activePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        DensityUtils.applyFullscreen(activity);
                    }
                });

    }

    /**
     * Uses the same positional contract as showTopPopup: 0 text, 1 sticker, 2 photo, 3 background.
     */
    private void showTopAddPopup(final View anchor) {
        TopMenuSpinnerAdapter adapter = new TopMenuSpinnerAdapter(activity);
        adapter.add(new TopMenuSpinnerAdapter.SpinnerItem(R.drawable.topbar_icon_15_text, activity.getString(R.string.editor_title_text),
                null, true, R.id.topbar_menu_add_text));
        adapter.add(new TopMenuSpinnerAdapter.SpinnerItem(R.drawable.topbar_icon_15_smileys, activity.getString(R.string.editor_title_sticker),
                null, true, R.id.topbar_menu_add_sticker));
        adapter.add(new TopMenuSpinnerAdapter.SpinnerItem(R.drawable.topbar_icon_15_image, activity.getString(R.string.editor_title_image),
                null, true, R.id.topbar_menu_add_photo));
        adapter.add(new TopMenuSpinnerAdapter.SpinnerItem(R.drawable.topbar_icon_15_bg, activity.getString(R.string.editor_title_background),
                null, true, R.id.topbar_menu_add_background));

        activePopup = WrappingListPopupWindow.builder(activity)
                .setAnchorView(anchor)
                .setAdapter(adapter)
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        switch (position) {
                            case 0:
                                // Text button.  Waiting to avoid race condition.
                                anchor.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        addTextOverlay("TOP_ADD_POPUP");
                                    }
                                }, 100);
                                break;

                            case 1:
                                // Add sticker button.
                                addStickerOverlay("TOP_ADD_POPUP");
                                break;

                            case 2:
                                // Add photo.
                                addPhotoOverlay("TOP_ADD_POPUP");
                                break;

                            case 3:
                                // Add background button.
                                addBackgroundOverlay("TOP_ADD_POPUP");
                                break;
                        }

                    }
                })
                .show();
    }

    /**
     * Offers three of the four add actions; in this class the background action is reached only
     * through the top add menu.
     */
    private void setupBottomPanel() {
        bottomPanel = activity.findViewById(R.id.editor_bottom_panel);

        // Add text overlay.
        bottomPanel.findViewById(R.id.bottom_toolbar_text).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addTextOverlay("BOTTOM_PANEL");
            }
        });

        // Add photo overlay.
        bottomPanel.findViewById(R.id.bottom_toolbar_photo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addPhotoOverlay("BOTTOM_PANEL");
            }
        });

        // Add new sticker.
        bottomPanel.findViewById(R.id.bottom_toolbar_sticker).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addStickerOverlay("BOTTOM_PANEL");
            }
        });
    }

    /**
     * Background is edited through the COLOR tool, not added as an overlay: any selected overlay
     * is deselected first, then the menu switches tool.
     */
    private void addBackgroundOverlay(String clickSrc) {
        if (activity.getEditorState().getSelectedOverlay() != null) {
            activity.getEditorState().selectOverlay(null);
        }

        editorController.getMenu().selectTool(EditTool.COLOR);
        AnalyticsEvents.logOverlayTouchAdd(AnalyticsEvents.OverlayKind.OVERLAY_TYPE_BACKGROUND, clickSrc);
    }

    private void addStickerOverlay(String clickSrc) {
        // Pick sticker from picker dialog page.
        StickerPickerActivity.startForResult(activity, 5);
        AnalyticsEvents.logOverlayTouchAdd(AnalyticsEvents.OverlayKind.OVERLAY_TYPE_STICKER, clickSrc);
    }

    private void addPhotoOverlay(String clickSrc) {
        // Make sure we don't have too many overlays.
        if (activity.getEditorView() != null) {
            // Example: with maxEntries 4 and four BitmapOverlays already placed, 4 >= 4 blocks the
            // add, shows the out-of-memory dialog and returns before the picker opens or the event
            // is logged.
            if (activity.getEditorState().countOverlaysOfType(BitmapOverlay.class) >= CacheMemoryConfig.memoryLevel.maxEntries) {
                ErrorDialogs.showOutOfMemoryDialog(activity);
                return;
            }
        }
        // Pick photo from image picker dialog page.
        ImagePicker.pickImage(activity, 4);
        AnalyticsEvents.logOverlayTouchAdd(AnalyticsEvents.OverlayKind.OVERLAY_TYPE_PHOTO, clickSrc);
    }

    /**
     * Unlike the other add actions, this creates the overlay at once: both panels are hidden, the
     * tools are reset, editing starts on the new overlay, and then focusText is called.
     */
    private void addTextOverlay(String clickSrc) {
        // Add new TextOverlay and open its options.
        TextOverlay overlay = activity.getEditorState().addTextOverlay();
        hidePanels();
        editorController.resetTools();
        editorController.getOptions().startEditing(overlay, true);
        editorController.getOptions().focusText();
        AnalyticsEvents.logOverlayTouchAdd(AnalyticsEvents.OverlayKind.OVERLAY_TYPE_TEXT, clickSrc);
    }

    /**
     * True when Back was taken by the help video, which then closes.
     */
    public boolean handleBack() {
        // False when there is no help video player; otherwise the player's handleBackPress
        // decides.
        return helpVideo != null && helpVideo.handleBackPress();
    }

    // Drops the pending preview action, or keeps it for the recreated editor when this one is only
    // being recreated.
    public void clearPreview() {
        // Uses the same key as EditorPreviewHandler.
        InterstitialPreloader.getInstance().cancel("editor_preview");
    }

    /**
     * Handler passed to InterstitialPreloader. Its key must stay "editor_preview" to match the
     * schedule, getPendingAction and cancel calls in this class.
     */
    class EditorPreviewHandler extends InterstitialPreloader.PendingAction {

        private EditorPreviewHandler() {
        }

        @Override
        protected boolean isActivityAlive() {
            // False when the activity is null and also once it is finishing.
            return getHostActivity() != null && !getHostActivity().isFinishing();
        }

        @Override
        protected void performAction() {
            showSaveShareFragment();
        }

        @Override
        protected Activity getHostActivity() {
            return activity;
        }

        @Override
        protected String getKey() {
            return "editor_preview";
        }
    }

}
