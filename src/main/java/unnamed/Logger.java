package unnamed;

import android.util.Log;

public class Logger {

    private static String logTag = "debug_log";

    /**
     * A single static flag, so setEnabled affects every caller in the process.
     */
    private static boolean enabled = true;

    public static void setEnabled(boolean enabled) {
        Logger.enabled = enabled;
    }

    public static boolean isEnabled() {
        return Logger.enabled;
    }

    // Just logs a message to LogCat as an Info message
    public static int info(String tagID, String message) {
        if (enabled) {
            // Returns whatever Log returns while enabled, and 0 when disabled.
            return Log.i(tagID, message);
        } else return 0;
    }

    // Just logs a message to LogCat as a Debug message
    public static int debug(String tagID, String message) {
        if (enabled) {
            return Log.d(tagID, message);
        } else return 0;
    }

    // Concatenates all values and prints them as Debug message
    public static int debugValues(String tagID, Object... values) {
        if (enabled) {
            // The values are concatenated only when enabled. A null value is appended as "null".
            StringBuilder builder = new StringBuilder();
            for (Object value : values) {
                builder.append(value);
            }
            return Log.d(tagID, builder.toString());
        } else {
            return 0;
        }
    }

    // Just logs a message to LogCat as a Warning
    public static int warn(String tagID, String message) {
        if (enabled) {
            return Log.w(tagID, message);
        } else {
            return 0;
        }
    }

    /**
     * Same as debugValues, but logged at warning level.
     */
    public static int warnValues(String tagID, Object... values) {
        if (enabled) {
            StringBuilder builder = new StringBuilder();
            for (Object value : values) {
                builder.append(value);
            }
            return Log.w(tagID, builder.toString());
        } else {
            return 0;
        }
    }

    public static int warnWithCause(String tagID, String message, Throwable tr) {
        // logged even if the logger is disabled
        return Log.w(tagID, message, tr);
    }

    // Concatenates all values and prints them as Debug message
    public static int debugMessages(String tagID, Object... values) {
        if (enabled) {
            StringBuilder builder = new StringBuilder();
            for (Object value : values) {
                builder.append(value);
            }
            return Log.d(tagID, builder.toString());
        } else return 0;
    }


    public static int errorWithCause(String tagID, String message, Throwable tr) {
        // logged even if the logger is disabled
        return Log.e(tagID, message, tr);
    }
}
