/*
 * Shows the picker's layout groups as text rows. Each bound row carries its GroupItem as its tag
 * and sends clicks to the fragment. selectByPosition maps a position in the layout list to the
 * group it falls in and stores that index, then rebinds every row so that only that row gets the
 * highlight color.
 */
package unnamed;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import photoeditorfree.photoeditorpro.photoeditor.R;

/**
 * The picker's group row; the group holding the first visible layout is highlighted.
 */
public class GroupAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final CollageSelectorFragment fragment;
    private final ArrayList<GroupItem> groups;
    private int selected;

    public GroupAdapter(CollageSelectorFragment fragment, ArrayList<GroupItem> groups) {
        this.fragment = fragment;
        this.groups = groups;
    }

    /** Highlights the last group starting at or before layout position pos. */
    public void selectByPosition(int pos) {
        // Scans every group and keeps the last one whose start is at or before pos. With groups
        // starting at 0 and 3, pos 4 selects index 1 and pos 2 selects index 0. A pos below every
        // start falls back to 0.
        int index = 0;
        for (int i = 0; i < groups.size(); i++) {
            if (groups.get(i).position <= pos) {
                index = i;
            }
        }
        selected = index;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView v = (TextView) LayoutInflater.from(parent.getContext()).inflate(R.layout.engine_group_item, parent, false);
        v.setOnClickListener(fragment);
        return new RecyclerView.ViewHolder(v) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        TextView v = (TextView) holder.itemView;
        v.setTag(groups.get(position));
        v.setText(groups.get(position).label);
        v.setTextColor(position == selected ? 0xFFFF8C00 : Color.WHITE);
    }

    @Override
    public int getItemCount() {
        return groups.size();
    }
}
