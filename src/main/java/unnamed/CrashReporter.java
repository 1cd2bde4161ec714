package unnamed;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Collects what a crash report tells: the stack trace, the app and Android versions and the
 * device model.
 */
public class CrashReporter {

    private static final String TAG = "CrashReporter";

    private static CrashReporter instance;

    private final Context context;

    public String stackTrace;
    public String appVersion;
    public String androidVersion;
    public String phoneModel;

    private CrashReporter(Context context) {
        this.context = context;
    }

    public static synchronized CrashReporter getInstance(Context context) {
        if (instance == null) {
            instance = new CrashReporter(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Writes the exception with its stack trace to the log.
     */
    public static void logException(Throwable e) {
        Log.e(TAG, "Exception", e);
    }

    /**
     * Fills the public fields for the given exception (which may be null).
     *
     * @param log also write the collected report to the log
     */
    public void collectCrashInfo(Throwable e, boolean log) {
        if (e != null) {
            StringWriter writer = new StringWriter();
            e.printStackTrace(new PrintWriter(writer));
            stackTrace = writer.toString();
        } else {
            stackTrace = "";
        }
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            appVersion = info.versionName + " (" + info.versionCode + ")";
        } catch (PackageManager.NameNotFoundException ex) {
            appVersion = "unknown";
        }
        androidVersion = Build.VERSION.RELEASE + " (API " + Build.VERSION.SDK_INT + ")";
        phoneModel = Build.MANUFACTURER + " " + Build.MODEL;

        if (log) {
            Log.e(TAG, "App " + appVersion + ", Android " + androidVersion + ", " + phoneModel + "\n" + stackTrace);
        }
    }
}
