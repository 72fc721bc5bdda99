/*
 * True only when a set is given and one of its filters is selected.
 */
package unnamed;

import com.lanlavo.image.data.FilterSetData;

public class FilterSetUtils {
    public static boolean hasSelectedFilter(FilterSetData filterSet) {
        return filterSet != null && filterSet.getSelectedFilter() != null;
    }
}
