package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import java.io.File;

/**
 * Starts the pick of a picture; the result comes back to the activity's onActivityResult.
 */
public class ImagePicker {

    /**
     * Request code of a background photo taken with the camera. The activities read the photo with
     * CameraPathHelper.readCameraImage.
     */
    public static final int CAMERA_REQUEST_CODE = 2;

    /**
     * Picks a picture from the gallery under requestCode. For the background (request code 1) the
     * camera is offered too, when the device has a camera app.
     */
    public static void pick(final Activity activity, final int requestCode) {
        final Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (requestCode != 1 || captureIntent.resolveActivity(activity.getPackageManager()) == null) {
            pickImage(activity, requestCode);
            return;
        }
        new AlertDialog.Builder(activity)
                .setItems(new String[]{"Gallery", "Camera"}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0) {
                            pickImage(activity, requestCode);
                        } else {
                            takePhoto(activity, captureIntent);
                        }
                    }
                })
                .show();
    }

    /**
     * Picks a picture from the gallery under requestCode.
     */
    public static void pickImage(Activity activity, int requestCode) {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * The camera writes the photo to a file in the temp folder, whose path is kept in the
     * "cameraTmpImagePath" pref for CameraPathHelper.
     */
    private static void takePhoto(Activity activity, Intent captureIntent) {
        File photoFile = new File(CachePaths.getTmpDir(), "camera.jpg");
        photoFile.getParentFile().mkdirs();
        photoFile.delete();
        activity.getSharedPreferences("addtext", Context.MODE_PRIVATE)
                .edit()
                .putString("cameraTmpImagePath", photoFile.getAbsolutePath())
                .commit();

        Uri photoUri = FileProvider.getUriForFile(activity, CacheMemoryConfig.getAuthority(), photoFile);
        captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
        captureIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivityForResult(captureIntent, CAMERA_REQUEST_CODE);
    }
}
