/*
 * Resolves the folder for saved pictures: a path stored under saveDirectory in the default
 * preferences wins, else a PhotoEditor folder in public Pictures. getPath creates that folder when
 * needed and switches to DirectoryUtil's folder when it cannot.
 */
package unnamed;

import android.content.Context;
import android.os.Environment;
import android.preference.PreferenceManager;

import java.io.File;

/**
 * Where pictures are saved: the folder the user chose, else Pictures/PhotoEditor.
 */
public class SaveDirectory {

    private static final String KEY = "saveDirectory";

    /** The folder set with setDirectory (by the settings or a save's fallback), else Pictures/PhotoEditor. */
    public static String getDefaultDir(Context context) {
        String path = PreferenceManager.getDefaultSharedPreferences(context).getString(KEY, null);
        // A stored path is returned as it is, even when the folder no longer exists; getPath is
        // the method that creates it.
        return path != null ? path : getPicturesDir(context);
    }

    public static String getPicturesDir(Context context) {
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "PhotoEditor").getAbsolutePath();
    }

    public static String getAltDir(Context context) {
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "PhotoEditor").getAbsolutePath();
    }

    public static void setDirectory(Context context, String path) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(KEY, path).apply();
    }

    /** The save folder, created when missing (the camera writes into it). */
    public static String getPath(Context context) {
        // Without a context no preference can be read, so null is returned.
        if (context == null) {
            return null;
        }
        File dir = new File(getDefaultDir(context));
        // An existing folder is kept, mkdirs runs only for a missing folder, and a failed mkdirs
        // switches to the fallback folder.
        if (!dir.isDirectory() && !dir.mkdirs()) {
            dir = new File(DirectoryUtil.getFallbackDir());
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }
}
