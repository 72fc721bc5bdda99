/*
 * Shows two buttons, filter and adjust, for the free picture selected in the collage view. action
 * holds the choice as -1 for none, 0 for filter and 1 for adjust, and refresh paints the chosen
 * button highlighted. choose stores the choice before it opens the editor, so isActive reports
 * true from then until resetSelection clears it.
 */
package unnamed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanlavo.collage.activities.CollageActivity;

import photoeditorfree.photoeditorpro.photoeditor.R;

/**
 * Options of the selected free picture. Choosing filter or adjust opens the image editor on it;
 * while a choice stands, a second tap on the picture opens it again.
 */
public class PicOptionsFragment extends BaseFragment {

    private int action = -1;
    private TextView filterButton, adjustButton;

    /**
     * False while the fragment is detached, even if a choice is still stored.
     */
    public boolean isActive() {
        return isAdded() && action >= 0;
    }

    public void resetSelection() {
        action = -1;
    }

    /**
     * Shows the chosen action as the highlighted button.
     */
    public void refresh() {
        // The buttons exist only after onCreateView, so before then the call does nothing.
        if (filterButton != null) {
            filterButton.setBackgroundColor(action == 0 ? 0xFF1E88E5 : 0xFF37474F);
            adjustButton.setBackgroundColor(action == 1 ? 0xFF1E88E5 : 0xFF37474F);
        }
    }

    private void choose(int chosen) {
        CollageActivity activity = (CollageActivity) getActivity();
        action = chosen;
        refresh();
        // A negative id means no free picture is selected: the choice is still stored and
        // highlighted, but no editor opens.
        int index = activity.getCollageLayout().getFreePicSelectId();
        if (index >= 0) {
            // The second argument is 0 in single mode and 1 otherwise; the last argument is true
            // only for adjust.
            activity.openImageEditor(index, activity.isSingleMode() ? 0 : 1, 0, chosen == 1);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = newPanel();
        LinearLayout row = newRow(root);
        filterButton = addButton(row, getString(R.string.editor_filter), 0xFF37474F, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                choose(0);
            }
        });
        adjustButton = addButton(row, getString(R.string.a4), 0xFF37474F, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                choose(1);
            }
        });
        return root;
    }
}
