package unnamed;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

/**
 * Requests runtime permissions.
 */
public class PermissionHelper {

    /**
     * callbackIfGranted runs right away only when the permission is not required or is already
     * granted. Otherwise the outcome arrives in onRequestPermissionsResult with requestCode, and
     * this class never calls the callback.
     */
    public static void requestWriteStoragePermission(final Activity activity, final String rationale,
                    final int requestCode, final Runnable callbackIfGranted) {
        if (SystemUtils.requiresStoragePermission()) {

            String permission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
            String rationaleDefaultValue = "Application needs this permission to save files.";
            // A null rationale is replaced with the default text. The default is used only if the
            // rationale dialog is shown.
            String rationaleUsed = rationale != null? rationale : rationaleDefaultValue;

            requestPermission(permission, activity, rationaleUsed, requestCode, callbackIfGranted);
        } else {
            callbackIfGranted.run();
        }
    }

    public static void requestPermission(final String permission, final Activity activity,
                                         final String rationale, final int requestCode,
                                         final Runnable callbackIfGranted) {
        // This branch may show a dialog, so call it from the activity's UI thread.
        if (ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED) {
            // Permission already granted
            callbackIfGranted.run();
        } else {
            // The rationale dialog appears first, and the system request is made only after the
            // user presses OK.
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                // Provide an additional rationale to the user. This would happen if the user denied
                // the request previously, but didn't check the "Don't ask again" checkbox.

                new AlertDialog.Builder(activity)
                        .setTitle("Info")
                        .setMessage(rationale)
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            // Only the OK button triggers the request. If the dialog is dismissed
                            // any other way, no request is made and nothing is delivered.
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Request missing permission; the actual result will be delivered to
                                // onRequestPermissionsResult()
                                ActivityCompat.requestPermissions(activity,
                                        new String[]{permission}, requestCode);
                            }
                        }).show();
            } else {
                // Request missing permission; the actual result will be delivered to
                // onRequestPermissionsResult()
                ActivityCompat.requestPermissions(activity, new String[]{permission},
                        requestCode);
            }
        }
    }

}
