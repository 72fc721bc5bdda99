/*
 * Reads a photo's bounds before any full decode. getSampleSizes proposes sample sizes from the
 * screen size. decodeBitmap takes one of them and first checks the free heap, throwing
 * OutOfMemoryError so the caller can fall back to the next size. saveBitmap writes a result into a
 * folder, creating the folder as needed, and returns the file's Uri.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Decoding and saving of the photos the edit screens work on.
 */
public class ImageFileUtils {

    /**
     * Decodes with the given sample size. pixelDivisor (the sample size squared) scales the full
     * image's pixel count down to the decoded one; when that does not fit in the free heap an
     * OutOfMemoryError lets the caller try the next sample size.
     */
    public static Bitmap decodeBitmap(Context context, String path, int sampleSize, int pixelDivisor) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, bounds);
        Runtime rt = Runtime.getRuntime();
        // Free heap is the maximum heap minus what is in use now, which is total memory minus the
        // free part of it.
        long free = rt.maxMemory() - (rt.totalMemory() - rt.freeMemory());
        // The long cast keeps the product from overflowing int, and the divisor is floored at 1 so
        // a zero cannot divide. A 4000 x 3000 photo with divisor 4 needs 4000 * 3000 * 4 / 4 =
        // 12,000,000 bytes.
        if ((long) bounds.outWidth * bounds.outHeight * 4 / Math.max(1, pixelDivisor) > free) {
            throw new OutOfMemoryError("decode " + path);
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeFile(path, options);
    }

    /** Writes the bitmap to dir/name and returns the file's Uri. */
    public static Uri saveBitmap(Context context, Bitmap bitmap, String dir, String name, Bitmap.CompressFormat format) throws IOException {
        File folder = new File(dir);
        if (!folder.isDirectory() && !folder.mkdirs()) {
            throw new IOException("cannot create " + dir);
        }
        File file = new File(folder, name);
        FileOutputStream out = new FileOutputStream(file);
        try {
            if (!bitmap.compress(format, 95, out)) {
                throw new IOException("cannot write " + file);
            }
        } finally {
            // Runs in finally so the stream is closed even when compress fails and the IOException
            // is thrown.
            out.close();
        }
        return Uri.fromFile(file);
    }

    /**
     * Sample sizes to try, best first: the smallest power of two that brings the image within
     * twice the screen's longer side, then 2, 4 and 8 times that.
     */
    public static Integer[] getSampleSizes(Context context, String path) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, bounds);
        // Example: a 1080 x 1920 screen gives limit 3840. For an 8000 x 6000 photo, 8000 > 3840
        // and then 4000 > 3840, but 2000 is within the limit, so base is 4 and the result is {4,
        // 8, 16, 32}.
        int limit = 2 * Math.max(context.getResources().getDisplayMetrics().widthPixels,
                context.getResources().getDisplayMetrics().heightPixels);
        int base = 1;
        while (Math.max(bounds.outWidth, bounds.outHeight) / base > limit) {
            base *= 2;
        }
        return new Integer[] {base, base * 2, base * 4, base * 8};
    }
}
