/*
 * Lists the templates for the picker. Each bound view is tagged with its LayoutItem, sends clicks
 * to the fragment and is checked when its item is the selected one, compared by reference. A
 * thumbnail is drawn on every bind: thumbnail reads the template's cells through BitmapManager and
 * paints each one as a white polygon on a transparent 96-pixel square. setSelected stores the
 * choice and rebinds all rows.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.lanlavo.collage.widget.LayoutImageView;

import java.util.ArrayList;
import java.util.List;

import photoeditorfree.photoeditorpro.photoeditor.R;

/**
 * The picker's template list: each item is a small drawing of the template's cells, tagged with
 * its LayoutItem; the chosen one is tinted.
 */
public class LayoutAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Side length in pixels of every thumbnail bitmap.
     */
    private static final int THUMB = 96;
    private final CollageSelectorFragment fragment;
    private final ArrayList<LayoutItem> items;
    private LayoutItem selected;

    public LayoutAdapter(CollageSelectorFragment fragment, ArrayList<LayoutItem> items) {
        this.fragment = fragment;
        this.items = items;
    }

    public List<LayoutItem> getItems() {
        return items;
    }

    public void setSelected(LayoutItem item) {
        selected = item;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.engine_layout_item, parent, false);
        v.setOnClickListener(fragment);
        return new RecyclerView.ViewHolder(v) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        LayoutItem item = items.get(position);
        LayoutImageView view = (LayoutImageView) holder.itemView;
        view.setTag(item);
        view.setImageBitmap(thumbnail(view, item));
        view.setChecked(item == selected);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    private Bitmap thumbnail(View view, LayoutItem item) {
        Bitmap b = Bitmap.createBitmap(THUMB, THUMB, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        Paint fill = new Paint(Paint.ANTI_ALIAS_FLAG);
        fill.setColor(Color.WHITE);
        try {
            for (CollageCell cell : BitmapManager.getInstance().readCells(view.getResources(), item.xmlId)) {
                Path p = new Path();
                for (int i = 0; i < cell.points.size(); i++) {
                    PointF pt = cell.points.get(i);
                    // The mapping treats points as 0..100 and leaves a 4-pixel margin: x = 50
                    // gives 4 + 50 * 88 / 100 = 48, the middle of the square.
                    float x = 4 + pt.x * (THUMB - 8) / 100f, y = 4 + pt.y * (THUMB - 8) / 100f;
                    if (i == 0) {
                        p.moveTo(x, y);
                    } else {
                        p.lineTo(x, y);
                    }
                }
                p.close();
                // save and restore stop one cell's scaling from adding to the next cell's.
                c.save();
                // Shrinks each cell to 92% about its own center, mapped the same way, so
                // neighbouring cells show a gap between them.
                c.scale(0.92f, 0.92f, 4 + (cell.originX + cell.width / 2) * (THUMB - 8) / 100f,
                        4 + (cell.originY + cell.height / 2) * (THUMB - 8) / 100f);
                c.drawPath(p, fill);
                c.restore();
            }
        } catch (Exception e) {
            // an unreadable template shows blank
        }
        // If reading the cells fails, drawing stops and the bitmap comes back with whatever cells
        // were drawn; a new bitmap starts out transparent.
        return b;
    }
}
