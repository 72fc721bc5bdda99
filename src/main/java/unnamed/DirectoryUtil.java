/*
 * Finds the app's storage folders and tests paths. getRootDir prefers the external files folder
 * and falls back to internal storage. exists and isValidFile check a path as a file or as a
 * folder.
 */
package unnamed;

import android.content.Context;

import com.lanlavo.base.AppContext;

import java.io.File;

/**
 * The app's own folders, and checks on paths.
 */
public class DirectoryUtil {

    /** The app's folder on external storage (internal storage when there is none). */
    public static File getRootDir() {
        Context context = AppContext.getAppContext();
        File dir = context.getExternalFilesDir(null);
        // getExternalFilesDir returns null when external storage is unavailable, so internal
        // storage is used then.
        return dir != null ? dir : context.getFilesDir();
    }

    /** A save folder that is always writable: Pictures inside the root folder. */
    public static String getFallbackDir() {
        // Only the path is built here; the folder is not created.
        return new File(getRootDir(), "Pictures").getAbsolutePath();
    }

    public static boolean exists(String path, boolean directory) {
        // A null path counts as absent.
        if (path == null) {
            return false;
        }
        File file = new File(path);
        return directory ? file.isDirectory() : file.isFile();
    }

    /** A file that exists and holds data (or, with directory, an existing folder). */
    public static boolean isValidFile(String path, boolean directory) {
        // A file of zero length fails the check; a folder only needs to exist.
        return exists(path, directory) && (directory || new File(path).length() > 0);
    }
}
