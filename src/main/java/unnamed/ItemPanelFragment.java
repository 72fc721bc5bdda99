/*
 * Builds a one-row panel of three buttons that act on the DoodleHolder passed to setEditView,
 * which must be set before any button is tapped. Undo and wipe change the holder's doodle list in
 * place and then call invalidate so the view redraws. Done casts the host to CollageActivity and
 * removes the fragments tagged "Doozyxe" and "Doozyxf".
 */
package unnamed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.lanlavo.collage.activities.CollageActivity;

import java.util.ArrayList;

import photoeditorfree.photoeditorpro.photoeditor.R;

/**
 * The bar beside the brush tools: undo the last stroke, clear all strokes, close the doodle tools.
 */
public class ItemPanelFragment extends BaseFragment {

    private DoodleHolder editView;

    public void setEditView(DoodleHolder editView) {
        this.editView = editView;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = newPanel();
        LinearLayout row = newRow(root);
        addButton(row, getString(R.string.editor_undo), 0xFF6D4C41, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<Doodle> doodles = editView.getDoodleList();
                // The empty check keeps undo from calling remove(-1) when there is nothing left to
                // undo.
                if (!doodles.isEmpty()) {
                    doodles.remove(doodles.size() - 1);
                    editView.invalidate();
                }
            }
        });
        addButton(row, getString(R.string.editor_wipe), 0xFFE53935, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editView.getDoodleList().clear();
                editView.invalidate();
            }
        });
        addButton(row, getString(R.string.editor_done), 0xFF43A047, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The host activity must be a CollageActivity, or this cast throws.
                CollageActivity activity = (CollageActivity) getActivity();
                activity.removeFragment("Doozyxe");
                activity.removeFragment("Doozyxf");
            }
        });
        return root;
    }
}
