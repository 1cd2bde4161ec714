/*
 * Hosts the editor screen. Static start helpers each put one intent extra, and onCreate builds the
 * change notifier and editor session from the saved bundle, takes the editor state from the
 * session, applies the intent's content only on a fresh start, then binds the state to the editor
 * view. When the app is not ad-free it also loads a rewarded video and preloads interstitials,
 * passing pause, resume and destroy to the rewarded ad. Back presses close panels and fragments
 * before leaving, and picker results are routed by request code into background, overlay, sticker
 * or texture changes.
 */
package com.solsavex.addtext.ui.editor;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AppCompatDelegate;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.solsavex.addtext.R;

import java.io.File;

import unnamed.AnalyticsEvents;
import unnamed.BillingHelper;
import unnamed.BitmapLoader;
import unnamed.CameraPathHelper;
import unnamed.CachePaths;
import unnamed.Completion;
import unnamed.DensityUtils;
import unnamed.DialogHelper;
import unnamed.EditorSession;
import unnamed.EditorState;
import unnamed.ErrorDialogs;
import unnamed.FontUtils;
import unnamed.HistoryRecorder;
import unnamed.ImagePicker;
import unnamed.InterstitialPreloader;
import unnamed.MaskEditorFragment;
import unnamed.NetworkUtil;
import unnamed.ProjectChangeNotifier;
import unnamed.ProjectStateStore;
import unnamed.TextOverlay;

/**
 * Activity that hosts the editor and manages the overall toolhub.
 */
public class EditorActivity extends AppCompatActivity {

    private EditorState editorState;
    private ProjectChangeNotifier projectManager;
    private EditorSession toolHub;
    private EditorView editorView;

    private RewardedVideoAd adHelper;

    /**
     * The key is read by applyIntentContent, which checks text overlay, background path, image URL
     * and background colour in that order and uses the first one present.
     */
    public static void startWithBackgroundPath(Context context, String backgroundPath) {
        Intent intent = new Intent(context, EditorActivity.class);
        intent.putExtra("backgroundPath_key", backgroundPath);
        context.startActivity(intent);
    }

    public static void startWithBackgroundColor(Context context, int color) {
        Intent intent = new Intent(context, EditorActivity.class);
        intent.putExtra("backgroundColor_key", color);
        context.startActivity(intent);
    }

    /**
     * No colour extra is put, so the background falls back to Color.LTGRAY when this intent is
     * applied.
     */
    public static void startWithTextOverlay(Context context, TextOverlay overlay) {
        Intent intent = new Intent(context, EditorActivity.class);
        intent.putExtra("textOverlay_key", overlay);
        context.startActivity(intent);
    }

    /**
     * Asks applyIntentContent to restore the saved project. If restoring fails, a toast is shown
     * and the activity finishes.
     */
    public static void startFromProject(Context context) {
        Intent intent = new Intent(context, EditorActivity.class);
        intent.putExtra("loadFromProject", true);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate and setContentView so vector drawables in the inflated layout
        // can be loaded from resources.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);

        super.onCreate(savedInstanceState);

        setContentView(R.layout.act_editor);

        // Both receive the saved bundle, which onSaveInstanceState filled on the previous
        // instance.
        projectManager = new ProjectChangeNotifier(this, savedInstanceState);
        toolHub = new EditorSession(this, savedInstanceState);

        // editorState comes from the session, so the session must exist first. The view is bound
        // to it later in initEditorView.
        editorState = toolHub.getState();
        // Runs once the session and its panels exist, to show the tools that match the restored
        // selection; the tools read the state through getEditorState().
        toolHub.onOverlaySelected(editorState.getSelectedOverlay());
        projectManager.start();

        // Skipped when savedInstanceState is non-null, so the intent's content is applied only
        // once per fresh start.
        if (savedInstanceState == null) // only apply intent if NOT recreated
            applyIntentContent();

        initEditorView(savedInstanceState);

        FontUtils.downloadExtraFonts();
        FontUtils.runFontTest();

        // When the app is ad-free, adHelper stays null; the lifecycle methods below check for
        // that.
        if (!BillingHelper.isAdFree()) {
            adHelper = MobileAds.getRewardedVideoAdInstance(this);
            loadAd();
            // The first placement is preloaded with the activity context, the other two with the
            // application context.
            InterstitialPreloader.getInstance().preload("editor_preview", this);
            InterstitialPreloader.getInstance().preload("preview_home", getApplicationContext());
            InterstitialPreloader.getInstance().preload("home_editor", getApplicationContext());
        }

        AnalyticsEvents.logScreenView("Editor");
    }

    /**
     * Does nothing when ad-free. It also does not request a new ad while one is loaded, so
     * repeated calls keep the ad that is ready.
     */
    public void loadAd() {
        if (BillingHelper.isAdFree()) {
            return;
        }
        if (!adHelper.isLoaded()) {
            adHelper.loadAd("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX",
                    new AdRequest.Builder().build());
        }
    }

    public RewardedVideoAd getAdHelper() {
        return adHelper;
    }

    /**
     * False when ad-free, since adHelper is then null.
     */
    public boolean isAdReady() {
        return adHelper != null && adHelper.isLoaded();
    }

    /**
     * Builds the editor state and interacts with intent data to load up data
     */
    private void applyIntentContent() {
        // Stays false unless a project restore was requested and succeeded. It decides below
        // whether project files are cleared or trimmed.
        boolean recovered = false;

        if (getIntent().getBooleanExtra("loadFromProject", false)) {
            if (recovered = ProjectStateStore.restoreState(editorState)) {
                // The crash notice is shown only when the restore succeeded and the intent also
                // carries loadFromProjectAfterCrash.
                if (getIntent().getBooleanExtra("loadFromProjectAfterCrash", false)) {
                    new AlertDialog.Builder(this)
                            .setTitle("Information")
                            .setMessage("App crashed then recovered.")
                            .setPositiveButton(R.string.btn_ok, null)
                            .show();
                }
            } else {
                Toast.makeText(this, getString(R.string.msg_project_recover_failed), Toast.LENGTH_LONG).show();
                this.finish();
            }
        }

        // Without a restored project, the whole project cache is cleared. With one, only
        // background files other than the current one are removed.
        if (!recovered) {
            CachePaths.clearProj();
        } else {
            CachePaths.cleanBackgroundsExcept(editorState.getBackgroundSource().getFilePath());
        }

        if (getIntent().hasExtra("textOverlay_key")) {
            final TextOverlay textOverlay = getIntent().getParcelableExtra("textOverlay_key");
            // The overlay intent may also carry a colour; without one, the background is
            // Color.LTGRAY.
            final int backgroundColor = getIntent().getIntExtra("backgroundColor_key", Color.LTGRAY);
            editorState.setBackgroundColor(backgroundColor);

            // handle text overlay after view is initialized
            findViewById(R.id.editor_viewport).post(new Runnable() {
                @Override
                public void run() {
                    editorState.insertTextOverlay(textOverlay);
                    toolHub.getTextTools().scrollToTool(textOverlay.getStyle().getCurrentTool());
                }
            });

        } else if (getIntent().hasExtra("backgroundPath_key")) {
            String path = getIntent().getStringExtra("backgroundPath_key");
            editorState.loadBackgroundFromPath(path, true, new Completion());

        } else if (getIntent().hasExtra("backgroundImageUrl_key")) {
            String url = getIntent().getStringExtra("backgroundImageUrl_key");
            editorState.loadBackgroundFromUrl(url, new Completion());

        } else if (getIntent().hasExtra("backgroundColor_key")) {
            int backgroundColor = getIntent().getIntExtra("backgroundColor_key", Color.LTGRAY);
            editorState.setBackgroundColor(backgroundColor);
        } else {
            // Reached only when none of the editor's own keys is present, for example when another
            // app shares content here.
            handleSendIntent();
        }
    }

    private void handleSendIntent() {
        Intent intent = getIntent();
        String action = intent.getAction();
        String type = intent.getType();

        if (Intent.ACTION_SEND.equals(action) && type != null) {
            if ("text/plain".equals(type)) {
                handleSharedText(intent); // Handle text being sent
            } else if (type.startsWith("image/")) {
                handleSharedImage(intent); // Handle single image being sent
            }
        }
    }

    private void handleSharedImage(Intent intent) {
        // Returns quietly when there are no extras or when EXTRA_STREAM is not a Uri.
        if (intent.getExtras() == null || !(getIntent().getExtras().get(Intent.EXTRA_STREAM) instanceof Uri)) {
            return;
        }
        Uri imageUri = (Uri) getIntent().getExtras().get(Intent.EXTRA_STREAM);
        String imagePath;
        if (imageUri == null) return;

        if (imageUri.toString().contains("file://")) {
            imagePath = imageUri.toString().substring("file://".length());
            if (!new File(imagePath).exists()) {
                imagePath = Uri.decode(imageUri.toString().substring("file://".length()));
            }
        } else {
            // Other URIs are resolved to a local path first. Failing that, the content is copied
            // into the temp folder, and if the copy yields an empty path while the network is
            // down, a Wi-Fi settings dialog is offered.
            imagePath = BitmapLoader.getPathFromUri(imageUri, this);

            if (imagePath == null) {
                imagePath = BitmapLoader.copyUriToDir(this, imageUri, CachePaths.getTmpDir());

                if (TextUtils.isEmpty(imagePath)
                        && !NetworkUtil.isNetworkAvailable(getApplicationContext())) {
                    DialogHelper.showWifiSettingsDialog(this);
                }
            }
        }

        // A path that is still null ends in the corrupted-file dialog with code -1, whereas
        // onActivityResult passes its request code to that dialog.
        if (imagePath == null) {
            ErrorDialogs.showCorruptedFileDialog(this, -1);
        } else {
            editorState.loadBackgroundFromPath(imagePath, true, new Completion());
        }
    }

    private void handleSharedText(Intent intent) {
        String str = intent.getStringExtra(Intent.EXTRA_TEXT);
    }

    public ProjectChangeNotifier getProjectManager() {
        return projectManager;
    }

    public EditorSession getToolHub() {
        return toolHub;
    }

    public EditorState getEditorState() {
        return editorState;
    }

    public EditorView getEditorView() {
        return editorView;
    }

    /**
     * The software layer gives the view a bitmap of its own for its Porter-Duff clear and
     * checkerboard paints. setEditorState must run before the view draws or handles touches, since
     * it also builds the view's gesture handling.
     */
    private void initEditorView(Bundle savedInstanceState) {
        editorView = findViewById(R.id.editor_view);
        editorView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        editorView.setEditorState(editorState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paste visibility and density values are refreshed each time the screen returns to the
        // foreground.
        toolHub.getOptions().updatePasteVisibility();
        DensityUtils.init(this);
        if (!BillingHelper.isAdFree() && adHelper != null) {
            adHelper.resume(this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (!BillingHelper.isAdFree() && adHelper != null) {
            adHelper.pause(this);
        }
    }

    @Override
    public void onBackPressed() {
        // The cases are checked in order, and only the first match acts. An open options panel is
        // confirmed, background or bitmap crop fragments get the default back (which pops them),
        // and the text brush fragment saves its mask. Otherwise the editor panel may consume the
        // press, or the activity leaves.
        if (toolHub.getOptions().isPanelVisible()) {
            toolHub.getOptions().confirm("Back (system) button");
        } else if (getFragmentManager().findFragmentByTag("tag_cropFragBackground") != null
                || getFragmentManager().findFragmentByTag("tag_flipRotateFragBackground") != null
                || getFragmentManager().findFragmentByTag("tag_squareFitFragBackground") != null
                || getFragmentManager().findFragmentByTag("tag_cropFragBitmapOverlay") != null) {
            super.onBackPressed();
        } else if (getFragmentManager().findFragmentByTag("tag_textBrushFragment") != null) {
            ((MaskEditorFragment) getFragmentManager()
            .findFragmentByTag("tag_textBrushFragment"))
            .saveMask(null);
        } else if (toolHub.getEditorPanel().handleBack()) {
            // nothing to do.
        } else {
            // Leaving from the save and share fragment logs a return to the editor and does not
            // save. Leaving the editor itself saves the project state first.
            if (getFragmentManager().findFragmentByTag("tag_saveShareFragBackground") != null) {
                AnalyticsEvents.logPreviewBackToEditor();
                super.onBackPressed();
            } else {
                AnalyticsEvents.logEditorSystemBackToHome();
                ProjectStateStore.saveState(editorState);
                super.onBackPressed();
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Both write into the bundle that onCreate passes back to the notifier and session on
        // recreation.
        editorState.saveState(outState);
        projectManager.saveState(outState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        toolHub.refreshPanel();

        // An open popup on the editor panel is dismissed so it does not outlive the activity's
        // window.
        if (toolHub.getEditorPanel().getActivePopup() != null) {
            toolHub.getEditorPanel().getActivePopup().dismiss();
        }

        if (!BillingHelper.isAdFree() && adHelper != null) {
            adHelper.destroy(this);
        }
    }

    /**
     * Loads the picture as the background; the swap becomes an undo step once the load completes.
     */
    private void loadBackgroundRecorded(String path) {
        // Captured before loading so the history step pairs the old path with the new one. The
        // step is recorded from onComplete, after the new background is in place.
        final String previousPath = editorState.getBackgroundSource().getFilePath();
        editorState.loadBackgroundFromPath(path, true, new Completion() {
            @Override
            public void onComplete() {
                String newPath = editorState.getBackgroundSource().getFilePath();
                projectManager.onBackgroundBitmapChanged(previousPath, newPath);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        // if user cancels/fails to pick a photo, do nothing
        if (resultCode != Activity.RESULT_OK) return;

        switch (requestCode) {
            // Codes 1, 4 and 8 copy the picked image into a folder first. When the copy returns
            // null, they show the corrupted-file dialog with their own code.
            case 1: { // background from gallery
                AnalyticsEvents.logGalleryBackgroundEditor();
                String path = BitmapLoader.copyResultToDir(this, data, CachePaths.getTmpDir());
                if (path == null) {
                    ErrorDialogs.showCorruptedFileDialog(this, 1);
                    break;
                }
                loadBackgroundRecorded(path);
                break;
            }
            case ImagePicker.CAMERA_REQUEST_CODE: { // background from camera
                AnalyticsEvents.logCameraBackgroundEditor();
                String path = CameraPathHelper.readCameraImage(this, data);
                loadBackgroundRecorded(path);
                break;
            }

            case 4: { // photo overlay
                AnalyticsEvents.logOverlayAction(AnalyticsEvents.OverlayKind.OVERLAY_TYPE_PHOTO);
                String photoPath = BitmapLoader.copyResultToDir(this, data, CachePaths.getTmpDir());
                if (photoPath == null) {
                    ErrorDialogs.showCorruptedFileDialog(this, 4);
                    break;
                }
                editorState.addPhoto(photoPath);
                break;
            }

            case 5: { // sticker overlay
                AnalyticsEvents.logOverlayAction(AnalyticsEvents.OverlayKind.OVERLAY_TYPE_STICKER);
                // Uses resource id 0 when the extra is missing.
                int drawableResId = data.getIntExtra("drawableResId_key", 0);
                editorState.addStickerResource(drawableResId);
                break;
            }

            // Only saves the project state.
            case 7:
                ProjectStateStore.saveState(editorState);
                break;

            case 8: { // text fill texture
                // Copied among the project's files, which a restored project keeps (Home clears
                // the temp folder).
                String imagePath = BitmapLoader.copyResultToDir(this, data, CachePaths.getOverlayDir());
                if (imagePath == null) {
                    ErrorDialogs.showCorruptedFileDialog(this, 8);
                } else {
                    TextOverlay selectedText = editorState.getSelectedText();
                    if (selectedText != null) {
                        // Recording starts before the texture changes and is recorded afterwards,
                        // so the history step holds both states. Nothing happens when no text is
                        // selected.
                        HistoryRecorder recorder = projectManager.startRecording(selectedText);
                        selectedText.setTexture(imagePath);
                        recorder.record(selectedText);
                        toolHub.getTextTools().refreshTexturePanel(selectedText);
                    }
                }
                break;
            }
        }
    }

    /**
     * True only for a non-null EditorActivity that is not finishing.
     */
    public static boolean isLiveActivity(Activity activity) {
        return (activity != null
                && !activity.isFinishing()
                && activity instanceof EditorActivity);
    }
}
