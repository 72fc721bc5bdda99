/*
 * Makes one filtered thumbnail for Glide. transform first center-crops the bitmap to the requested
 * output size, then passes the crop to FilterManager.renderFilter with the stored filter id. The
 * cache key, equals and hashCode all depend only on that id, so Glide treats two instances with
 * the same filter as the same transformation and reuses cached results between them.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;

import java.nio.charset.Charset;
import java.security.MessageDigest;

/**
 * Glide transformation that crops a photo to the thumbnail and renders it through one filter.
 */
public class FilterTransformation extends BitmapTransformation {
    private final int filterId;
    private final FilterManager filterManager;

    public FilterTransformation(ThumbnailRequest request, FilterManager filterManager, Context context) {
        this.filterId = request.filterInfo.getId();
        this.filterManager = filterManager;
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        Bitmap cropped = TransformationUtils.centerCrop(pool, toTransform, outWidth, outHeight);
        return filterManager.renderFilter(cropped, filterId);
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        // Writes "filter" plus the id, for example "filter7", so each filter gets its own
        // disk-cache entry.
        messageDigest.update(("filter" + filterId).getBytes(Charset.forName("UTF-8")));
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof FilterTransformation && ((FilterTransformation) o).filterId == filterId;
    }

    @Override
    public int hashCode() {
        return ("filter" + filterId).hashCode();
    }
}
