/*
 * Builds one row of buttons, one per preset in FILTERS, each labelled from the editor_filters
 * string array at the same index. A tap selects the matching filter in the default filter set. It
 * then passes the set to CollageActivity.onFilterProcess together with the current adjust values
 * and intensity taken from FeatureFlags.
 */
package unnamed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.lanlavo.collage.activities.CollageActivity;
import com.lanlavo.image.data.FilterSetData;
import com.lanlavo.image.data.IFilterInfo;

import photoeditorfree.photoeditorpro.photoeditor.R;

/**
 * Filter presets for the whole collage: a tap stores the preset as the collage's filter
 * (FeatureFlags, keeping its adjust values and intensity), and every photo is rebuilt through it.
 */
public class CollageFilterFragment extends BaseFragment {

    /**
     * The order must match R.array.editor_filters, because names[i] labels FILTERS[i]; an array
     * shorter than this list throws while the buttons are built.
     */
    private static final int[] FILTERS = {FilterSets.ORIGINAL, FilterSets.MONO, FilterSets.SEPIA, FilterSets.COOL,
            FilterSets.WARM, FilterSets.VINTAGE, FilterSets.VIVID};

    private void applyToAll(int filterId) {
        FilterSetData filterSet = FilterSets.getDefault();
        // Every filter with the id is selected in turn, so among duplicates the last one wins;
        // with no match, the set's earlier selection stays.
        for (IFilterInfo filter : filterSet.getFilters()) {
            if (filter.getId() == filterId) {
                filterSet.setSelectedFilter(filter);
            }
        }
        FeatureFlags filterState = FeatureFlags.getInstance();
        ((CollageActivity) getActivity()).onFilterProcess(filterSet, (AdjustValues) filterState.getAdjustValues(), filterState.getIntensity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = newPanel();
        LinearLayout row = newRow(root);
        String[] names = getResources().getStringArray(R.array.editor_filters);
        for (int i = 0; i < FILTERS.length; i++) {
            // Copied into a final local so that the click listener can capture it.
            final int filterId = FILTERS[i];
            addButton(row, names[i], 0xFF37474F, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    applyToAll(filterId);
                }
            });
        }
        return root;
    }
}
