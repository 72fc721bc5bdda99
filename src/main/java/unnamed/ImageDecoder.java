/*
 * Decodes in two passes. A bounds-only pass reads the image size, BitmapManager.sampleSize picks a
 * sample size from that size and the target, then the real pass decodes with that sample size and
 * the given config.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Decodes an image file sampled down while it still covers w x h.
 */
public class ImageDecoder {
    public static Bitmap decodeFile(String path, int w, int h, Bitmap.Config config) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, opts);
        opts.inSampleSize = BitmapManager.sampleSize(opts.outWidth, opts.outHeight, w, h);
        opts.inJustDecodeBounds = false;
        opts.inPreferredConfig = config;
        return BitmapFactory.decodeFile(path, opts);
    }
}
