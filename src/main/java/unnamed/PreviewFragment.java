/*
 * Shows the finished image with its pixel size, a low-resolution warning, save and share buttons,
 * an ad, and a Done button that appears after a save or share. Save opens SaveImageDialog, and
 * share sends the editor's result bitmap through ShareHelper. Done schedules a PreviewHomeHandler
 * under the key "preview_home", and its action opens HomeActivity. The Done button's visibility is
 * written to saved state and read back in setupViews, and a still-pending "preview_home" action is
 * run again after recreation.
 */
package unnamed;

import com.solsavex.addtext.R;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.solsavex.addtext.AddTextApplication;
import com.solsavex.addtext.ui.editor.EditorActivity;
import com.solsavex.addtext.ui.home.HomeActivity;

/**
 * Preview screen of the result image with save and share actions.
 */
public class PreviewFragment extends Fragment {
    private View doneButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // After recreation, a still-registered "preview_home" action is run again through a
        // handler bound to this fragment.
        if (savedInstanceState != null && InterstitialPreloader.getInstance().getPendingAction("preview_home") != null) {
            new PreviewHomeHandler().run();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_dialog_preview, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        setupViews(view, savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // Stored so that setupViews can restore the Done button after recreation.
        outState.putBoolean("doneBtnVisible",doneButton.getVisibility() == View.VISIBLE);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The result bitmap cache is released whenever this view goes away, including after the
        // Edit button removes the fragment.
        if (EditorActivity.isLiveActivity(getActivity())) {
            ((EditorActivity) getActivity()).getEditorState().clearResultCache();
        }
    }

    private void setupViews(View root, Bundle savedInstanceState) {
        final EditorActivity hostActivity = (EditorActivity) getActivity();

        // Go back.
        root.findViewById(R.id.button_edit).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view) {
                AnalyticsEvents.logPreviewUpToEditor();
                FragmentManager fm = hostActivity.getFragmentManager();
                // Removes this fragment, then pops the back stack entry that was pushed when it
                // was added.
                fm.beginTransaction().remove(PreviewFragment.this).commit();
                fm.popBackStack();
            }
        });

        // Done button.
        doneButton = root.findViewById(R.id.button_done);
        // Hidden on first show; visible again only if it was visible when state was saved.
        doneButton.setVisibility(savedInstanceState!=null && savedInstanceState.getBoolean("doneBtnVisible")?
                View.VISIBLE:View.GONE);
        doneButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View _view)
            {
                AnalyticsEvents.logPreviewDone();
                // Home is opened through the preloader rather than directly, because
                // PreviewHomeHandler's performAction is what starts HomeActivity.
                InterstitialPreloader.getInstance().schedule("preview_home", AddTextApplication.getInstance(), new PreviewHomeHandler());
            }
        });
        updateSizeLabel();

        // Save image button.
        root.findViewById(R.id.save).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                AnalyticsEvents.logPreviewTap("Save_Image");

                SaveImageDialog dialog = new SaveImageDialog();
                dialog.show(hostActivity.getFragmentManager(), "saveDialog_tag");
                // Done appears as soon as the dialog opens, before any save has finished or even
                // started.
                doneButton.setVisibility(View.VISIBLE);
            }
        });

        // Share button.
        root.findViewById(R.id.share).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Returns quietly if the host is no longer a live EditorActivity.
                if (!EditorActivity.isLiveActivity(getActivity())) {
                    return;
                }
                AnalyticsEvents.logPreviewTap("Share_Image");

                EditorActivity editorActivity = (EditorActivity) getActivity();
                // Request code 7 tags the share result; the transparency flag, the temp directory
                // and the CacheMemoryConfig authority are passed along with the bitmap.
                ShareHelper.shareImage(editorActivity.getEditorState().getResultBitmap(),
                        editorActivity, 7, CachePaths.getTmpDir(), CacheMemoryConfig.getAuthority(),
                        editorActivity.getEditorState().isBackgroundTransparent(), getString(R.string.editor_share_title));
                // Overlays are logged only when the state is dirty; sharing does not clear the
                // flag, unlike a successful save in SaveImageDialog.
                if (editorActivity.getEditorState().isStateDirty()) {
                    AnalyticsEvents.logSavedOverlays(editorActivity.getEditorState().getOverlays());
                }
                doneButton.setVisibility(View.VISIBLE);
            }
        });

        AdView adView = root.findViewById(R.id.adView);
        // When ads are off, the ad view is hidden and no request is made; otherwise one ad is
        // loaded.
        if (BillingHelper.isAdFree()) {
            adView.setVisibility(View.GONE);
        } else {
            adView.loadAd(new AdRequest.Builder().build());
        }
        AnalyticsEvents.logScreenView("Preview");
    }

    // Show the result image and its size.
    private void updateSizeLabel() {
        if (getView() == null) {
            return; // is destroyed
        }

        EditorActivity editorActivity = ((EditorActivity) getActivity());
        // The size shown is that of the background source, not the result bitmap.
        int imageWidth = editorActivity.getEditorState().getBackgroundSource().getWidth();
        int imageHeight = editorActivity.getEditorState().getBackgroundSource().getHeight();
        ((ImageView) getView().findViewById(R.id.preview_image)).setImageBitmap(editorActivity.getEditorState().getResultBitmap());
        ((TextView) getView().findViewById(R.id.preview_dialog_image_resolution)).setText(imageWidth+" x "+imageHeight);

        TextView resWarningLabel = getView().findViewById(R.id.preview_dialog_resolution_warning);
        if (isSmallImage(imageWidth, imageHeight)) {
            resWarningLabel.setVisibility(View.VISIBLE);
            resWarningLabel.setText(R.string.editor_msg_image_resolution_warning);
        } else {
            resWarningLabel.setVisibility(View.GONE);
        }

    }

    // Whether the image has fewer pixels than 300 x 300.
    private boolean isSmallImage(int imageWidth, int imageHeight) {
        // Example: 200 x 400 is 80000 pixels, which is under 90000, so the warning shows; 300 x
        // 300 is exactly 90000 and shows no warning.
        return imageWidth * imageHeight < 300 * 300;
    }

    class PreviewHomeHandler extends InterstitialPreloader.PendingAction {

        private PreviewHomeHandler() {
        }

        @Override
        protected boolean isActivityAlive() {
            // False when the fragment is detached (no activity) or when the activity is finishing.
            return getHostActivity() != null && !getHostActivity().isFinishing();
        }

        @Override
        protected void performAction() {
            HomeActivity.start(getHostActivity());
        }

        @Override
        protected Activity getHostActivity() {
            return PreviewFragment.this.getActivity();
        }

        @Override
        protected String getKey() {
            return "preview_home";
        }
    }



}
