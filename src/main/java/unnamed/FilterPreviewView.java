/*
 * Builds its layout in code: a row holding the intensity SeekBar and a reset label, above a
 * horizontal RecyclerView of thumbnails. It keeps no render state; user changes are reported
 * through the callback, which then reads the set's selection and getAlphaProgress. The set and the
 * adapter are assigned together in bindFilters, so reset touches the list only once a set is
 * bound.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanlavo.image.data.FilterSetData;
import com.lanlavo.image.data.IFilterInfo;

import photoeditorfree.photoeditorpro.photoeditor.R;

/**
 * The filter list: an intensity bar (0..100) over a row of filter thumbnails. Used for the whole
 * collage (global) it also offers a reset that goes back to the original filter.
 */
public class FilterPreviewView extends LinearLayout {
    private final FilterPreviewCallback callback;
    private final SeekBar alphaBar;
    private final RecyclerView list;
    private final TextView resetView;
    /**
     * The set last bound; reset changes its selection in place, and the adapter, which holds the
     * same set, sees the change.
     */
    private FilterSetData filterSet;

    public FilterPreviewView(Context context, FilterPreviewCallback callback) {
        super(context);
        this.callback = callback;
        setOrientation(VERTICAL);
        LinearLayout row = new LinearLayout(context);
        row.setGravity(Gravity.CENTER_VERTICAL);
        alphaBar = new SeekBar(context);
        alphaBar.setMax(100);
        // Range 0..100, starting at full intensity, the same scale FeatureFlags keeps.
        alphaBar.setProgress(100);
        alphaBar.setContentDescription(context.getString(R.string.image_intensity));
        row.addView(alphaBar, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        resetView = new TextView(context);
        resetView.setText(R.string.image_reset);
        resetView.setTextColor(Color.WHITE);
        resetView.setPadding(24, 12, 24, 12);
        // Hidden until setGlobalUsed(true).
        resetView.setVisibility(GONE);
        row.addView(resetView);
        addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        list = new RecyclerView(context);
        list.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        addView(list, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        alphaBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags notify; setProgress from reset or bindFilters does not, so code
                // changes do not call back into the host.
                if (fromUser) {
                    FilterPreviewView.this.callback.onAlphaChanged();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        resetView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (filterSet != null && filterSet.getFilters() != null) {
                    // Every entry with the Original id is selected in turn, so the last one wins;
                    // if there is none, the selection stays as it was.
                    for (IFilterInfo info : filterSet.getFilters()) {
                        if (info.getId() == FilterSets.ORIGINAL) {
                            filterSet.setSelectedFilter(info);
                        }
                    }
                    // Rebinds all thumbnails so the frame moves to Original.
                    list.getAdapter().notifyDataSetChanged();
                }
                // Intensity returns to 100 before onResetAll, so the callback reads the reset
                // value.
                alphaBar.setProgress(100);
                FilterPreviewView.this.callback.onResetAll();
            }
        });
    }

    public void setGlobalUsed(boolean globalUsed) {
        resetView.setVisibility(globalUsed ? VISIBLE : GONE);
    }

    public int getAlphaProgress() {
        return alphaBar.getProgress();
    }

    /** Shows the set's filters, starting at the given intensity. */
    public void bindFilters(FilterSetData filterSet, int alpha) {
        this.filterSet = filterSet;
        // Set before the adapter exists, and not as a user change, so no change is reported.
        alphaBar.setProgress(alpha);
        FilterThumbnailAdapter adapter = callback.createThumbnailAdapter(filterSet, getContext());
        // The view puts its own callback into the adapter, replacing any the factory set, so
        // thumbnail taps reach the same listener.
        adapter.callback = callback;
        list.setAdapter(adapter);
    }
}
