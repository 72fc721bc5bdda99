/*
 * Builds a panel of background buttons: one row of colour swatches and one row of actions. Each
 * button forwards its choice to the host activity's collage presenter.
 */
package unnamed;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.lanlavo.collage.activities.CollageActivity;

import photoeditorfree.photoeditorpro.photoeditor.R;

/**
 * The background chooser: a plain colour, a pattern, the blurred photo, or no background.
 */
public class BackgroundFragment extends BaseFragment {

    public static final String TAG = "BackgroundFragment";
    private static final int[] COLORS = {Color.WHITE, Color.BLACK, 0xFFFFCDD2, 0xFFFFF9C4, 0xFFC8E6C9, 0xFFBBDEFB, 0xFFE1BEE7};

    /**
     * The presenter is looked up on every click rather than cached. The cast needs a
     * CollageActivity host and an attached fragment, because getActivity returns null once the
     * fragment is detached.
     */
    private BaseCollagePresenter presenter() {
        return ((CollageActivity) getActivity()).collagePresenter;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = newPanel();
        LinearLayout colors = newRow(root);
        // Each swatch is unlabelled and painted in its own colour; the loop variable is final, so
        // every listener passes its own colour value.
        for (final int color : COLORS) {
            addButton(colors, "", color, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    presenter().setColorIndex(color);
                }
            });
        }
        LinearLayout actions = newRow(root);
        // The pattern button always passes the fixed arguments 2 and 0.
        addButton(actions, getString(R.string.editor_pattern), 0xFF00897B, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter().setPatternBackground(2, 0);
            }
        });
        addButton(actions, getString(R.string.editor_blur), 0xFF3949AB, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter().applyBlur(true);
            }
        });
        addButton(actions, getString(R.string.editor_none), 0xFF757575, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter().setNoBackground(true);
            }
        });
        return root;
    }
}
