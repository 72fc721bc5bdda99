/*
 * Builds a panel of colour swatches and three width buttons, each writing straight into the
 * DoodleHolder's public brush fields, so only strokes started afterwards use the new values.
 * setEditView has to be called before any button is tapped, since the click handlers use the
 * holder without a null check. Closing the panel turns editing off on that holder.
 */
package unnamed;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import photoeditorfree.photoeditorpro.photoeditor.R;

/**
 * Brush tools of the doodle layer: stroke colour and width. Drawing is on while the panel is open.
 */
public class EditPanelFragment extends BaseFragment {

    /**
     * Swatch colours in row order; each becomes an unlabelled button filled with its colour.
     */
    private static final int[] COLORS = {Color.RED, Color.BLACK, Color.WHITE, 0xFFFDD835, 0xFF43A047, 0xFF1E88E5};
    private DoodleHolder editView;

    public void setEditView(DoodleHolder editView) {
        this.editView = editView;
    }

    private void addWidth(LinearLayout row, int label, final float dp) {
        addButton(row, getString(label), 0xFF546E7A, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // dp is converted at tap time, e.g. 12 dp at density 2 gives a 24-pixel brush.
                editView.brushWidth = dp * getResources().getDisplayMetrics().density;
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = newPanel();
        LinearLayout colors = newRow(root);
        for (final int color : COLORS) {
            addButton(colors, "", color, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    editView.brushColor = color;
                }
            });
        }
        LinearLayout widths = newRow(root);
        addWidth(widths, R.string.editor_small, 3);
        addWidth(widths, R.string.editor_medium, 6);
        addWidth(widths, R.string.editor_large, 12);
        return root;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The null check covers a panel closed before setEditView was called.
        if (editView != null) {
            editView.setCanEdit(false);
        }
    }
}
