/*
 * Bundles the filter for one thumbnail; the factory keeps only filterInfo from its arguments.
 */
package unnamed;

import com.lanlavo.image.data.IFilterInfo;

/**
 * One thumbnail to render: the filter a photo is shown through.
 */
public class ThumbnailRequest {
    final IFilterInfo filterInfo;

    private ThumbnailRequest(IFilterInfo filterInfo) {
        this.filterInfo = filterInfo;
    }

    /**
     * The size, filter manager and options are accepted but not stored.
     */
    public static ThumbnailRequest create(Object size, FilterManager filterManager, IFilterInfo filterInfo, Object options) {
        return new ThumbnailRequest(filterInfo);
    }
}
