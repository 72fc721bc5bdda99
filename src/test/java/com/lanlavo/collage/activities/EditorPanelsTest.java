/*
 * Robolectric tests, with native graphics, of the panels the menu opens. Results are checked by
 * reading pixels from views drawn through EngineTestBase.draw, and by looking at AppConfig,
 * DoodleHolder and the presenter. Private helpers reach a panel button by row and index inside the
 * fragment's root LinearLayout, sample a view's centre pixel, send a down-move-up stroke, and pump
 * the main looper while background work finishes. The tests rely on each panel keeping its row and
 * button order. The purchase test resets PurchaseManager in a finally block, so the purchased flag
 * does not leak into later tests.
 */
package com.lanlavo.collage.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import photoeditorfree.photoeditorpro.photoeditor.R;

import unnamed.AdjustFragment;
import unnamed.AppConfig;
import unnamed.BackgroundFragment;
import unnamed.CollageBackgroundView;
import unnamed.CollageImageView;
import unnamed.DoodleHolder;
import unnamed.PurchaseManager;

/** The panels the bottom menu opens: background, templates, doodle, filters, adjust. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorPanelsTest extends EngineTestBase {

    /** The button at index of row rowIndex of the panel with this tag. */
    private static View button(CollageActivity activity, String tag, int rowIndex, int index) {
        // Assumes the fragment's root view is a LinearLayout whose children are LinearLayout rows;
        // if a panel's rows or buttons are reordered, these index lookups reach the wrong button.
        LinearLayout panel = (LinearLayout) activity.findFragment(tag).getView();
        return ((LinearLayout) panel.getChildAt(rowIndex)).getChildAt(index);
    }

    private static int centrePixel(View view) {
        // Integer division picks the centre, for example pixel (50, 50) in a 100 by 100 view.
        return draw(view).getPixel(view.getWidth() / 2, view.getHeight() / 2);
    }

    private static void stroke(View view, float x, float y) {
        // One timestamp serves as down time and event time for all three events. The stroke ends
        // 30 px right and 30 px down, so a stroke at (20, 20) ends at (50, 50).
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x + 30, y + 30, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x + 30, y + 30, 0));
    }

    /**
     * Fifty rounds of idle plus a 10 ms sleep give work on other threads about half a second to
     * post its results. Each idle then runs whatever has been posted.
     */
    private static void idle() throws InterruptedException {
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    @Test
    public void backgroundColourBlurAndNone() throws Exception {
        photos(1);
        CollageActivity activity = start(pickIntent(R.id.n2, 1));
        EditorMenuTest.click(activity, R.id.da);
        // A second tap on da must not stack another panel: after both taps the manager holds two
        // fragments in all.
        EditorMenuTest.click(activity, R.id.da);
        assertEquals(2, activity.getSupportFragmentManager().getFragments().size());
        // The background view is the first child of bn.
        CollageBackgroundView background = (CollageBackgroundView) ((ViewGroup) activity.findViewById(R.id.bn)).getChildAt(0);
        // Row 0, button 3 is a plain colour, so the canvas centre then shows exactly 0xFFFFF9C4.
        button(activity, BackgroundFragment.TAG, 0, 3).performClick();
        assertEquals(0xFFFFF9C4, centrePixel(background));
        button(activity, BackgroundFragment.TAG, 1, 0).performClick();
        assertTrue(centrePixel(background) != 0xFFFFF9C4);

        // Row 1, button 1 is the blur, which is made off the main thread, so idle() runs before
        // getBlurBitmap is read.
        button(activity, BackgroundFragment.TAG, 1, 1).performClick();
        idle();
        assertNotNull(background.getBlurBitmap());
        assertTrue(centrePixel(background) != 0xFFFFF9C4);
        // a colour after blur is what the save draws too
        button(activity, BackgroundFragment.TAG, 0, 3).performClick();
        // Background type 1 is recorded for a colour, as in EngineCollageTest, where setColorIndex
        // also gives 1.
        assertEquals(1, AppConfig.getInstance().getBackgroundType());

        // Row 1, button 2 selects no background: the flag is set and the centre becomes fully
        // transparent.
        button(activity, BackgroundFragment.TAG, 1, 2).performClick();
        assertTrue(AppConfig.getInstance().isNoBackground());
        assertEquals(Color.TRANSPARENT, centrePixel(background));
    }

    @Test
    public void templatesFromTheStoredListApplyOnTap() throws Exception {
        // The stored list is written before the editor opens. Entries x and 9 are dropped, as the
        // comment below says, and the first button's label "4" is stored index 3 shown one higher.
        app.getSharedPreferences("other", 0).edit()
                .putString("TempLayout", "3,x,9,1").commit();
        CollageActivity activity = open(2);
        EditorMenuTest.click(activity, R.id.db);
        LinearLayout row = (LinearLayout) ((LinearLayout) activity.findFragment("Doozyxk").getView()).getChildAt(0);
        // template 9 does not exist for two photos, x is no index
        assertEquals(2, row.getChildCount());
        assertEquals("4", ((TextView) row.getChildAt(0)).getText().toString());
        row.getChildAt(0).performClick();
        idle();
        // Tapping that button, then idling while the rebuild runs, sets the presenter's mode to 3.
        assertEquals(3, activity.collagePresenter.mode);
    }

    @Test
    public void doodleStrokesWithColourUndoAndClear() throws Exception {
        CollageActivity activity = open(2);
        EditorMenuTest.click(activity, R.id.co);
        DoodleHolder doodles = activity.getEditView();
        // Row 0, button 3 of Doozyxe sets the colour 0xFFFDD835, and row 1, button 2 sets a width
        // of 12 dp.
        button(activity, "Doozyxe", 0, 3).performClick();
        button(activity, "Doozyxe", 1, 2).performClick();
        stroke(doodles, 20, 20);
        stroke(doodles, 40, 60);
        assertEquals(2, doodles.getDoodleList().size());
        // The first stroke runs from (20, 20) to (50, 50), so it passes (35, 35); the second, from
        // (40, 60), does not.
        assertEquals(0xFFFDD835, draw(doodles).getPixel(35, 35));
        assertEquals(0xFFFDD835, doodles.getDoodleList().get(0).color);
        // The stored width is in pixels: 12 times the density, for example 36 at density 3.
        assertEquals(12 * activity.getResources().getDisplayMetrics().density, doodles.getDoodleList().get(0).width, 0.01f);

        // In Doozyxf, button 0 undoes the last stroke, button 1 clears all, and button 2 closes
        // Doozyxe; after that, strokes are no longer recorded.
        button(activity, "Doozyxf", 0, 0).performClick();
        assertEquals(1, doodles.getDoodleList().size());
        button(activity, "Doozyxf", 0, 1).performClick();
        assertEquals(0, doodles.getDoodleList().size());
        button(activity, "Doozyxf", 0, 2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.isFragmentAdded("Doozyxe"));
        stroke(doodles, 20, 20);
        assertEquals(0, doodles.getDoodleList().size());
    }

    @Test
    public void filterPresetForWholeCollageAndAdjustWhenPurchased() throws Exception {
        CollageActivity activity = open(2);
        EditorMenuTest.click(activity, R.id.cc);
        // Button 1 in Doozyxc is the preset called Mono below.
        button(activity, "Doozyxc", 0, 1).performClick();
        // the preset is the collage's filter: a swap rebuilds the photos through it
        float[] c0 = centre(activity, 0), c1 = centre(activity, 1);
        touch(activity, MotionEvent.ACTION_DOWN, c0[0], c0[1]);
        touch(activity, MotionEvent.ACTION_UP, c1[0], c1[1]);
        waitBuilt(activity);
        // The source file still holds COLORS[0], so the filter is applied only to the bitmaps
        // shown, not written to the photo on disk.
        assertEquals(COLORS[0], BitmapFactory.decodeFile(activity.images[1].path).getPixel(5, 5));
        for (int i = 1; i <= 2; i++) {
            // Cell views have ids 1 and 2, one higher than the images index. Grey means red, green
            // and blue agree within 2.
            int pixel = ((CollageImageView) activity.collagePresenter.rootLayout.findViewById(i)).bitmap.getPixel(5, 5);
            assertEquals(Color.red(pixel), Color.green(pixel), 2);
            assertEquals(Color.green(pixel), Color.blue(pixel), 2);
        }
        // back to the original: the cells show their photos unfiltered again
        button(activity, "Doozyxc", 0, 0).performClick();
        // After the swap, view 1 holds the former second photo, whose own colour is COLORS[1].
        assertEquals(COLORS[1], ((CollageImageView) activity.collagePresenter.rootLayout.findViewById(1)).bitmap.getPixel(5, 5));
        // with Mono on, leave the editor: a new collage from home shows its photos' own colours
        button(activity, "Doozyxc", 0, 1).performClick();
        // The first back press closes the panel and the second finishes the activity.
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        activity = open(2);
        for (int i = 1; i <= 2; i++) {
            // In a fresh collage, view i shows COLORS[i - 1], so the Mono choice was not carried
            // over.
            assertEquals(COLORS[i - 1], ((CollageImageView) activity.collagePresenter.rootLayout.findViewById(i)).bitmap.getPixel(5, 5));
        }

        EditorMenuTest.click(activity, R.id.cr);
        // Without a purchase, cr does not add the Doozyxi panel.
        assertFalse(activity.isFragmentAdded("Doozyxi"));
        PurchaseManager.getInstance().setPurchased(true);
        try {
            EditorMenuTest.click(activity, R.id.cr);
            assertTrue(((AdjustFragment) activity.findFragment("Doozyxi")).isActive());
        } finally {
            // Resetting in finally keeps the singleton's purchased flag from reaching other tests.
            PurchaseManager.getInstance().setPurchased(false);
        }
    }
}
