package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

/**
 * Images bundled in the app's assets, named by paths that start with "assets://".
 */
public class AssetUtils {
    private static final String PREFIX = "assets://";

    public static boolean isAsset(String path) {
        return path != null && path.startsWith(PREFIX);
    }

    public static String toAssetPath(String path) {
        return isAsset(path) ? path.substring(PREFIX.length()) : path;
    }

    /** Decodes the asset, sampled down while it still covers w x h (0 means full size). */
    public static Bitmap decodeAsset(Context context, String assetPath, int w, int h) {
        try {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            // The first pass reads only the dimensions, so no pixels are allocated before the
            // sample size is chosen.
            opts.inJustDecodeBounds = true;
            InputStream in = context.getAssets().open(assetPath);
            BitmapFactory.decodeStream(in, null, opts);
            in.close();
            opts.inSampleSize = BitmapManager.sampleSize(opts.outWidth, opts.outHeight, w, h);
            opts.inJustDecodeBounds = false;
            in = context.getAssets().open(assetPath);
            Bitmap b = BitmapFactory.decodeStream(in, null, opts);
            in.close();
            return b;
        } catch (IOException e) {
            // A missing or unreadable asset yields null, so callers must check the result.
            return null;
        }
    }
}
