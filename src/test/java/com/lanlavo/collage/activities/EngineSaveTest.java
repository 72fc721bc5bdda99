/*
 * Robolectric tests, with native graphics, of saving. The static save helper taps the save item
 * and waits until an activity is started or a dialog shows, returning the started intent, or null
 * when only a dialog appeared. Saved files are decoded and sampled with near, which allows each
 * channel to differ by under 12 for JPEG loss. blueCentre finds the text by its blue pixels as
 * fractions of the image size, so the screen and the file can be compared at different
 * resolutions. The tests cover the JPEG path on to ShareActivity, a PNG in the fallback folder,
 * the error when no folder can be used, the step down in size when memory runs out, and the
 * watermark.
 */
package com.lanlavo.collage.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.lanlavo.collage.BaseMainPage;
import com.lanlavo.collage.FileProvider;
import com.lanlavo.collage.MainPage;
import com.lanlavo.collage.ShareActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;

import photoeditorfree.photoeditorpro.photoeditor.R;

import unnamed.BaseRenderTask;
import unnamed.BillingManager;
import unnamed.DirectoryUtil;
import unnamed.SaveDirectory;
import unnamed.TextSticker;

/** Saving the collage from the menu and going on to the share screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EngineSaveTest extends EngineTestBase {

    /** Menu item dd, then the share screen's intent once the file is written. */
    static Intent save(final CollageActivity a) {
        // engine_save is tapped only when the layout has no dd.
        View menuSave = a.findViewById(R.id.dd);
        (menuSave != null ? menuSave : a.findViewById(R.id.engine_save)).performClick();
        waitFor(new Check() {
            public boolean ok() {
                // peek leaves the intent queued, so getNextStartedActivity can still return it.
                Intent next = shadowOf(a).peekNextStartedActivity();
                return next != null || ShadowDialog.getLatestDialog() != null;
            }
        });
        // Returns null when the save ended in a dialog, which noFolderAtAllShowsTheError relies
        // on.
        return shadowOf(a).getNextStartedActivity();
    }

    static boolean near(int expected, int actual) {
        // Each of red, green and blue must differ by less than 12; alpha is ignored.
        return Math.abs(Color.red(expected) - Color.red(actual)) < 12 && Math.abs(Color.green(expected) - Color.green(actual)) < 12
                && Math.abs(Color.blue(expected) - Color.blue(actual)) < 12;
    }

    /** Where the blue pixels are, as fractions of the picture's size. */
    static float[] blueCentre(Bitmap b) {
        float x = 0, y = 0;
        int n = 0;
        // Only every second row and column is sampled. The mean position is divided by the size,
        // so blue at x 100 and 200 in a 600 px image gives 0.25.
        for (int j = 0; j < b.getHeight(); j += 2) {
            for (int i = 0; i < b.getWidth(); i += 2) {
                if (near(Color.BLUE, b.getPixel(i, j))) {
                    x += i;
                    y += j;
                    n++;
                }
            }
        }
        // Without any blue pixel, the division below would give NaN, so the test fails here
        // instead.
        assertTrue(n > 0);
        return new float[]{x / n / b.getWidth(), y / n / b.getHeight()};
    }

    @Test
    public void savesJpegWithEverythingAndOpensShare() throws Exception {
        CollageActivity a = open(2);
        a.collagePresenter.setColorIndex(Color.BLACK);
        // setCanEdit(true) lets the touches draw a doodle across the canvas at quarter height,
        // from 10 % to 90 % of its width.
        a.getEditView().setCanEdit(true);
        View canvas = (View) a.collagePresenter.rootLayout.getParent();
        float y = canvas.getHeight() * 0.25f;
        touch(a, MotionEvent.ACTION_DOWN, canvas.getWidth() * 0.1f, y);
        touch(a, MotionEvent.ACTION_MOVE, canvas.getWidth() * 0.9f, y);
        touch(a, MotionEvent.ACTION_UP, canvas.getWidth() * 0.9f, y);
        a.closeEditPanel();
        a.findViewById(R.id.dp).performClick(); // a text item, typed in
        TextSticker text = a.getActiveItem();
        text.setTextColor(Color.BLUE);
        text.setText("HELLO");
        // The screen is drawn before saving, so the text position can be compared with the file's.
        Bitmap onScreen = draw(canvas);
        save(draw(a.getWindow().getDecorView()), "engine-before-save.png");

        Intent share = save(a);
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        assertEquals("image/jpeg", share.getStringExtra("format"));
        File file = new File(share.getStringExtra("image_path"));
        assertTrue(file.getName().matches("PhotoEditorPro_\\d+\\.jpg"));
        assertEquals(new File(SaveDirectory.getDefaultDir(a)), file.getParentFile());
        Bitmap out = BitmapFactory.decodeFile(file.getPath());
        save(out, "engine-saved.png");
        // The file is 1080 wide, and its height keeps the canvas ratio within 1, e.g. a 540 by 720
        // canvas gives 1440.
        assertEquals(1080, out.getWidth());
        assertEquals(Math.round(canvas.getHeight() * 1080f / canvas.getWidth()), out.getHeight(), 1);
        int w = out.getWidth(), h = out.getHeight();
        // The bottom-quarter samples fall inside the photo cells, away from the doodle at a
        // quarter height.
        assertTrue("photo 0", near(COLORS[0], out.getPixel(w / 4, h * 3 / 4)));
        assertTrue("photo 1", near(COLORS[1], out.getPixel(w * 3 / 4, h * 3 / 4)));
        assertTrue("doodle", near(Color.RED, out.getPixel(w / 2, h / 4)));
        assertTrue("background", near(Color.BLACK, out.getPixel(1, 1)));
        // the text lies where the screen shows it
        float[] seen = blueCentre(onScreen), saved = blueCentre(out);
        assertEquals(seen[0], saved[0], 0.03f);
        assertEquals(seen[1], saved[1], 0.03f);
        // The watermark corner pixel is white, inset by w / 50 plus 4, e.g. 1055 when w is 1080.
        assertTrue("watermark", near(Color.WHITE, out.getPixel(w - w / 50 - 4, h - w / 50 - 4)));

        // the share screen opens the file through the app's provider
        ShareActivity screen = Robolectric.buildActivity(ShareActivity.class, share).setup().get();
        assertFalse(screen.isFinishing());
        InputStream in = app.getContentResolver().openInputStream(FileProvider.getUriForFile(file));
        assertNotNull(BitmapFactory.decodeStream(in));
        in.close();

        // back from the share screen stays in the editor, its home item goes home
        shadowOf(a).receiveResult(share, 34816, null);
        assertFalse(a.isFinishing());
        shadowOf(a).receiveResult(share, 34819, null);
        assertEquals(MainPage.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertTrue(a.isFinishing());
    }

    @Test
    public void pngGoesToFallbackWhenSaveDirUnusable() throws Exception {
        photos(1);
        CollageActivity a = start(pickIntent(R.id.n2, 1));
        assertNotNull(a.findViewById(R.id.dd)); // the single-photo menu saves
        // KEY_FORMAT 1 gives PNG output, as the format and extension asserts show.
        PreferenceManager.getDefaultSharedPreferences(a).edit().putInt(BaseRenderTask.KEY_FORMAT, 1).commit();
        File blocked = new File(SaveDirectory.getDefaultDir(a));
        blocked.getParentFile().mkdirs();
        // A plain file sits where the default folder belongs, so the save must use
        // DirectoryUtil.getFallbackDir, which SaveDirectory.getPath then returns too.
        blocked.createNewFile(); // a file where the folder should be

        Intent share = save(a);
        assertEquals("image/png", share.getStringExtra("format"));
        File file = new File(share.getStringExtra("image_path"));
        assertTrue(file.getName().endsWith(".png"));
        assertEquals(DirectoryUtil.getFallbackDir(), file.getParent());
        assertEquals(DirectoryUtil.getFallbackDir(), SaveDirectory.getPath(a));
        InputStream in = app.getContentResolver().openInputStream(FileProvider.getUriForFile(file));
        assertNotNull(BitmapFactory.decodeStream(in));
        in.close();
    }

    @Test
    public void noFolderAtAllShowsTheError() throws Exception {
        CollageActivity a = open(1);
        new File(SaveDirectory.getDefaultDir(a)).getParentFile().mkdirs();
        new File(SaveDirectory.getDefaultDir(a)).createNewFile();
        File fallback = new File(DirectoryUtil.getFallbackDir());
        fallback.getParentFile().mkdirs();
        // With both the default folder and the fallback blocked by files, save returns null, and
        // the dialog shows engine_no_dir with the fallback path.
        fallback.createNewFile();

        assertEquals(null, save(a));
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(a.getString(R.string.engine_no_dir, fallback.getPath()), message.getText().toString());
        // isBusy is false again after the failure.
        assertFalse(a.isBusy);
    }

    @Test
    public void outOfMemoryStepsTheSizeDown() throws Exception {
        CollageActivity a = open(1);
        // 40000 px wide does not fit in a bitmap: the save retries at 2048
        PreferenceManager.getDefaultSharedPreferences(a).edit().putInt(BaseRenderTask.KEY_SIZE, 40000).commit();
        Intent share = save(a);
        Bitmap out = BitmapFactory.decodeFile(share.getStringExtra("image_path"));
        assertEquals(2048, out.getWidth());
        // Only one file is in the folder after the retry.
        assertEquals(1, new File(share.getStringExtra("image_path")).getParentFile().list().length);
    }

    @Test
    public void noWatermarkOnceAdsAreRemoved() throws Exception {
        MainPage home = Robolectric.buildActivity(MainPage.class).setup().get();
        // Reflection reads BaseMainPage's private billing field so the purchase can be delivered
        // to it directly.
        Field field = BaseMainPage.class.getDeclaredField("billing");
        field.setAccessible(true);
        ((BillingManager) field.get(home)).deliverPurchase("shamble.photoeditor.removeads");
        CollageActivity a = open(1);
        a.collagePresenter.setColorIndex(Color.BLACK);
        Bitmap out = BitmapFactory.decodeFile(save(a).getStringExtra("image_path"));
        int w = out.getWidth(), h = out.getHeight();
        // With the purchase, the watermark corner shows the photo's colour instead of white.
        assertTrue(near(COLORS[0], out.getPixel(w - w / 50 - 4, h - w / 50 - 4)));
    }
}
