/*
 * Builds the path the engine tests take into the collage editor. It writes solid PNGs to the
 * public Pictures folder, drives the home page and the picker through Robolectric to get the
 * editor's intent, then starts the editor and runs the main looper until every piece has its
 * bitmap. photos must run before pickIntent, because the picker lists what is on the device when
 * it is set up. The other helpers draw views into bitmaps, send touches to the collage canvas and
 * turn a photo's cell into canvas pixels; a cell's origin and size are percentages of the canvas.
 */
package com.lanlavo.collage.activities;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;

import com.lanlavo.collage.MainPage;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import photoeditorfree.photoeditorpro.photoeditor.R;

import unnamed.CollageImageView;

/** Shared steps of the engine tests: photos on the device, the way in through home and picker. */
public abstract class EngineTestBase {
    /**
     * Fill colours are cycled by photo index, so with nine entries photo 9 gets photo 0's colour
     * again; tests that compare cell colours rely on the first photos differing.
     */
    static final int[] COLORS = {0xFFE53935, 0xFF43A047, 0xFF1E88E5, 0xFFFDD835, 0xFF8E24AA,
            0xFF00ACC1, 0xFFFB8C00, 0xFF6D4C41, 0xFF546E7A};

    final Application app = RuntimeEnvironment.getApplication();

    /** count solid photos in Pictures/Engine; the picker lists the newest first, so photo i is listed at count-1-i. */
    File[] photos(int count) throws Exception {
        // Uses the Engine subfolder, so these files are kept apart from the Trip photos of the
        // picker tests.
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Engine");
        dir.mkdirs();
        File[] files = new File[count];
        for (int i = 0; i < count; i++) {
            files[i] = new File(dir, "p" + i + ".png");
            // Every photo is 160 x 120, the size the crop test's ratio and output checks are
            // computed from.
            Bitmap b = Bitmap.createBitmap(160, 120, Bitmap.Config.ARGB_8888);
            b.eraseColor(COLORS[i % COLORS.length]);
            FileOutputStream out = new FileOutputStream(files[i]);
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
            // Timestamps fall as i rises: with count 3, p0 gets 3,000,000 ms, p1 2,000,000 and p2
            // 1,000,000, so p0 is the newest file.
            files[i].setLastModified(1000000L * (count - i));
        }
        return files;
    }

    /** Home, the grid button (or n2, single), the picker: the first count photos in order, then done. */
    CollageActivity open(int count) throws Exception {
        // The files must exist before the picker activity is built, since it reads the device's
        // photos during setup.
        photos(count);
        return start(pickIntent(R.id.go, count));
    }

    /** Through home (button, or 0: its free mode) and the picker with the photos on the device: the editor's intent. */
    Intent pickIntent(int button, int count) throws Exception {
        // Permissions are granted before the home page is built; without them the picker sends the
        // user back home instead of listing photos.
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainPage home = Robolectric.buildActivity(MainPage.class).setup().get();
        // A button of 0 means no view is clicked; the free mode is entered through the home page's
        // own method.
        if (button == 0) {
            home.openFreeGallery();
        } else {
            home.findViewById(button).performClick();
        }
        // getNextStartedActivity consumes the intent the home page started, so the picker is built
        // from exactly that launch.
        GallerySelector picker = Robolectric.buildActivity(GallerySelector.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        GridView grid = picker.findViewById(R.id.gs_grid);
        for (int i = 0; i < count; i++) {
            // Taps positions 0 to count-1 in order, passing no view and using the position as the
            // id.
            grid.performItemClick(null, i, i);
        }
        // With R.id.n2 a single tap already starts the editor, so done is only pressed in the
        // multi-photo modes.
        if (button != R.id.n2) {
            picker.findViewById(R.id.gs_done).performClick();
        }
        // The picker's started intent is the editor's; it is null if the picker started nothing.
        return shadowOf(picker).getNextStartedActivity();
    }

    CollageActivity start(Intent intent) {
        // visible() attaches the window so the views get a size; without it the size-based helpers
        // would see zero width and height.
        CollageActivity activity = Robolectric.buildActivity(CollageActivity.class, intent).setup().visible().get();
        waitBuilt(activity);
        return activity;
    }

    /** Runs the main looper until the pieces are shown, each with its bitmap. */
    static void waitBuilt(final CollageActivity a) {
        waitFor(new Check() {
            public boolean ok() {
                // The editor must be idle, and the root layout must exist and be attached two
                // parents up, before its pieces are checked.
                if (a.isBusy || a.collagePresenter.rootLayout == null
                        || a.collagePresenter.rootLayout.getParent().getParent() == null) {
                    return false;
                }
                // Piece views carry ids 1 to images.length, so photo i is found under id i+1.
                for (int i = 0; i < a.images.length; i++) {
                    CollageImageView v = a.collagePresenter.rootLayout.findViewById(i + 1);
                    if (v == null || v.bitmap == null) {
                        return false;
                    }
                }
                return true;
            }
        });
    }

    interface Check {
        boolean ok();
    }

    static void waitFor(Check check) {
        // Up to 300 rounds, each running 20 ms of looper time and then sleeping 10 ms of real time
        // so work on other threads can finish; that is about 6 s of looper time at most.
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (check.ok()) {
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // An interrupt ends the polling early, but the check still runs once more below.
                break;
            }
        }
        // The check runs one last time after the loop, and the test fails with "timed out" if it
        // still does not hold.
        assertTrue("timed out", check.ok());
    }

    /** The view as drawn, laid out at its current size. */
    static Bitmap draw(View v) {
        // Each size is clamped to at least 1 because a bitmap cannot be created with a zero
        // dimension, such as for a view that has not been laid out.
        Bitmap b = Bitmap.createBitmap(Math.max(1, v.getWidth()), Math.max(1, v.getHeight()), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        return b;
    }

    static void save(Bitmap b, String name) throws Exception {
        // The path is relative to the working directory the tests run in.
        File dir = new File("target/screens");
        dir.mkdirs();
        FileOutputStream out = new FileOutputStream(new File(dir, name));
        b.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
    }

    /** A finger event on the collage canvas (coordinates in its pixels). */
    static void touch(CollageActivity a, int action, float x, float y) {
        // Touches go to the root layout's parent, the view that receives the user's fingers.
        View canvas = (View) a.collagePresenter.rootLayout.getParent();
        MotionEvent e = MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0);
        canvas.dispatchTouchEvent(e);
        e.recycle();
    }

    /** Centre of photo i's cell in canvas pixels. */
    static float[] centre(CollageActivity a, int i) {
        unnamed.CollageCell c = a.images[i].cell;
        View canvas = (View) a.collagePresenter.rootLayout.getParent();
        // Cell values are percentages: with originX 50, width 50 and a canvas 800 px wide, x = (50
        // + 25) * 800 / 100 = 600.
        return new float[]{(c.originX + c.width / 2) * canvas.getWidth() / 100, (c.originY + c.height / 2) * canvas.getHeight() / 100};
    }

    /** The colour at the centre of photo i's cell, on the drawn canvas. */
    static int cellCentre(CollageActivity a, Bitmap canvas, int i) {
        unnamed.CollageCell c = a.images[i].cell;
        // Same mapping as centre, but scaled by the drawn bitmap's size and cut to whole pixels so
        // getPixel stays inside the bitmap.
        return canvas.getPixel((int) ((c.originX + c.width / 2) * canvas.getWidth() / 100),
                (int) ((c.originY + c.height / 2) * canvas.getHeight() / 100));
    }
}
