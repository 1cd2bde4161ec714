package unnamed;

import android.util.Log;

/**
 * The error log of builds that are not debuggable.
 */
public class ErrorLog {

    private static final String TAG = "ErrorLog";

    public static void write(String message) {
        Log.e(TAG, message);
    }

    public static void write(Throwable e) {
        Log.e(TAG, String.valueOf(e), e);
    }
}
