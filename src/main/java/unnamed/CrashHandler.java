/*
 * Logs uncaught exceptions and then passes them on. The constructor captures the default handler
 * in place at that moment. Each uncaught exception is logged with the activity's simple class name
 * and then handed to that earlier handler.
 */
package unnamed;

import android.app.Activity;
import android.util.Log;

/**
 * Logs an uncaught exception, then hands it on to the handler that was installed before.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private final Thread.UncaughtExceptionHandler previous;
    private final String screen;

    public CrashHandler(Activity activity) {
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        // A handler installed by an earlier page is skipped, so handlers do not chain up.
        previous = current instanceof CrashHandler ? ((CrashHandler) current).previous : current;
        screen = activity.getClass().getSimpleName();
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        // Logged at error level under the tag CrashHandler, with the stack trace.
        Log.e("CrashHandler", "uncaught in " + screen, throwable);
        // With no earlier handler the exception is only logged, and the thread ends when this
        // returns.
        if (previous != null) {
            previous.uncaughtException(thread, throwable);
        }
    }
}
