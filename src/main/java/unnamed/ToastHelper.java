/*
 * Builds toasts through makeText, which reorders its arguments for Toast.makeText; showToast shows
 * a short toast at once.
 */
package unnamed;

import android.content.Context;
import android.widget.Toast;

/**
 * Toast shortcuts.
 */
public class ToastHelper {

    public static void showToast(Context context, String text) {
        makeText(text, context, Toast.LENGTH_SHORT).show();
    }

    public static Toast makeText(String text, Context context, int duration) {
        return Toast.makeText(context, text, duration);
    }
}
