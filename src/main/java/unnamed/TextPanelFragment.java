/*
 * Builds the text panel from the editor_text layout plus a row of colour swatches and a row of
 * font samples. Every handler looks the sticker up again through getSticker when it fires, so each
 * edit goes to whichever text item is current at that moment. Each change ends by invalidating the
 * collage view, and nothing happens when no text item is selected or active.
 */
package unnamed;

import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanlavo.collage.activities.CollageActivity;
import com.lanlavo.collage.view.PhotoView;

import java.util.Map;

import photoeditorfree.photoeditorpro.photoeditor.R;

/**
 * Edits the text item being worked on: its text, colour and font.
 */
public class TextPanelFragment extends BaseFragment {

    /**
     * Swatch colours in button order; each one is both a button's background and the colour set on
     * the sticker.
     */
    private static final int[] COLORS = {Color.BLACK, Color.WHITE, 0xFFE53935, 0xFFFDD835, 0xFF43A047, 0xFF1E88E5, 0xFF8E24AA};

    /**
     * The selected text item of the photo view, or else the one the activity made active.
     */
    private TextSticker getSticker() {
        CollageActivity activity = (CollageActivity) getActivity();
        if (activity == null) {
            return null;
        }
        // A text item selected in the photo view takes precedence over the activity's active item.
        CollageItem selected = activity.getCollageLayout().getSelectedItem();
        if (selected instanceof TextSticker) {
            return (TextSticker) selected;
        }
        return activity.getActiveItem();
    }

    private void redrawLayout() {
        PhotoView photoView = ((CollageActivity) getActivity()).getCollageLayout();
        photoView.invalidate();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = (LinearLayout) inflater.inflate(R.layout.editor_text, container, false);
        EditText input = (EditText) root.findViewById(R.id.editor_input);
        TextSticker sticker = getSticker();
        // The text is filled in before the watcher is attached, so this first set is not treated
        // as an edit.
        if (sticker != null) {
            input.setText(sticker.getText());
        }
        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                TextSticker sticker = getSticker();
                // Skipping equal text avoids resizing and redrawing when nothing changed, for
                // example when the field holds exactly the sticker's own text.
                if (sticker != null && !s.toString().equals(sticker.getText())) {
                    // Centre and height are read before setText changes the size; the drag then
                    // runs from the old centre x and height to the new ones.
                    float[] centre = sticker.getCenter();
                    float height = sticker.getDisplayHeight();
                    sticker.setText(s.toString());
                    // as for an editable item, the text grows about its centre
                    sticker.dragBy(new PointF(centre[0], height), new PointF(sticker.getCenter()[0], sticker.getDisplayHeight()));
                    redrawLayout();
                }
            }
        });

        LinearLayout colors = newRow(root);
        for (final int color : COLORS) {
            // An empty label leaves the swatch showing only its background colour.
            addButton(colors, "", color, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TextSticker sticker = getSticker();
                    if (sticker != null) {
                        sticker.setTextColor(color);
                        redrawLayout();
                    }
                }
            });
        }
        LinearLayout fonts = newRow(root);
        // One button per typeface in the cache; the map key is the index passed to
        // setTypefaceIndex.
        for (Map.Entry<Integer, Typeface> entry : TypefaceCache.getInstance(getContext()).getTypefaces().entrySet()) {
            final int index = entry.getKey();
            TextView button = addButton(fonts, "Aa", 0xFFECEFF1, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TextSticker sticker = getSticker();
                    if (sticker != null) {
                        sticker.setTypefaceIndex(index);
                        redrawLayout();
                    }
                }
            });
            // Each sample is drawn in its own typeface, so the font is visible before it is
            // chosen.
            button.setTypeface(entry.getValue());
        }
        return root;
    }
}
