package unnamed;

import android.util.Log;

/**
 * Stand-in for the event log of the analytics service: lines go to the Android log.
 */
public class Logger {

    public static void log(String event) {
        Log.d("Event", event);
    }

    public static void d(String message) {
        Log.d("Event", message);
    }
}
