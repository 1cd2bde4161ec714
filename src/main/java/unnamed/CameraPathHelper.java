/*
 * Turns a camera result into an image file path: the temporary capture file's path is read once
 * from the "addtext" shared preferences and kept in a static field, BitmapLoader resolves the
 * intent against that file, and an empty result shows a load-error toast and returns null.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.solsavex.addtext.R;

import java.io.File;

public class CameraPathHelper {

	private static File cameraTmpImageFile;

	public static String readCameraImage(Activity activity, Intent data) {
		if (cameraTmpImageFile == null) {
			cameraTmpImageFile = new File(getCameraTmpImagePath(activity));
		}
		String outFilePath = BitmapLoader.readFromIntent(activity, data, cameraTmpImageFile);

		if (TextUtils.isEmpty(outFilePath)) {
			ToastHelper.showToast(activity, activity.getString(R.string.file_load_error));
			return null;
		}

		return outFilePath;
	}

	private static String getCameraTmpImagePath(Context context) {
		return context
				.getSharedPreferences("addtext", Context.MODE_PRIVATE)
				.getString("cameraTmpImagePath", null);
	}

}
