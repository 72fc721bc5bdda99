/*
 * Defines fixed ids for the built-in filters and builds a set listing them with their drawables
 * and names, Original first.
 */
package unnamed;

import com.lanlavo.image.data.FilterSetData;
import com.lanlavo.image.data.IFilterInfo;
import com.lanlavo.image.data.LocalFilterInfo;

import photoeditorfree.photoeditorpro.photoeditor.R;

/**
 * The filters shipped with the app. Their ids are the ones FilterManager and FilterHelper render.
 */
public class FilterSets {
    /**
     * The renderers match ids with ==; ORIGINAL has no colour matrix, and any id outside
     * MONO..VIVID renders like it.
     */
    public static final int ORIGINAL = 7230;
    public static final int MONO = 7231;
    public static final int SEPIA = 7232;
    public static final int COOL = 7233;
    public static final int WARM = 7234;
    public static final int VINTAGE = 7235;
    public static final int VIVID = 7236;

    /** A fresh set each time, so a selection made in one panel does not leak into another. */
    public static FilterSetData getDefault() {
        return new FilterSetData(new IFilterInfo[] {
                new LocalFilterInfo(0, R.drawable.filter_original, "Original", ORIGINAL),
                new LocalFilterInfo(0, R.drawable.filter_mono, "Mono", MONO),
                new LocalFilterInfo(0, R.drawable.filter_sepia, "Sepia", SEPIA),
                new LocalFilterInfo(0, R.drawable.filter_cool, "Cool", COOL),
                new LocalFilterInfo(0, R.drawable.filter_warm, "Warm", WARM),
                new LocalFilterInfo(0, R.drawable.filter_vintage, "Vintage", VINTAGE),
                new LocalFilterInfo(0, R.drawable.filter_vivid, "Vivid", VIVID)
        });
    }
}
