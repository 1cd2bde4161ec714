/*
 * Dialog that collects a file name, a PNG or JPEG format and a quality value, then writes the
 * editor's result bitmap to the shared pictures directory. The name is checked and given an
 * extension, the quality is parsed and clamped, and the write runs in an AsyncTask that swaps the
 * Done button for a progress view while it works. A successful save also persists the project,
 * clears the dirty flag and closes the dialog; a failure shows a toast and leaves the dialog open.
 */
package unnamed;

import com.solsavex.addtext.R;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.solsavex.addtext.ui.editor.EditorActivity;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class SaveImageDialog extends DialogFragment
{

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.SaveImg_Dialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.dialog_main, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View rootView, Bundle savedInstanceState)
    {

        // Suggest file name.
        SimpleDateFormat sdf = new SimpleDateFormat("MM-dd-hh.mm.ss");
        Date date = new Date();
        final EditText fileNameView = rootView.findViewById(R.id.file_name);
        // The suggested name is the default-name string, an underscore and the timestamp; the
        // pattern uses hh, the 12-hour clock, with no AM/PM marker or year.
        fileNameView.setText(getString(R.string.save_image_default_file_name) + "_" + sdf.format(date));

        final RadioGroup formatRadioBtns = rootView.findViewById(R.id.radio_group);
        final boolean hasTransparency = ((EditorActivity) getActivity()).getEditorState().isBackgroundTransparent();
        // PNG is preselected when the background is transparent or the state's PNG hint is set;
        // otherwise JPEG is.
        int checkedId = (hasTransparency || ((EditorActivity) getActivity()).getEditorState().isSaveDialogPngHint()) ? R.id.radio_png : R.id.radio_jpg;
        formatRadioBtns.check(checkedId);

        final EditText qualityView = rootView.findViewById(R.id.quality);
        rootView.findViewById(R.id.button_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DensityUtils.hideKeyboard(v);
                // Values are read when Done is tapped and kept as finals, so the warning dialog's
                // buttons use what was entered at that tap.
                final String fileName = fileNameView.getText().toString();
                final String quality = qualityView.getText().toString();
                final Bitmap.CompressFormat format = (formatRadioBtns.getCheckedRadioButtonId() == R.id.radio_png) ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
                // A transparent image saved as JPEG asks first: Ignore saves JPEG anyway, Use PNG
                // switches the format, and dismissing the warning saves nothing.
                if (hasTransparency
                        && format == Bitmap.CompressFormat.JPEG) {
                    new AlertDialog.Builder(getActivity()).setTitle("Warning").setMessage(
                            "Your image has transparent parts, if you save it with JPEG format you'll lose those parts, but if you save with PNG format you'll preserve transparency.").setNegativeButton(
                            "Ignore", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    saveImage(fileName, Bitmap.CompressFormat.JPEG, quality);
                                }
                            }).setPositiveButton("Use PNG", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            saveImage(fileName, Bitmap.CompressFormat.PNG, quality);
                        }
                    }).show();
                } else {
                    saveImage(fileName, format, quality);
                }
            }
        });

    }

    /**
     * Swaps the Done button and its progress view; does nothing once the view is gone.
     */
    void setProgressVisible(boolean visible) {
        if (getView() == null) {
            return;
        }
        getView().findViewById(R.id.button_done).setVisibility(visible ? View.GONE : View.VISIBLE);
        getView().findViewById(R.id.button_done_progress).setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @SuppressLint("StaticFieldLeak")
    void saveImage(String fileName, final Bitmap.CompressFormat format, String quality) {
        // Also covers the warning dialog's buttons, which can fire after this dialog has been
        // dismissed.
        if (getView() == null) {
            return; // dialog was dismissed
        }
        // Sanity checks.
        fileName = fileName.trim();
        // The error is shown on the file name's input layout, and the progress view is turned back
        // off.
        if (StringUtils.isEmpty(fileName)) {
            ((TextInputLayout) getView().findViewById(R.id.file_name_hint)).setError("File name can't be empty");
            setProgressVisible(false);
            return;
        }

        final String directory = CachePaths.getSharedPicturesPath();
        // "photo" becomes "photo.jpg" (or "photo.png"), and "photo.jpg" is kept.
        final String extension = format == Bitmap.CompressFormat.PNG ? "png" : "jpg";
        // The match ignores case, so "Photo.JPG" keeps its name.
        if (!fileName.toLowerCase().endsWith(extension.toLowerCase())) {
            fileName += "." + extension; // append extension
        }
        final String finalFileName = fileName;

        final File imageFile = new File(directory, finalFileName);
        // An existing file is never overwritten; the user has to choose another name.
        if (imageFile.exists()) {
            ((TextInputLayout) getView().findViewById(R.id.file_name_hint)).setError("File name already exists");
            setProgressVisible(false);
            return;
        }

        // Parse and clamp the compression quality.
        int compressionQuality = 90;
        try {
            compressionQuality = Integer.parseInt(quality);
        } catch (NumberFormatException e) { /* ignored */ }
        if (compressionQuality < 0) {
            compressionQuality = 0;
        }
        if (compressionQuality > 100) {
            compressionQuality = 100;
        }
        final int finalCompressionQuality = compressionQuality;

        // Captured before the task starts and used by both the background and the completion
        // steps.
        final EditorActivity editorActivity = ((EditorActivity) getActivity());
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                return saveInBackground(params);
            }

            @Override
            protected void onPostExecute(Boolean success) {
                onSaveFinished(success);
            }

            @Override
            protected void onPreExecute() {
                // Runs on the UI thread before doInBackground and hides Done, so it cannot be
                // tapped again during the write.
                setProgressVisible(true);
            }

            // Save result image to storage.
            protected Boolean saveInBackground(Void... params) {
                final File savedImage = BitmapLoader.saveBitmap(directory, finalFileName, editorActivity.getEditorState().getResultBitmap(),
                        format, finalCompressionQuality, editorActivity, true);
                // Success means saveBitmap returned a file; null counts as failure.
                return savedImage != null;
            }

            protected void onSaveFinished(Boolean success) {
                // When the editor is finishing, the UI updates and the analytics log below are
                // both skipped.
                if (editorActivity.isFinishing()) {
                    return;
                }
                setProgressVisible(false);
                if (success) {
                    // A successful image save also writes the project state in the background.
                    ProjectStateStore.saveState(editorActivity.getEditorState());
                    Toast.makeText(editorActivity, editorActivity.getString(R.string.editor_msg_image_saved), Toast.LENGTH_SHORT).show();

                    if (editorActivity.getEditorState().isStateDirty()) {
                        AnalyticsEvents.logSavedOverlays(editorActivity.getEditorState().getOverlays());
                    }
                    // Cleared after the optional overlay log, so a later save logs overlays again
                    // only once the flag has been set again.
                    editorActivity.getEditorState().setStateDirty(false);

                    dismiss();
                } else {
                    Toast.makeText(editorActivity, editorActivity.getString(R.string.err_failed_save_image), Toast.LENGTH_SHORT).show();
                }
                // Logged for both outcomes, with the final file name including its extension.
                AnalyticsEvents.logSavedImageInfo(success, finalFileName, extension, finalCompressionQuality);
            }
        }.execute();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Applied on every resume, passing 0.8 as the width factor.
        DensityUtils.setDialogWidth(getView(), getActivity(),.8f);
    }
}
