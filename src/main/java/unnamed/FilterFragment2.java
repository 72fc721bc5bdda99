package unnamed;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.lanlavo.collage.activities.CollageActivity;

import photoeditorfree.photoeditorpro.photoeditor.R;

/**
 * Filter presets for the whole collage: a tap filters the photo of every cell. Each cell keeps its
 * unfiltered bitmap (view tag), so presets replace each other instead of stacking.
 */
public class FilterFragment2 extends BaseFragment {

    private static final int[] FILTERS = {FilterSets.ORIGINAL, FilterSets.MONO, FilterSets.SEPIA, FilterSets.COOL,
            FilterSets.WARM, FilterSets.VINTAGE, FilterSets.VIVID};

    private void applyToAll(int filterId) {
        CollageActivity activity = (CollageActivity) getActivity();
        FilterHelper helper = FilterHelper.createFilter(activity);
        for (int i = 0; i < activity.images.length; i++) {
            View view = activity.collagePresenter.rootLayout.findViewById(i + 1);
            if (!(view instanceof CollageImageView)) {
                continue;
            }
            CollageImageView cell = (CollageImageView) view;
            Bitmap original = (Bitmap) cell.getTag(R.id.cc);
            if (original == null || original.isRecycled()) {
                original = cell.bitmap;
                cell.setTag(R.id.cc, original);
            }
            if (original != null) {
                cell.setBitmap(FilterHelper.applyFilter(helper, original, filterId));
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = newPanel();
        LinearLayout row = newRow(root);
        String[] names = getResources().getStringArray(R.array.editor_filters);
        for (int i = 0; i < FILTERS.length; i++) {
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
