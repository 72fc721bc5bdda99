/*
 * Robolectric tests of the editor's bottom menu, built on the EngineTestBase helpers (open, start,
 * pickIntent, photos) and on a static click helper that the other editor tests reuse. One test
 * checks the item row in grid and single-photo modes, and checks that back closes any open panel
 * before it finishes the activity. The other checks that the row's horizontal offset is stored in
 * AppConfig once a touch ends. Fragment changes are posted to the main looper, so each click and
 * most back presses are followed by idling that looper before panel state is asserted.
 */
package com.lanlavo.collage.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanlavo.image.view.AdjustView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import photoeditorfree.photoeditorpro.photoeditor.R;

import unnamed.AppConfig;
import unnamed.BackgroundFragment;
import unnamed.FilterFragment;

/** The editor's bottom menu, in the editor opened from home through the picker. */
@RunWith(RobolectricTestRunner.class)
public class EditorMenuTest extends EngineTestBase {

    /**
     * Finds the item only inside the c3 view, so callers pass ids of views inside the menu. Idling
     * the main looper afterwards runs the posted fragment commits, so callers can assert on panels
     * right after the call.
     */
    static void click(CollageActivity activity, int itemId) {
        activity.findViewById(R.id.c3).findViewById(itemId).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void rowFollowsModeAndBackClosesPanelFirst() throws Exception {
        // open(2) gives the two-photo grid editor, whose row carries the eleven items listed
        // below.
        CollageActivity grid = open(2);
        LinearLayout row = (LinearLayout) grid.findViewById(R.id.c3).findViewById(R.id.gc);
        // template, filters, font, layout, divider, filter, adjust, crop, text, doodle, add
        assertEquals(11, row.getChildCount());
        TextView text = (TextView) row.findViewById(R.id.dp);
        assertEquals("Text", text.getText().toString());
        // Index 1 of the compound drawables is the top one, so the Text item's icon sits above its
        // label.
        assertNotNull(text.getCompoundDrawables()[1]);

        click(grid, R.id.dh);
        assertTrue(grid.isFragmentAdded("Doozyxm"));
        // The first back press only removes the Doozyxm panel, and the activity must stay open.
        grid.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(grid.isFragmentAdded("Doozyxm"));
        assertFalse(grid.isFinishing());
        // With no panel left, back finishes the activity, and isFinishing is read without idling.
        grid.onBackPressed();
        assertTrue(grid.isFinishing());

        // This start opens the single-photo editor, whose row has da but no db.
        CollageActivity single = start(pickIntent(R.id.n2, 1));
        assertNotNull(single.findViewById(R.id.c3).findViewById(R.id.da));
        assertNull(single.findViewById(R.id.c3).findViewById(R.id.db));
        // Adjust and Edit open the photo's editing panel, not the picker
        assertEquals("Adjust", ((TextView) single.findViewById(R.id.c3).findViewById(R.id.cr)).getText().toString());
        click(single, R.id.cr);
        // The first tap on cr puts an AdjustView into the FilterFragment's view, and the tap on cm
        // removes it while the fragment stays.
        assertNotNull(ImageTestBase.find(single.findFragment(FilterFragment.TAG).getView(), AdjustView.class));
        click(single, R.id.cm);
        assertNull(ImageTestBase.find(single.findFragment(FilterFragment.TAG).getView(), AdjustView.class));
        // No activity was started, so neither item went to the picker.
        assertNull(shadowOf(single).getNextStartedActivity());
        // Back closes the background panel, then the doodle panels, and only then leaves
        click(single, R.id.da);
        single.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(single.isFragmentAdded(BackgroundFragment.TAG));
        // The assert below shows that one back press removes both Doozyxe and Doozyxf.
        click(single, R.id.co);
        assertTrue(single.isFragmentAdded("Doozyxe"));
        single.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(single.isFragmentAdded("Doozyxe") || single.isFragmentAdded("Doozyxf"));
        assertFalse(single.isFinishing());
        single.onBackPressed();
        assertTrue(single.isFinishing());
    }

    @Test
    public void scrollPositionIsRemembered() throws Exception {
        photos(3);
        // A first argument of 0 instead of a menu id opens the free mode described below.
        CollageActivity activity = start(pickIntent(0, 3));
        HorizontalScrollView scroll = (HorizontalScrollView) activity.findViewById(R.id.c3);
        // the free mode's row starts with the layout item and has no template item
        assertEquals(R.id.c_, ((LinearLayout) scroll.findViewById(R.id.gc)).getChildAt(0).getId());
        assertNull(scroll.findViewById(R.id.db));
        // The assert below checks getScrollX rather than 120, because scrollTo clamps to the row's
        // width; the > 0 check shows the row is wider than the view.
        scroll.scrollTo(120, 0);
        // A lone ACTION_UP is enough to trigger storing the offset; no down event is sent.
        MotionEvent up = MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0);
        scroll.dispatchTouchEvent(up);
        // Advancing the looper clock by 50 ms lets a delayed post run before AppConfig is read.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
        assertEquals(scroll.getScrollX(), AppConfig.getInstance().getMenuScrollX());
        assertTrue(AppConfig.getInstance().getMenuScrollX() > 0);
    }
}
