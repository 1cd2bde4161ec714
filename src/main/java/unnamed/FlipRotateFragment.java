/*
 * Lets the user flip and rotate the editor's background bitmap in an editor view, and on Done
 * passes the new bitmap to the tool menu's applyFlipRotate. The view starts from the current
 * background, the four buttons each change it in place, and the close and Done buttons both end
 * with close, which takes the fragment off screen.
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
import com.solsavex.addtext.ui.editor.tools.FlipRotateEditorView;

/**
 * Flips and rotates the background in FlipRotateEditorView. Done hands the result to the tool
 * panel; close and Back leave the background unchanged.
 */
public class FlipRotateFragment extends Fragment {

    private FlipRotateEditorView editorView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_flip_rotate, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        EditorActivity activity = (EditorActivity) getActivity();

        // The view is kept in a field so the click listeners below can reach it after
        // onViewCreated returns.
        editorView = view.findViewById(R.id.flip_rotate_editor);
        // The checkerboard is drawn with DST_ATOP, which needs a software layer.
        editorView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        // The view works on the background as it is now; the editor state is not touched until
        // Done.
        editorView.setImage(activity.getEditorState().getBackgroundBitmap());

        view.findViewById(R.id.flip_horizontal_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editorView.flipHorizontal();
            }
        });

        view.findViewById(R.id.flip_vertical_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editorView.flipVertical();
            }
        });

        view.findViewById(R.id.rotate_left_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editorView.rotateLeft();
            }
        });

        view.findViewById(R.id.rotate_right_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editorView.rotateRight();
            }
        });

        view.findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });

        view.findViewById(R.id.btn_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The activity is read again at click time rather than captured from
                // onViewCreated.
                EditorActivity activity = (EditorActivity) getActivity();
                // An untouched image comes back as the same bitmap; nothing is recorded then.
                Bitmap result = editorView.getTransformedBitmap();
                // A null result is skipped, and comparing by reference with the current background
                // is what tells an untouched image apart.
                if (result != null && result != activity.getEditorState().getBackgroundBitmap()) {
                    activity.getToolHub().getMenu().applyFlipRotate(result);
                }
                close();
            }
        });
    }

    private void close() {
        // The fragment is removed in its own transaction, and popBackStack then pops the back
        // stack entry that showed this screen.
        FragmentManager fragmentManager = getActivity().getFragmentManager();
        fragmentManager.beginTransaction().remove(this).commit();
        fragmentManager.popBackStack();
    }
}
