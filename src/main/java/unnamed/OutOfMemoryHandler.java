/*
 * Tells the user through an alert dialog with one OK button that memory ran out, then asks the
 * runtime for garbage collection.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.Context;

public class OutOfMemoryHandler {

    public static void showOutOfMemoryDialog(Context context) {
        try {
            new AlertDialog.Builder(context)
                    .setMessage("Your device ran out of memory. Try to close your recent apps.")
                    .setPositiveButton("OK", null)
                    .create()
                    .show();
        } catch (IllegalStateException e) {
            // The exception is logged and swallowed, so collection still runs.
            ExceptionLogger.logException(e);
        }

        // try to reclaim some memory
        Runtime.getRuntime().gc();
    }
}
