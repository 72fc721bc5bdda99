/*
 * Tells whether any non-null item in the array has exactly the given path; a null array or path
 * gives false, and null items are skipped.
 */
package unnamed;

/**
 * Lookups in the photo array.
 */
public class ArrayUtils {
    public static boolean containsPath(ImageItem[] items, String path) {
        if (items == null || path == null) {
            return false;
        }
        for (ImageItem item : items) {
            if (item != null && path.equals(item.path)) {
                return true;
            }
        }
        return false;
    }
}
