/*
 * Helpers for the collage editor: deleting a photo's edited copy, and telling whether a
 * multi-photo collage is open.
 */
package unnamed;

import com.lanlavo.collage.activities.CollageActivity;

import java.io.File;

public class CollageUtil {

    /**
     * Deletes the edited copy the app made of a removed photo; the user's original stays.
     */
    public static void deleteImage(CollageActivity activity, ImageItem item) {
        // Returns early for a null item, an item with no edited copy, or an edited path equal to
        // the original, so the original path itself is never deleted here.
        if (item == null || item.editedPath == null || item.editedPath.equals(item.path)) {
            return;
        }
        // The result of delete is ignored, so a file that is already missing is not an error.
        new File(item.editedPath).delete();
    }

    /**
     * True while a collage of more than one photo is being edited.
     */
    public static boolean isActive() {
        ImageItem[] images = AppConfig.getInstance().getImages();
        // One photo, or none, does not count as active.
        return images != null && images.length > 1;
    }
}
