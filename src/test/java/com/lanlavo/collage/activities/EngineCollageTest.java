/*
 * Robolectric tests, with native graphics, of the collage engine. They cover opening photos as a
 * grid, rebuilding with a picked template, dragging a cell border, swapping photos by drag,
 * drawing each kind of background, and reporting unreadable photos and canvases too large to
 * allocate. Cells are checked in percent units on ImageItem.cell, where two photos split the width
 * 50 and 50, and by sampling cell centres in drawn bitmaps against EngineTestBase.COLORS. Rebuilds
 * and blurs finish off the main thread, so tests poll with waitFor or waitBuilt before asserting.
 * Entry from the home screen's camera item and the return from BlurActivity are covered too.
 */
package com.lanlavo.collage.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import photoeditorfree.photoeditorpro.photoeditor.R;

import com.lanlavo.collage.MainPage;

import unnamed.AppConfig;
import unnamed.BaseCollagePresenter;
import unnamed.ImageItem;
import unnamed.SaveDirectory;
import unnamed.CollageBitmapItem;
import unnamed.LayoutCounts;
import unnamed.LayoutItem;

/** The chosen photos open as a collage; layout change, border drag, swap and backgrounds. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EngineCollageTest extends EngineTestBase {

    @Test
    public void chosenPhotosOpenAsGridCollage() throws Exception {
        int[] counts = {1, 2, 3, 9};
        for (int n : counts) {
            CollageActivity a = open(n);
            View canvas = (View) a.collagePresenter.rootLayout.getParent();
            assertEquals(n, a.images.length);
            // sized from the screen and the canvas ratio (width / height)
            float ratio = (float) canvas.getLayoutParams().width / canvas.getLayoutParams().height;
            assertEquals(AppConfig.getInstance().getHorizontalSpacing(), ratio, 0.02f);
            assertTrue(canvas.getLayoutParams().width <= app.getResources().getDisplayMetrics().widthPixels);
            Bitmap shot = draw(canvas);
            for (int i = 0; i < n; i++) {
                // Photo i must show COLORS[i] at its cell centre and come from the file p{i}.png.
                assertEquals("photo " + i + " of " + n, EngineTestBase.COLORS[i], cellCentre(a, shot, i));
                assertEquals("p" + i + ".png", new File(a.images[i].path).getName());
            }
            if (n == 3) {
                save(draw(a.getWindow().getDecorView()), "engine-collage-3.png");
            }
            // Finishing each activity keeps the next open() from running alongside an earlier
            // editor.
            a.finish();
        }
    }

    @Test
    public void layoutPickerRebuildsInChosenTemplate() throws Exception {
        CollageActivity a = open(3);
        // c_ opens the layout picker, the RecyclerView br.
        a.findViewById(R.id.c_).performClick();
        final CollageActivity act = a;
        waitFor(new Check() {
            public boolean ok() {
                RecyclerView list = act.findViewById(R.id.br);
                if (list == null) {
                    return false;
                }
                // The list is measured and laid out by hand at 1000 by 200, since it creates no
                // child views until layout; the check stays false until children exist.
                list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
                list.layout(0, 0, 1000, 200);
                return list.getChildCount() > 0;
            }
        });
        RecyclerView list = a.findViewById(R.id.br);
        assertEquals(LayoutCounts.layouts3.length, list.getAdapter().getItemCount());
        View third = null;
        for (int i = 0; i < list.getChildCount(); i++) {
            // Each child's tag is its LayoutItem, and the one with index 2 is the template tapped
            // below.
            if (((LayoutItem) list.getChildAt(i).getTag()).index == 2) {
                third = list.getChildAt(i);
            }
        }
        third.performClick();
        waitBuilt(a);
        // template 2: one tall cell on the left, two stacked on the right
        assertEquals(50f, a.images[0].cell.width, 0.01f);
        assertEquals(100f, a.images[0].cell.height, 0.01f);
        assertEquals(50f, a.images[2].cell.originY, 0.01f);
        Bitmap shot = draw((View) a.collagePresenter.rootLayout.getParent());
        for (int i = 0; i < 3; i++) {
            assertEquals(EngineTestBase.COLORS[i], cellCentre(a, shot, i));
        }
    }

    @Test
    public void draggedBorderResizesNeighboursAndSurvivesRebuild() throws Exception {
        CollageActivity a = open(2);
        View canvas = (View) a.collagePresenter.rootLayout.getParent();
        float[] c0 = centre(a, 0);
        // A down and up with no move at cell 0's centre select that cell.
        touch(a, MotionEvent.ACTION_DOWN, c0[0], c0[1]);
        touch(a, MotionEvent.ACTION_UP, c0[0], c0[1]);
        assertEquals(0, a.selectedCell);
        draw(canvas); // lays the handles out where they are drawn
        // Handle 1 is enabled once cell 0 is selected, and the drag starts at its bounds centre.
        CollageBitmapItem right = a.getCollageLayout().getHandles().get(1);
        assertTrue(right.enabled);
        float x = right.bounds.centerX(), y = right.bounds.centerY();
        touch(a, MotionEvent.ACTION_DOWN, x, y);
        // Moving to 70 % of the canvas width makes cell 0 about 70 wide (within 1.5), and cell 1
        // starts where cell 0 ends.
        touch(a, MotionEvent.ACTION_MOVE, canvas.getWidth() * 0.7f, y);
        touch(a, MotionEvent.ACTION_UP, canvas.getWidth() * 0.7f, y);
        assertEquals(70f, a.images[0].cell.width, 1.5f);
        assertEquals(a.images[0].cell.width, a.images[1].cell.originX, 0.01f);
        float width = a.images[0].cell.width;

        // onFinish rebuilds the collage; the dragged widths survive, so 70 and 30 stay 70 and 30.
        a.collagePresenter.onFinish();
        waitBuilt(a);
        assertEquals(width, a.images[0].cell.width, 0.01f);
        assertEquals(100f - width, a.images[1].cell.width, 0.01f);
    }

    @Test
    public void dragOntoAnotherPhotoSwapsAndResetRestores() throws Exception {
        CollageActivity a = open(2);
        String first = a.images[0].path;
        float[] c0 = centre(a, 0), c1 = centre(a, 1);
        // Dragging from cell 0's centre to cell 1's swaps the photos, while each position keeps
        // its cell.
        touch(a, MotionEvent.ACTION_DOWN, c0[0], c0[1]);
        touch(a, MotionEvent.ACTION_MOVE, c1[0], c1[1]);
        touch(a, MotionEvent.ACTION_UP, c1[0], c1[1]);
        waitBuilt(a);
        assertEquals(first, a.images[1].path);
        assertEquals(50f, a.images[1].cell.originX, 0.01f); // each position keeps its cell
        Bitmap shot = draw((View) a.collagePresenter.rootLayout.getParent());
        assertEquals(EngineTestBase.COLORS[1], cellCentre(a, shot, 0));
        assertEquals(EngineTestBase.COLORS[0], cellCentre(a, shot, 1));

        a.images[0].scale = 3f;
        a.images[0].translateX = 40f;
        a.images[0].rotation = 90;
        // resetPhoto(0, false) returns scale to 1, translation to 0 and rotation to 0.
        a.collagePresenter.resetPhoto(0, false);
        assertEquals(1f, a.images[0].scale, 0f);
        assertEquals(0f, a.images[0].translateX, 0f);
        assertEquals(0, a.images[0].rotation);
    }

    @Test
    public void backgroundsShowOnCanvas() throws Exception {
        final CollageActivity a = open(2);
        BaseCollagePresenter p = a.collagePresenter;
        final View bg = ((ViewGroup) a.findViewById(R.id.bn)).getChildAt(0);
        // setColorIndex takes a full ARGB colour here and records background type 1.
        p.setColorIndex(0xFF00FF00);
        assertEquals(0xFF00FF00, draw(bg).getPixel(5, 5));
        assertEquals(1, AppConfig.getInstance().getBackgroundType());

        p.setPatternBackground(2, 1);
        Bitmap pattern = draw(bg);
        boolean dots = false;
        // The scan along the middle row stops at the first pixel of 0xFF3F51B5, which shows the
        // pattern is drawn.
        for (int x = 0; x < pattern.getWidth() && !dots; x++) {
            dots = pattern.getPixel(x, pattern.getHeight() / 2) == 0xFF3F51B5;
        }
        assertTrue("pattern tiles", dots);

        // A photo background records type 3, and its pixel equals that photo's colour.
        p.setBackgroundPath(a.images[1].path, 3);
        assertEquals(EngineTestBase.COLORS[1], draw(bg).getPixel(5, 5));
        assertEquals(3, AppConfig.getInstance().getBackgroundType());

        // The blur records type 2 when done, so the test polls for it; the centre's red and green
        // stay within 2 of COLORS[0].
        p.applyBlur(true); // from the first photo, off the main thread
        waitFor(new Check() {
            public boolean ok() {
                return AppConfig.getInstance().getBackgroundType() == 2;
            }
        });
        int blurred = draw(bg).getPixel(bg.getWidth() / 2, bg.getHeight() / 2);
        assertEquals(Color.red(EngineTestBase.COLORS[0]), Color.red(blurred), 2);
        assertEquals(Color.green(EngineTestBase.COLORS[0]), Color.green(blurred), 2);

        // With no background, the drawn pixel is 0, fully transparent.
        p.setNoBackground(true);
        assertEquals(0, draw(bg).getPixel(5, 5));
    }

    @Test
    public void unreadablePhotoIsReportedWithItsName() throws Exception {
        File[] files = photos(2);
        // The second photo's bytes are replaced with text, so decoding it fails, and the dialog
        // must name p1.png.
        FileOutputStream out = new FileOutputStream(files[1]);
        out.write("not a picture".getBytes());
        out.close();
        Robolectric.buildActivity(CollageActivity.class, pickIntent(R.id.go, 2)).setup();
        waitFor(new Check() {
            public boolean ok() {
                return ShadowDialog.getLatestDialog() != null;
            }
        });
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertTrue(message.getText().toString(), message.getText().toString().contains("p1.png"));
    }

    /** A canvas too big for a bitmap is retried at scale 0.75 and 0.5, then reported as 142. */
    @Test
    @Config(qualifiers = "w12000dp-h18000dp-xxxhdpi")
    public void outOfMemoryRetriesSmallerThenReports() throws Exception {
        File[] files = photos(2);
        // Images are set on AppConfig directly and the activity is built with no intent, on a
        // screen too large for a bitmap.
        AppConfig.getInstance().setImages(new ImageItem[]{new ImageItem(files[0].getPath()), new ImageItem(files[1].getPath())});
        final CollageActivity a = Robolectric.buildActivity(CollageActivity.class).setup().get();
        waitFor(new Check() {
            public boolean ok() {
                return ShadowDialog.getLatestDialog() != null;
            }
        });
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        // The message is engine_err_code formatted with 142.
        assertEquals(a.getString(R.string.engine_err_code, 142), message.getText().toString());
        // the last attempt was at half the screen-fitted size
        View canvas = (View) a.collagePresenter.rootLayout.getParent();
        int full = a.getResources().getDisplayMetrics().widthPixels;
        // A width below 0.51 of the screen shows the last try was at scale 0.5, e.g. under 1531 px
        // on a 3000 px screen.
        assertTrue(canvas.getLayoutParams().width < full * 0.51f);
    }

    @Test
    public void cameraPhotoOpensSingle() throws Exception {
        photos(1);
        // The permissions are granted so that the camera item, dt, goes on to start the camera
        // intent.
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainPage home = Robolectric.buildActivity(MainPage.class).setup().get();
        home.findViewById(R.id.dt).performClick();
        Intent camera = shadowOf(home).getNextStartedActivityForResult().intent;
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // the camera writes through the app's provider
        Bitmap b = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        b.eraseColor(0xFF123456);
        OutputStream out = app.getContentResolver().openOutputStream(output);
        b.compress(Bitmap.CompressFormat.JPEG, 100, out);
        out.close();
        shadowOf(home).receiveResult(camera, Activity.RESULT_OK, null);
        CollageActivity a = start(shadowOf(home).getNextStartedActivity());
        assertTrue(a.isSingleMode());
        // The photo path lies under SaveDirectory.getPath, and the single cell spans the full
        // width of 100.
        assertTrue(a.images[0].path.startsWith(SaveDirectory.getPath(app)));
        assertEquals(100f, a.images[0].cell.width, 0.01f);
        int c = cellCentre(a, draw((View) a.collagePresenter.rootLayout.getParent()), 0);
        // Green must be 0x34 within 3, allowing for JPEG loss.
        assertEquals(0x34, Color.green(c), 3);
    }

    @Test
    public void returnFromBlurBrushKeepsLayout() throws Exception {
        CollageActivity a = open(3);
        // Template 2 is applied before the editor closes; back from BlurActivity starts an intent
        // with uXiUdxPT set to false, and the restarted editor keeps that template's cells.
        a.changeLayout(2);
        waitBuilt(a);
        a.finish();
        BlurActivity blur = Robolectric.buildActivity(BlurActivity.class).setup().get();
        blur.onBackPressed();
        Intent back = shadowOf(blur).getNextStartedActivity();
        assertEquals(false, back.getBooleanExtra("uXiUdxPT", true));
        CollageActivity again = start(back);
        assertEquals(50f, again.images[0].cell.width, 0.01f);
        assertEquals(50f, again.images[2].cell.originY, 0.01f);
    }
}
