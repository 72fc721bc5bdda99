package unnamed;

import android.app.Activity;
import android.util.Log;

import java.io.File;

/**
 * Stand-in for the analytics service: events and screens are only written to the log. The
 * storage path it hands out for edited pictures is real.
 */
public class Analytics {

    private static final Analytics instance = new Analytics();

    public static Analytics getInstance() {
        return instance;
    }

    public static void logScreen(String screen) {
        Log.d("Analytics", "screen " + screen);
    }

    public static void logEvent(String category, String action, String label) {
        Log.d("Analytics", category + "/" + action + "/" + label);
    }

    public static void logScreenEvent(String screen, String event) {
        Log.d("Analytics", screen + "/" + event);
    }

    public void logEvent(String event) {
        Log.d("Analytics", event);
    }

    /** Folder for the editor's working pictures. */
    public String getBasePath(Activity activity) {
        return DirectoryUtil.getRootDir().getAbsolutePath();
    }

    public String getSuffix() {
        return File.separator + "edit";
    }
}
