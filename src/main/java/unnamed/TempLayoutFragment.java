/*
 * Builds a row of numbered buttons, one per offered template, for the photo count that the
 * presenter's pieceSizes covers. setShowNewBadge and setTempLayout must be called before the view
 * is created, because onCreateView reads them only once. templates turns the stored list into
 * valid indices, and each button calls changeLayout with its own index.
 */
package unnamed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanlavo.collage.activities.CollageActivity;

import java.util.ArrayList;
import java.util.List;

import photoeditorfree.photoeditorpro.photoeditor.R;

/**
 * Templates for the current photo count. The stored "TempLayout" setting lists template indices
 * ("0,2,3"); without it every template of the count is offered. A tap lays the photos out anew.
 */
public class TempLayoutFragment extends BaseFragment {

    private boolean showNewBadge;
    private String tempLayout;

    public void setShowNewBadge(boolean showNewBadge) {
        this.showNewBadge = showNewBadge;
    }

    public void setTempLayout(String tempLayout) {
        this.tempLayout = tempLayout;
    }

    /**
     * The template indices to offer; entries that are not numbers or have no template are skipped.
     */
    List<Integer> templates(int available) {
        // Example: "0, 2,x,2,9" with 5 templates gives [0, 2], because spaces are trimmed, x is
        // not a number, the second 2 is a duplicate and 9 is out of range.
        List<Integer> list = new ArrayList<Integer>();
        if (tempLayout != null) {
            for (String part : tempLayout.split(",")) {
                try {
                    int index = Integer.parseInt(part.trim());
                    if (index >= 0 && index < available && !list.contains(index)) {
                        list.add(index);
                    }
                } catch (NumberFormatException e) {
                    // not a template index
                }
            }
        }
        // When the setting is missing or names no usable template, every index from 0 to available
        // - 1 is offered instead.
        if (list.isEmpty()) {
            for (int i = 0; i < available; i++) {
                list.add(i);
            }
        }
        return list;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final CollageActivity activity = (CollageActivity) getActivity();
        LinearLayout root = newPanel();
        if (showNewBadge) {
            TextView badge = new TextView(activity);
            badge.setText(R.string.editor_new);
            badge.setTextColor(0xFFFFD54F);
            root.addView(badge);
        }
        LinearLayout row = newRow(root);
        // A null pieceSizes counts as zero templates, which leaves the row empty.
        int[] sizes = activity.collagePresenter.pieceSizes;
        for (final int index : templates(sizes == null ? 0 : sizes.length)) {
            // Labels are one-based, so template 0 shows as 1.
            addButton(row, String.valueOf(index + 1), 0xFF00897B, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.changeLayout(index);
                }
            });
        }
        return root;
    }
}
