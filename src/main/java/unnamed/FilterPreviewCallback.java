/*
 * The view reports intensity and reset events through it, gets its thumbnail adapter from it, and
 * asks whether taps should be ignored.
 */
package unnamed;

import android.content.Context;

import com.lanlavo.image.data.FilterSetData;

/**
 * What a FilterPreviewView asks of its fragment.
 */
public interface FilterPreviewCallback {
    void onAlphaChanged();

    void onResetAll();

    FilterThumbnailAdapter createThumbnailAdapter(FilterSetData filterSetData, Context context);

    boolean isBusy();
}
