/*
 * The factories yield a helper with or without a GPUImage, and the static applyFilter picks the
 * render path on each call from that field.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;

import jp.co.cyberagent.android.gpuimage.GPUImage;

/**
 * Applies a filter id of FilterSets to a photo at export. The regular helper renders with
 * GPUImage when the device has OpenGL ES 2; the compat helper, and any device without GL, uses
 * the plain-Java render of FilterManager.
 */
public class FilterHelper {
    private final GPUImage gpuImage;

    private FilterHelper(GPUImage gpuImage) {
        this.gpuImage = gpuImage;
    }

    public static FilterHelper createFilter(Context context) {
        // Building GPUImage can fail on some devices; any Throwable leaves the helper without one
        // instead of failing creation.
        if (DeviceCapabilities.getInstance().isSupported(context)) {
            try {
                return new FilterHelper(new GPUImage(context));
            } catch (Throwable t) {
                // falls back to the plain-Java render
            }
        }
        return new FilterHelper(null);
    }

    public static FilterHelper createCompatFilter(Context context) {
        return new FilterHelper(null);
    }

    /** Returns the input itself for the original (or an unknown) filter. */
    public static Bitmap applyFilter(FilterHelper helper, Bitmap bitmap, int filterId) {
        // A null bitmap, or an id without a colour matrix such as Original, returns the same
        // object, not a copy.
        if (bitmap == null || FilterManager.colorMatrix(filterId) == null) {
            return bitmap;
        }
        if (helper.gpuImage != null) {
            try {
                // The filter is rebuilt on every call at intensity 100 and without adjust values,
                // so only the chosen filter's matrix is applied.
                helper.gpuImage.setFilter(FilterManager.createGpuFilter(filterId, 100, null));
                return helper.gpuImage.getBitmapWithFilterApplied(bitmap);
            } catch (Throwable t) {
                // falls back to the plain-Java render
            }
        }
        // Reached when there is no GPUImage or the GPU render threw.
        return FilterManager.applyCpu(bitmap, filterId, null, 100);
    }
}
