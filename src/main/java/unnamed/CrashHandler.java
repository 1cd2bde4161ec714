/*
 * Installs itself as the process-wide default handler for uncaught exceptions and logs every crash
 * through ExceptionLogger. If the callback says it can handle the crash, the throwable is passed
 * to it. Otherwise UncaughtExceptionActivity is started in a new task with the throwable, the home
 * activity class and the email address as extras, and then the current process is killed. Calling
 * register again does not install a second instance.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;

import com.solsavex.common.uncaughtEx.UncaughtExceptionActivity;

/**
 * Default uncaught exception handler that passes the exception to a callback if it can handle it,
 * otherwise opens an activity with the exception and kills the process.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private Context context;
    private Class homeActivity;
    private String emailAddress;
    private CrashCallback callback;

    private CrashHandler(Context context, Class homeActivity,
                         String emailAddress, CrashCallback callback) {
        this.context = context;
        this.homeActivity = homeActivity;
        this.emailAddress = emailAddress;
        this.callback = callback;
    }

    public static boolean register(Context context, Class homeActivity, String email, CrashCallback callback) {
        Logger.info("uncaughtEx", "Registering default exception handler");
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();

        if (current != null) {
            Logger.debug("uncaughtEx", "current handler class=" + current.getClass().getName());
        }

        // The previous default handler is replaced, not kept or chained to.
        if (!(current instanceof CrashHandler)) {
            Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(context, homeActivity, email, callback));
        }

        return false;
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        // canHandle is asked at crash time, so the callback can decide according to the app's
        // state at that moment.
        boolean canHandle = callback != null && callback.canHandle();

        Logger.debug("uncaughtEx", "uncaughtException, printing stack trace canHandle=" + canHandle);
        ExceptionLogger.logException("uncaughtException canHandle=" + canHandle, e);

        if (canHandle) {
            callback.handleException(e);
        } else {
            Logger.debug("uncaughtEx", "uncaughtException, opening handler Activity");
            Intent intent = new Intent(context, UncaughtExceptionActivity.class);
            // Throwable is Serializable, so it can travel as an extra to the activity.
            intent.putExtra("exceptionKey", e);
            // The context is not necessarily an Activity, and starting an activity from any other
            // context requires a new task.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("homeActivityExtra", this.homeActivity);
            intent.putExtra("emailAddressToExtra", emailAddress);
            context.startActivity(intent);
            Logger.debug("uncaughtEx", "uncaughtException, killing current process");
            // Nothing after this line runs, so the crash ends here unless the callback took it.
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }

    public interface CrashCallback {
        public void handleException(Throwable e);
        public boolean canHandle();
    }
}
