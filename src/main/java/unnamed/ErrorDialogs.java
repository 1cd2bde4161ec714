/*
 * Shows two information dialogs for failures while adding photos. One reports an unreadable or
 * unsupported file and can reopen the image picker when confirmed. The other reports running out
 * of memory, and its button only closes it.
 */
package unnamed;

import com.solsavex.addtext.R;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class ErrorDialogs {

    public static void showCorruptedFileDialog(final Context context, final int photoRequestCode) {
        new AlertDialog.Builder(context)
                .setTitle("Info")
                .setMessage("Corrupted file or unsupported format. Please choose another photo.")
                .setPositiveButton(R.string.Common_Okay, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // -1 means no request code was given, so Okay only closes the dialog. Any
                        // other value casts the context to Activity, so a caller passing a request
                        // code must pass an Activity.
                        if (photoRequestCode != -1) {
                            ImagePicker.pick((Activity) context, photoRequestCode);
                        }
                    }
                })
                .show();
    }

    // Not enough memory. Too many photos are added already.
    public static void showOutOfMemoryDialog(final Context context) {
        new AlertDialog.Builder(context)
                .setTitle("Info")
                .setMessage("Not enough memory. Too many photos are added already.")
                .setPositiveButton(R.string.Common_Okay, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // do nothing
                    }
                })
                .show();
    }
}
