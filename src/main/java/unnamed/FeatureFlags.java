/*
 * A process-wide singleton holding the collage's current filter set, adjust values and intensity.
 * update replaces all three together, and apply builds a new FilterManager from them on every call
 * to render a bitmap. isEnabled decides whether any rendering is needed at all.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;

import com.lanlavo.image.data.FilterSetData;
import com.lanlavo.image.data.IFilterInfo;

/**
 * The filter state of the collage: the filter set with its chosen filter, the adjust values and
 * the intensity. The editor stores it when a filter or adjust change is applied, and the filter
 * panel reopens on it.
 */
public class FeatureFlags {
    private static final FeatureFlags INSTANCE = new FeatureFlags();

    private FilterSetData filterSet;
    private LayoutBounds adjustValues;
    /**
     * Starts at 100, full strength, until the first update.
     */
    private int intensity = 100;

    public static FeatureFlags getInstance() {
        return INSTANCE;
    }

    public void update(FilterSetData filterSet, LayoutBounds adjustValues, int intensity) {
        this.filterSet = filterSet;
        this.adjustValues = adjustValues;
        this.intensity = intensity;
    }

    public FilterSetData getFilterSet() {
        return filterSet;
    }

    public IFilterInfo getSelectedFilter() {
        return filterSet != null ? filterSet.getSelectedFilter() : null;
    }

    public LayoutBounds getAdjustValues() {
        return adjustValues;
    }

    /** The intensity (0..100) the filter list starts with. */
    public int getIntensity() {
        return intensity;
    }

    /** The bitmap through the collage's filter and adjust values (the bitmap itself when none). */
    public Bitmap apply(Context context, Bitmap bitmap) {
        if (!isEnabled() || bitmap == null) {
            return bitmap;
        }
        FilterManager manager = new FilterManager(context);
        // The filter id passed here is only a default; setSelectedFilter replaces it whenever the
        // set has a selection, so a set without one renders as Original.
        manager.setAdjustValuesAndFilter(adjustValues, FilterSets.ORIGINAL);
        manager.setSelectedFilter(getSelectedFilter());
        manager.setIntensity(intensity);
        return manager.renderPreview(bitmap);
    }

    /** True while a filter other than the original or a changed adjust value is applied. */
    public boolean isEnabled() {
        IFilterInfo target = getSelectedFilter();
        // Either condition alone turns rendering on, e.g. Original with a non-default adjust value
        // still goes through the manager.
        return (target != null && target.getId() != FilterSets.ORIGINAL)
                || (adjustValues != null && !adjustValues.isDefault());
    }
}
