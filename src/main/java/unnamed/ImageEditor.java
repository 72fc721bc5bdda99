/*
 * Holds only the listener interface through which the photo edit screen reports errors, readiness,
 * a request to go on editing and a finished save back to its host. onEdit and onSave both pass the
 * adjust values, the filter set and the intensity, so the host can carry the edit state forward.
 */
package unnamed;

import android.graphics.Bitmap;
import android.net.Uri;

import com.lanlavo.image.data.FilterSetData;

/**
 * The photo edit (crop) screen's contract with its host activity.
 */
public class ImageEditor {
    public interface ImageEditListener {
        void onError(Throwable throwable, String message);

        void onImageReady();

        /** The photo to go on editing with: mode, path, adjust values, filters, intensity. */
        void onEdit(int mode, String path, AdjustValues adjustValues, FilterSetData filterSet, int intensity);

        /** A saved crop: its uri, the original's path, adjust values, filters, intensity, format. */
        void onSave(Uri croppedUri, String originalPath, AdjustValues adjustValues, FilterSetData filterSet, int intensity,
                Bitmap.CompressFormat format);
    }
}
