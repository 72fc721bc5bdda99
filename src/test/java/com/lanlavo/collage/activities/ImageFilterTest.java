/*
 * Tests the filter list and the adjust panel, which are FilterFragment views, through the
 * FeatureFlags singleton that holds the selected filter, its intensity and the adjust values. The
 * filter test picks the second list item, checks that the drawn canvas turns grey, sets half
 * intensity, applies, reopens, and then exports through openSharePanel to check that the saved
 * file is drawn through the filter. The adjust test goes through eight tabs, each raising only its
 * own value, checks the bar positions when the panel reopens, then resets, and finally builds an
 * AdjustView with no attributes.
 */
package com.lanlavo.collage.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.View;
import android.widget.SeekBar;

import androidx.recyclerview.widget.RecyclerView;

import com.lanlavo.image.view.AdjustView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import photoeditorfree.photoeditorpro.photoeditor.R;

import unnamed.AdjustSeekBar;
import unnamed.FeatureFlags;
import unnamed.FilterFragment;
import unnamed.FilterSets;
import unnamed.LayoutBounds;

/** The filter list, the adjust panel and filters at export. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageFilterTest extends ImageTestBase {

    private View panel(CollageActivity a) {
        FilterFragment f = (FilterFragment) a.findFragment(FilterFragment.TAG);
        // The fragment must be both found and attached; its view is returned for the lookups that
        // follow.
        assertTrue(f != null && f.isAdded());
        return f.getView();
    }

    @Test
    public void filterListSelectsSetsIntensityAndApplies() throws Exception {
        CollageActivity a = open(2);
        click(a.findViewById(R.id.cp));
        View panel = panel(a);
        RecyclerView list = find(panel, RecyclerView.class);
        assertEquals(FilterSets.getDefault().getFilters().size(), list.getAdapter().getItemCount());
        // The RecyclerView creates its children in a later layout pass, so the test waits for at
        // least two rows.
        waitFor(new Check() {
            public boolean ok() {
                return list.getChildCount() > 1;
            }
        });
        // Mono: the host shows both photos grey
        list.getChildAt(1).performClick();
        // The item at position 1 is the MONO filter.
        assertEquals(FilterSets.MONO, FeatureFlags.getInstance().getSelectedFilter().getId());
        Bitmap shot = draw((View) a.collagePresenter.rootLayout.getParent());
        int mono = cellCentre(a, shot, 0);
        // The cell centre must be grey to within 2 per channel, with red under 200 so it is not
        // plain white.
        assertTrue(Integer.toHexString(mono), grey(mono, 2) && Color.red(mono) < 200);
        // half intensity: between the photo's red and the grey
        tap(find(panel, SeekBar.class), 0.5f, 0.5f);
        int alpha = FeatureFlags.getInstance().getIntensity();
        // A tap in the middle of the bar must put the intensity between 30 and 70.
        assertTrue("alpha " + alpha, alpha > 30 && alpha < 70);
        int half = cellCentre(a, draw((View) a.collagePresenter.rootLayout.getParent()), 0);
        // Half intensity mixes the two: its red lies strictly between the grey's red and the red
        // of photo 0's fill colour.
        assertTrue(Color.red(half) > Color.red(mono) && Color.red(half) < Color.red(COLORS[0]));
        // apply closes the panel; it reopens on the choice
        click(panel.findViewById(APPLY));
        assertNull(a.findFragment(FilterFragment.TAG));
        click(a.findViewById(R.id.cp));
        SeekBar bar = find(panel(a), SeekBar.class);
        // When the panel reopens, its bar shows the intensity that was stored when apply was
        // pressed.
        assertEquals(alpha, bar.getProgress());

        // the saved collage draws the photos through the filter
        a.openSharePanel(0);
        // The export starts its next activity only after the file is written, so the test polls
        // for that intent and reads the file from its image_path extra.
        waitFor(new Check() {
            public boolean ok() {
                return shadowOf(a).peekNextStartedActivity() != null;
            }
        });
        Bitmap out = BitmapFactory.decodeFile(shadowOf(a).getNextStartedActivity().getStringExtra("image_path"));
        int c = cellCentre(a, out, 0);
        assertTrue(Integer.toHexString(c), Color.red(c) < 210 && Color.green(c) > 62);
    }

    @Test
    public void adjustTabsMoveTheirValuesAndResetRestoresAll() throws Exception {
        CollageActivity a = open(2);
        click(a.findViewById(R.id.cr));
        AdjustView adjust = find(panel(a), AdjustView.class);
        AdjustSeekBar seek = find(adjust, AdjustSeekBar.class);
        int[] tabs = {R.id.m8, R.id.m4, R.id.m_, R.id.m7, R.id.mb, R.id.m5, R.id.m6, R.id.ma};
        for (int i = 0; i < tabs.length; i++) {
            adjust.findViewById(tabs[i]).performClick();
            // Each tab is tapped further right than the one before (0.60, 0.64, up to 0.88), all
            // past the middle, so every value rises above its default.
            tap(seek.getChildAt(0), 0.6f + 0.04f * i, 0.5f);
            LayoutBounds b = FeatureFlags.getInstance().getAdjustValues();
            int[] now = {b.getLightness(), b.getContrast(), b.getSaturation(), b.getHue(), b.warmth, b.fade, b.grain, b.vignette};
            // Each round checks every tab so far: at i = 2, lightness, contrast and saturation are
            // above 150, 100 and 100, while hue is still 180 and the rest are 0.
            int[] defaults = {150, 100, 100, 180, 0, 0, 0, 0};
            for (int j = 0; j < tabs.length; j++) {
                if (j <= i) {
                    assertTrue("tab " + i + " value " + j, now[j] > defaults[j]);
                } else {
                    assertEquals("tab " + i + " value " + j, defaults[j], now[j]);
                }
            }
        }
        // With all eight values moved, photo 1 no longer shows its plain fill colour.
        assertNotEquals(COLORS[1], cellCentre(a, draw((View) a.collagePresenter.rootLayout.getParent()), 1));
        // the panel reopens on the stored values, each under its own tab
        click(panel(a).findViewById(APPLY));
        click(a.findViewById(R.id.cr));
        adjust = find(panel(a), AdjustView.class);
        seek = find(adjust, AdjustSeekBar.class);
        LayoutBounds b = FeatureFlags.getInstance().getAdjustValues();
        // Stored values are shifted to each tab's zero point, and a bar's progress is the shifted
        // value minus its minimum: a contrast of 100 shifts to 0, so progress is 0 - (-100) = 100.
        int[] stored = {b.getLightness(), b.getContrast() - 100, b.getSaturation() - 100, b.getHue() - 180,
                b.warmth, b.fade, b.grain, b.vignette};
        int[] min = {0, -100, -100, -180, -100, -100, -100, -100};
        for (int i = 0; i < tabs.length; i++) {
            adjust.findViewById(tabs[i]).performClick();
            assertEquals("tab " + i, stored[i] - min[i], ((SeekBar) seek.getChildAt(0)).getProgress());
        }
        // Reset puts every value back to its default, switches the adjust flag off and returns
        // photo 1 to its own colour.
        adjust.findViewById(R.id.m9).performClick();
        assertTrue(FeatureFlags.getInstance().getAdjustValues().isDefault());
        assertFalse(FeatureFlags.getInstance().isEnabled());
        assertEquals(COLORS[1], cellCentre(a, draw((View) a.collagePresenter.rootLayout.getParent()), 1));
        // built from a layout, it has the same tabs and bar
        AdjustView fromLayout = new AdjustView(a, null);
        fromLayout.applyValues(new LayoutBounds(), 3);
        // Tab 3 in the order above is hue; the default hue of 180, shifted to 0 and less its
        // minimum of -180, gives progress 180.
        assertEquals(180, ((SeekBar) find(fromLayout, AdjustSeekBar.class).getChildAt(0)).getProgress());
    }
}
