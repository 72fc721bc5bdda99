package unnamed;

import android.util.Log;

/**
 * Stand-in for the event log of the analytics service and the work library's logger: lines go to
 * the Android log.
 */
public class Logger {

    private static final Logger instance = new Logger();

    public static void log(String event) {
        Log.d("Event", event);
    }

    public static void d(String message) {
        Log.d("Event", message);
    }

    public static Logger get() {
        return instance;
    }

    public static String tagWithPrefix(String tag) {
        return "WM-" + tag;
    }

    public void debug(String tag, String message, Throwable... throwables) {
        Log.d(tag, message, throwables.length > 0 ? throwables[0] : null);
    }
}
