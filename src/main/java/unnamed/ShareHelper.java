package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.content.FileProvider;

import java.io.File;

/**
 * Sends pictures to other apps through a FileProvider Uri and the system chooser.
 */
public class ShareHelper {

    /**
     * Shares the picture file at path.
     */
    public static void share(String path, Activity activity, String authority, String chooserTitle) {
        Uri uri = FileProvider.getUriForFile(activity, authority, new File(path));
        activity.startActivity(Intent.createChooser(createSendIntent(uri), chooserTitle));
    }

    /**
     * Writes the bitmap to a file in tmpDir (PNG when it has transparent parts, JPEG otherwise)
     * and shares it; the chooser's result comes back under requestCode.
     */
    public static void shareImage(Bitmap bitmap, Activity activity, int requestCode, String tmpDir, String authority,
                                  boolean transparent, String chooserTitle) {
        Bitmap.CompressFormat format = transparent ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
        String fileName = "share_" + System.currentTimeMillis() + (transparent ? ".png" : ".jpg");
        File file = BitmapLoader.saveBitmap(tmpDir, fileName, bitmap, format, 95, activity, false);
        if (file == null) {
            ExceptionLogger.logException("ShareHelper.shareImage() - the image could not be written to " + tmpDir);
            return;
        }
        Uri uri = FileProvider.getUriForFile(activity, authority, file);
        activity.startActivityForResult(Intent.createChooser(createSendIntent(uri), chooserTitle), requestCode);
    }

    private static Intent createSendIntent(Uri uri) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return intent;
    }
}
