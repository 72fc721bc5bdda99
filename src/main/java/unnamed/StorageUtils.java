/*
 * Small file helpers for saving: they check folder writability, create folders and files, and open
 * an output stream, reporting failure with false or null rather than with exceptions.
 */
package unnamed;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * File operations of the save.
 */
public class StorageUtils {

    public static boolean isWritable(String dir) {
        File file = new File(dir);
        return file.isDirectory() && file.canWrite();
    }

    public static boolean canCreate(String dir) {
        File file = new File(dir);
        // mkdirs returns false for a folder that already exists, so an existing folder yields
        // false here; isWritable covers that case.
        return file.mkdirs() && file.canWrite();
    }

    /** Creates the file; returns its path, or null when it cannot be created. */
    public static String createFile(String path) {
        File file = new File(path);
        try {
            // An existing file counts as created and its path is returned; a later
            // openOutputStream truncates it.
            if (file.exists() || file.createNewFile()) {
                return file.getAbsolutePath();
            }
        } catch (IOException e) {
            // not creatable
        }
        return null;
    }

    public static OutputStream openOutputStream(String path) {
        try {
            // The caller must close the stream; a file that cannot be opened gives null.
            return new FileOutputStream(path);
        } catch (IOException e) {
            return null;
        }
    }
}
