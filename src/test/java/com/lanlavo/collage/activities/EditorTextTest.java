/*
 * Robolectric test, with native graphics, that follows one text item from the menu's dp item
 * through the Doozyxm panel to the drawn canvas. It checks that editing again does not add a
 * second panel, and that the panel's input, colour row and font row write straight into the
 * selected TextSticker. It also checks that the red text appears when the PhotoView is drawn, that
 * the input's clear area empties both the field and the item, and that a copied sticker takes new
 * text and lays out on its own. countColor is the pixel-counting helper for the drawing check.
 */
package com.lanlavo.collage.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import com.lanlavo.base.view.ClearEditText;
import com.lanlavo.collage.view.PhotoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import photoeditorfree.photoeditorpro.photoeditor.R;

import unnamed.TextSticker;

/** Text items: added from the menu, edited in the text panel, drawn on the canvas. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorTextTest extends EngineTestBase {

    /**
     * Counts only exact ARGB matches, so anti-aliased edge pixels are left out and any threshold
     * needs margin. It visits every pixel, width times height getPixel calls.
     */
    private static int countColor(Bitmap bitmap, int color) {
        int n = 0;
        for (int y = 0; y < bitmap.getHeight(); y++) {
            for (int x = 0; x < bitmap.getWidth(); x++) {
                if (bitmap.getPixel(x, y) == color) {
                    n++;
                }
            }
        }
        return n;
    }

    @Test
    public void addEditAndDrawText() throws Exception {
        CollageActivity activity = open(2);
        EditorMenuTest.click(activity, R.id.dp);
        PhotoView photoView = activity.getCollageLayout();
        TextSticker sticker = (TextSticker) photoView.getSelectedItem();
        // A new sticker takes the PhotoView's layout width as its viewWidth.
        assertEquals(photoView.getLayoutParams().width, sticker.viewWidth);
        assertTrue(activity.isFragmentAdded("Doozyxm"));
        // editing the item again opens one text panel, not a second under the same tag
        activity.editText(sticker);
        shadowOf(Looper.getMainLooper()).idle();
        int panels = 0;
        // Panels are counted by tag over all fragments, because findFragment returns only one.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            panels += "Doozyxm".equals(f.getTag()) ? 1 : 0;
        }
        assertEquals(1, panels);

        View panel = activity.findFragment("Doozyxm").getView();
        ClearEditText input = (ClearEditText) panel.findViewById(R.id.editor_input);
        input.setText("Hello");
        assertEquals("Hello", sticker.getText());
        // Child 1 of the panel is the colour row, and button 2 there is 0xFFE53935; child 2 is the
        // font row, and button 1 there sets typeface index 1.
        LinearLayout colors = (LinearLayout) ((LinearLayout) panel).getChildAt(1);
        colors.getChildAt(2).performClick();
        assertEquals(0xFFE53935, sticker.getTextColor());
        LinearLayout fonts = (LinearLayout) ((LinearLayout) panel).getChildAt(2);
        fonts.getChildAt(1).performClick();
        assertEquals(1, sticker.getTypefaceIndex());
        shadowOf(Looper.getMainLooper()).idle();

        // the canvas shows the red text; a screenshot is kept for a look
        save(draw(activity.getWindow().getDecorView()), "editor-text.png");
        // More than 20 exact red pixels in the drawn PhotoView show that the text is drawn in its
        // colour.
        assertTrue(countColor(draw(photoView), 0xFFE53935) > 20);

        // the clear button at the right end of the focused input empties it, and the item
        input.requestFocus();
        long t = SystemClock.uptimeMillis();
        // The touch point is 4 px left of where the right padding begins, at half height; for
        // example, width 300 and padding 40 give x 256.
        float x = input.getWidth() - input.getPaddingRight() - 4, y = input.getHeight() / 2f;
        // onTouchEvent is called directly, with the up event 50 ms after the down.
        input.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        input.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        assertEquals("", input.getText().toString());
        assertEquals("", sticker.getText());

        // a copy of an editable item takes new text and lays out its own lines
        TextSticker editable = new TextSticker(activity, "Hi", true);
        editable.viewWidth = sticker.viewWidth;
        // relayout after setting viewWidth, so that height is measured for that width.
        editable.relayout();
        TextSticker copy = editable.copy(activity);
        copy.setText("Bye\nBye\nBye");
        assertEquals("Hi", editable.getText());
        // Three lines in the copy make it more than twice as tall as the one-line original, which
        // keeps "Hi".
        assertTrue(copy.height > 2 * editable.height);
    }
}
