package unnamed;

/** Class used to log exceptions, either via the crash reporter or the error log. */
public class ExceptionLogger {
    /**
     * Log the exception.
     */
    public static void logException(Throwable e) {
        // With no message, only the exception is written to the error log.
        logException(null, e);
    }

    /**
     * Log a new exception created with the given message.
     *
     * @param errorMessage message of the logged exception
     */
    public static void logException(String errorMessage) {
        // The new exception's stack trace points at this method's caller.
        logException(errorMessage, new Exception(errorMessage));
    }

    /**
     * Log the exception via the crash reporter if logging is enabled, otherwise via the error log.
     *
     * @param errorMessage optional message written to the error log before the exception
     * @param e            Throwable error to log
     */
    public static void logException(String errorMessage, Throwable e) {
        // When logging is enabled, errorMessage is not recorded. Only the throwable goes to the
        // crash reporter.
        if (Logger.isEnabled()) {
            CrashReporter.logException(e);
        } else {
            if (errorMessage != null) {
                ErrorLog.write(errorMessage);
            }
            ErrorLog.write(e);
        }
    }
}
