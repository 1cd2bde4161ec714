/*
 * Builds two modal prompts. One offers to open the system Wi-Fi settings screen when there is no
 * connection. The other puts a confirm dialog in front of an editor action, unless the caller says
 * confirmation is not needed.
 */
package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

import com.solsavex.addtext.R;

public class DialogHelper {
    /**
     * Uses the platform AlertDialog. The positive button launches the Wi-Fi settings intent from
     * the given activity. The negative button only closes the dialog.
     */
    public static void showWifiSettingsDialog(final Activity activity) {
        new AlertDialog.Builder(activity)
                .setTitle(R.string.internet_connection)
                .setMessage(R.string.there_is_no_die_connection)
                .setNegativeButton(R.string.dismiss, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // do nothing
                    }
                })
                .setPositiveButton(R.string.turn_on, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activity.startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                    }
                })
                .show();
    }

    /**
     * When needConfirmation is false, the action runs at once on the calling thread. Otherwise it
     * runs only if the user taps the positive button. Cancelling or dismissing the dialog drops
     * the action without running it. This prompt uses the support-library AlertDialog builder
     * instead of the platform one.
     */
    public static void runWithConfirmation(final Runnable action, boolean needConfirmation, Context context) {
        if (needConfirmation) {
            new android.support.v7.app.AlertDialog.Builder(context)
                    .setTitle(R.string.warning)
                    .setMessage(R.string.editor_clean_confirm)
                    .setPositiveButton(R.string.clean, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            action.run();
                        }
                    })
                    .setNegativeButton(R.string.cancel, null)
                    .show();
        } else {
            action.run();
        }
    }
}
