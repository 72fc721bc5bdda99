/*
 * Creates each item view in code, a square image above a centred name, and leaves loading the
 * image to subclasses through bindThumbnail. The selection lives in the shared FilterSetData, not
 * in the adapter, so every bind reads it again and a tap rebinds all rows. FilterPreviewView
 * assigns the callback field after construction.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lanlavo.image.data.FilterSetData;
import com.lanlavo.image.data.IFilterInfo;

import java.util.List;

/**
 * One thumbnail with its name per filter of a set; the chosen one is framed. A tap makes the
 * filter the set's selected one and tells the preview's callback.
 */
public abstract class FilterThumbnailAdapter extends RecyclerView.Adapter<FilterThumbnailAdapter.Holder> {
    private final FilterSetData filterSet;
    private final List<IFilterInfo> filters;
    /**
     * Thumbnail side in pixels, 64 dp rounded, e.g. 168 at density 2.625.
     */
    private final int size;
    /**
     * Package-private and possibly null; without it taps still select a filter.
     */
    FilterPreviewCallback callback;

    public FilterThumbnailAdapter(FilterSetData filterSet, Context context) {
        this.filterSet = filterSet;
        this.filters = filterSet != null ? filterSet.getFilters() : null;
        this.size = Math.round(64 * context.getResources().getDisplayMetrics().density);
    }

    /**
     * Called on every bind with a recycled ImageView, so it must set the image each time or the
     * row keeps a previous filter's picture.
     */
    public abstract void bindThumbnail(ImageView imageView, IFilterInfo filterInfo);

    static class Holder extends RecyclerView.ViewHolder {
        final ImageView image;
        final TextView name;

        Holder(LinearLayout item, ImageView image, TextView name) {
            super(item);
            this.image = image;
            this.name = name;
        }
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        LinearLayout item = new LinearLayout(context);
        item.setOrientation(LinearLayout.VERTICAL);
        // Padding is in raw pixels, not dp.
        item.setPadding(4, 4, 4, 4);
        ImageView image = new ImageView(context);
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        item.addView(image, new LinearLayout.LayoutParams(size, size));
        TextView name = new TextView(context);
        name.setGravity(Gravity.CENTER);
        name.setTextColor(Color.WHITE);
        item.addView(name, new LinearLayout.LayoutParams(size, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new Holder(item, image, name);
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        final IFilterInfo info = filters.get(position);
        holder.name.setText(info.getName());
        IFilterInfo selected = filterSet.getSelectedFilter();
        // Selection is compared by id, so an entry with the same id from another set instance is
        // still framed.
        boolean chosen = selected != null && selected.getId() == info.getId();
        holder.itemView.setBackgroundColor(chosen ? 0xFF5D4037 : Color.TRANSPARENT);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While the host reports busy, taps are ignored entirely.
                if (callback != null && callback.isBusy()) {
                    return;
                }
                filterSet.setSelectedFilter(info);
                // A full refresh clears the old frame and draws the new one; the callback is told
                // afterwards, so it reads the new selection.
                notifyDataSetChanged();
                if (callback != null) {
                    callback.onAlphaChanged();
                }
            }
        });
        bindThumbnail(holder.image, info);
    }

    @Override
    public int getItemCount() {
        // A null set gives zero rows, so onBindViewHolder never runs with a null list.
        return filters != null ? filters.size() : 0;
    }
}
