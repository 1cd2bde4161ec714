package unnamed;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

/**
 * System helpers: clipboard text, the runtime-permission check, restarting the app.
 */
public class SystemUtils {

    /**
     * Runtime permissions exist from Android 6.0 (API 23).
     */
    public static boolean requiresStoragePermission() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    /**
     * The text of the first clipboard item, or null when there is none.
     */
    public static CharSequence getClipboardText(Context context) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard == null || !clipboard.hasPrimaryClip()) {
            return null;
        }
        ClipData clip = clipboard.getPrimaryClip();
        if (clip == null || clip.getItemCount() == 0) {
            return null;
        }
        CharSequence text = clip.getItemAt(0).coerceToText(context);
        return text == null || text.length() == 0 ? null : text;
    }

    public static boolean hasClipboardText(Context context) {
        return getClipboardText(context) != null;
    }

    /**
     * Starts the home activity (the launcher activity when home is null) in a fresh task and
     * finishes the given activity.
     */
    public static void restartApp(Activity activity, Class<?> home) {
        Intent intent = home != null
                ? new Intent(activity, home)
                : activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
        activity.finish();
    }
}
