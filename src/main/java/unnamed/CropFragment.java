/*
 * Sets up a crop view on either the background or the selected photo overlay. The choice is made
 * by a flag that newInstance stores in the fragment arguments. onViewCreated reads the matching
 * bitmap from the editor state and wires the close and done buttons. Done sends the cropped bitmap
 * to the matching tool, either photo tools or the main menu. The crop rectangle survives
 * recreation through the instance state bundle.
 */
package unnamed;

import android.app.Fragment;
import android.app.FragmentManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.solsavex.addtext.R;
import com.solsavex.addtext.ui.editor.EditorActivity;
import com.solsavex.addtext.ui.editor.tools.CropEditorView;

/**
 * Crops the background, or the selected photo overlay, with a frame. Done hands the cropped bitmap
 * to the tool panel that opened it; Back and close leave the picture unchanged.
 */
public class CropFragment extends Fragment {

    private static final String ARG_BITMAP_OVERLAY = "bitmapOverlay";

    private CropEditorView cropView;

    /**
     * The flag goes into arguments, not a field, so it survives the fragment being recreated by
     * the framework.
     */
    public static CropFragment newInstance(boolean bitmapOverlay) {
        CropFragment fragment = new CropFragment();
        Bundle args = new Bundle();
        args.putBoolean(ARG_BITMAP_OVERLAY, bitmapOverlay);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * No arguments means the background is cropped.
     */
    private boolean isBitmapOverlay() {
        return getArguments() != null && getArguments().getBoolean(ARG_BITMAP_OVERLAY);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_crop, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The cast requires the host to be an EditorActivity.
        EditorActivity activity = (EditorActivity) getActivity();

        Bitmap image;
        if (isBitmapOverlay()) {
            BitmapOverlay overlay = activity.getEditorState().getSelectedPhoto();
            // With no selected photo the view receives a null image.
            image = overlay != null ? overlay.getImage().getBitmap() : null;
        } else {
            image = activity.getEditorState().getBackgroundBitmap();
        }

        cropView = view.findViewById(R.id.crop_view);
        cropView.setImage(image);
        if (savedInstanceState != null) {
            // The key must match the one written in onSaveInstanceState.
            cropView.setCropRect(savedInstanceState.getParcelable("cropRect"));
        }

        view.findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });

        view.findViewById(R.id.btn_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveResult();
            }
        });
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (cropView != null) {
            // cropView is null when onSaveInstanceState runs before any view was created, so
            // nothing is saved then.
            outState.putParcelable("cropRect", cropView.getCropRect());
        }
    }

    private void saveResult() {
        EditorActivity activity = (EditorActivity) getActivity();
        // The same argument flag that picked the source picks the destination, so a photo crop
        // never replaces the background.
        Bitmap result = cropView.getCroppedBitmap();
        // When there is no cropped bitmap, nothing is applied, but the fragment still closes.
        if (result != null) {
            if (isBitmapOverlay()) {
                activity.getToolHub().getPhotoTools().applyBitmap(result);
            } else {
                activity.getToolHub().getMenu().replaceBitmap(result);
            }
        }
        close();
    }

    private void close() {
        FragmentManager fragmentManager = getActivity().getFragmentManager();
        // Removing the fragment and then popping the back stack both happen, so the crop screen
        // goes away whether or not it was added with a back-stack entry.
        fragmentManager.beginTransaction().remove(this).commit();
        fragmentManager.popBackStack();
    }
}
