package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanlavo.collage.activities.CollageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

import photoeditorfree.photoeditorpro.photoeditor.R;

import static org.robolectric.Shadows.shadowOf;

/** The editor's bottom menu, as the picker opens the editor with the chosen photos. */
@RunWith(RobolectricTestRunner.class)
public class EditorMenuTest {

    /** Photos in the app's files, handed over as the picker does, then the editor opened. */
    static CollageActivity openEditor(int mode, int count) throws Exception {
        ImageItem[] items = new ImageItem[count];
        for (int i = 0; i < count; i++) {
            File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "p" + i + ".png");
            Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(i % 2 == 0 ? 0xFFE53935 : 0xFF43A047);
            FileOutputStream out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
            items[i] = new ImageItem(file.getAbsolutePath());
        }
        AppConfig.getInstance().setImages(items);
        AppConfig2.mode = mode;
        CollageActivity activity = Robolectric.buildActivity(CollageActivity.class).setup().get();
        // the photos load on a worker thread; the editor takes no clicks until they are shown
        for (int i = 0; i < 200 && (activity.isBusy || activity.collagePresenter.rootLayout == null); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    static void click(CollageActivity activity, int itemId) {
        activity.findViewById(R.id.c3).findViewById(itemId).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void rowFollowsModeAndBackClosesPanelFirst() throws Exception {
        CollageActivity grid = openEditor(0, 2);
        LinearLayout row = (LinearLayout) grid.findViewById(R.id.c3).findViewById(R.id.gc);
        // template, filters, font, layout, divider, filter, adjust, crop, text, doodle, add
        assertEquals(11, row.getChildCount());
        TextView text = (TextView) row.findViewById(R.id.dp);
        assertEquals("Text", text.getText().toString());
        assertNotNull(text.getCompoundDrawables()[1]);

        click(grid, R.id.dh);
        assertTrue(grid.isFragmentAdded("Doozyxm"));
        grid.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(grid.isFragmentAdded("Doozyxm"));
        assertFalse(grid.isFinishing());
        grid.onBackPressed();
        assertTrue(grid.isFinishing());

        CollageActivity single = openEditor(5, 1);
        assertNotNull(single.findViewById(R.id.c3).findViewById(R.id.da));
        assertNull(single.findViewById(R.id.c3).findViewById(R.id.db));
    }

    @Test
    public void scrollPositionIsRemembered() throws Exception {
        CollageActivity activity = openEditor(1, 3);
        HorizontalScrollView scroll = (HorizontalScrollView) activity.findViewById(R.id.c3);
        scroll.scrollTo(120, 0);
        MotionEvent up = MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0);
        scroll.dispatchTouchEvent(up);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
        assertEquals(scroll.getScrollX(), AppConfig.getInstance().getMenuScrollX());
        assertTrue(AppConfig.getInstance().getMenuScrollX() > 0);
    }
}
