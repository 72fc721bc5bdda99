/*
 * Singleton that decodes a file with a power-of-two sample chosen by width alone.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Decodes photos for previews.
 */
public class BitmapLoader {
    private static final BitmapLoader INSTANCE = new BitmapLoader();

    public static BitmapLoader getInstance() {
        return INSTANCE;
    }

    /** The photo decoded with the power-of-two sample size that keeps it within maxWidth; null on failure. */
    public Bitmap loadScaled(String path, int maxWidth) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            options.inSampleSize = 1;
            // Doubles until the sampled width fits: 4000 wide with maxWidth 1080 goes 1, 2, 4 and
            // decodes 1000 wide. An unreadable file leaves outWidth non-positive, so the loop
            // stops at 1 and the decode yields null.
            while (options.outWidth / options.inSampleSize > maxWidth) {
                options.inSampleSize *= 2;
            }
            options.inJustDecodeBounds = false;
            return BitmapFactory.decodeFile(path, options);
        } catch (OutOfMemoryError e) {
            return null;
        }
    }
}
