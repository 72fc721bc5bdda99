package unnamed;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;

/**
 * Stand-in for the crash-reporting service: a report is written to the log. A report that asks
 * to finish closes the screen it came from, as the callers expect after a fatal state.
 */
public class ErrorReporter {

    public static void report(Activity activity, Handler handler, Throwable error, String where) {
        Log.e("ErrorReporter", where, error);
    }

    public static void report(String code, Activity activity, boolean finish) {
        Log.e("ErrorReporter", "error " + code);
        if (finish && activity != null && !activity.isFinishing()) {
            activity.finish();
        }
    }
}
