/*
 * Holds an adjust-mode flag for the host to set and read, and shows a panel containing one white
 * hint line.
 */
package unnamed;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import photoeditorfree.photoeditorpro.photoeditor.R;

/**
 * The adjust choice of the full version: while it is open in adjust mode, the next photo tapped
 * opens in the image editor's adjust view.
 */
public class AdjustFragment extends BaseFragment {

    private boolean adjustMode;

    public void setAdjustMode(boolean adjustMode) {
        this.adjustMode = adjustMode;
    }

    /**
     * This reports false once the fragment is no longer added, even if the flag is still set, so a
     * detached panel never reads as active.
     */
    public boolean isActive() {
        return isAdded() && adjustMode;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = newPanel();
        TextView hint = new TextView(getContext());
        hint.setText(R.string.editor_adjust_hint);
        hint.setTextColor(Color.WHITE);
        hint.setPadding(24, 24, 24, 24);
        root.addView(hint);
        return root;
    }
}
