/*
 * Decodes an image no larger than a box in two stages: a cheap power-of-two sample during decode,
 * then an exact scale down.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Decodes a photo fitted into a box.
 */
public class BitmapDecoder {
    public static class Size {
        public final int width;
        public final int height;

        public Size(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }

    /** The photo scaled to fit maxWidth x maxHeight (never enlarged); null when it cannot be read. */
    public static Bitmap decodeFitted(String path, int maxWidth, int maxHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        options.inSampleSize = 1;
        // The sample doubles only while the halved image would still cover the box on both sides,
        // so the decode is never smaller than the target. For example, 4000x3000 into 1000x1000
        // gives sample 2 (2000x1500), then s = 0.5 and 1000x750.
        while (options.outWidth / (options.inSampleSize * 2) >= maxWidth
                && options.outHeight / (options.inSampleSize * 2) >= maxHeight) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        Bitmap decoded = BitmapFactory.decodeFile(path, options);
        if (decoded == null) {
            return null;
        }
        float s = Math.min(1f, Math.min((float) maxWidth / decoded.getWidth(), (float) maxHeight / decoded.getHeight()));
        if (s >= 1f) {
            return decoded;
        }
        Bitmap scaled = Bitmap.createScaledBitmap(decoded, Math.max(1, Math.round(decoded.getWidth() * s)),
                Math.max(1, Math.round(decoded.getHeight() * s)), true);
        // createScaledBitmap can return the same object, and that one must not be recycled.
        if (scaled != decoded) {
            decoded.recycle();
        }
        return scaled;
    }
}
