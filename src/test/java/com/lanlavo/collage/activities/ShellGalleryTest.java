/*
 * Tests the picker activity reached from the home page, with photos written to Pictures/Trip and
 * the media permission granted before each picker is built. The tests cover single mode, where one
 * tap opens the editor; multi-select with its limit, order and done button; the return home when
 * permission is missing; and back. openedPaths checks that the picker started CollageActivity and
 * finished, then reads the chosen photos back from AppConfig's image list.
 */
package com.lanlavo.collage.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.widget.GridView;
import android.widget.TextView;

import com.lanlavo.collage.MainPage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import photoeditorfree.photoeditorpro.photoeditor.R;

import unnamed.AppConfig;
import unnamed.ImageItem;

/** The picker, reached from the home page with photos in the device's Pictures folder. */
@RunWith(RobolectricTestRunner.class)
public class ShellGalleryTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** Writes count photos into Pictures/Trip; the newest (listed first) is photo count-1. */
    private File[] photos(int count) throws Exception {
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Trip");
        dir.mkdirs();
        File[] files = new File[count];
        for (int i = 0; i < count; i++) {
            files[i] = new File(dir, "photo" + i + ".png");
            FileOutputStream out = new FileOutputStream(files[i]);
            // A blank 4 x 4 image is enough, since only listing and order are checked.
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
            // Times rise with i, so the last photo is the newest. The tests show the newest is
            // listed first: with 21 photos, position 0 is photo20 and position 2 is photo18.
            files[i].setLastModified(1000000L * (i + 1));
        }
        return files;
    }

    private GallerySelector pickerFrom(int button) {
        // Only READ_MEDIA_IMAGES is granted, which is enough for the picker to list the photos.
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        MainPage home = Robolectric.buildActivity(MainPage.class).setup().get();
        home.findViewById(button).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        return Robolectric.buildActivity(GallerySelector.class, intent).setup().get();
    }

    private static void tap(GridView grid, int position) {
        grid.performItemClick(null, position, position);
    }

    private static String openedPaths(GallerySelector picker) {
        Intent next = shadowOf(picker).getNextStartedActivity();
        // The next intent must target CollageActivity, and the picker must be finishing.
        assertEquals(CollageActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(picker.isFinishing());
        StringBuilder names = new StringBuilder();
        // File names are joined with spaces in the order AppConfig holds them, and the trailing
        // space is trimmed.
        for (ImageItem item : AppConfig.getInstance().getImages()) {
            names.append(new File(item.path).getName()).append(' ');
        }
        return names.toString().trim();
    }

    @Test
    public void singleTapOpensEditorWithThatPhoto() throws Exception {
        photos(3);
        GallerySelector picker = pickerFrom(R.id.n2);
        GridView grid = picker.findViewById(R.id.gs_grid);
        assertEquals(3, grid.getAdapter().getCount());
        // With three photos listed newest first (photo2, photo1, photo0), position 1 is photo1.
        tap(grid, 1);
        assertEquals("photo1.png", openedPaths(picker));
        // Single mode opens the editor with editMode set to 5.
        assertEquals(5, AppConfig.editMode);
    }

    @Test
    public void multiSelectKeepsOrderAndLimit() throws Exception {
        photos(21);
        GallerySelector picker = pickerFrom(R.id.go);
        GridView grid = picker.findViewById(R.id.gs_grid);
        TextView count = picker.findViewById(R.id.gs_count);

        // With nothing selected, done starts no activity.
        picker.findViewById(R.id.gs_done).performClick();
        assertNull(shadowOf(picker).getNextStartedActivity());

        // The 21st tap is refused: the count stays at 20 / 20 and a toast shows the limit message.
        for (int i = 0; i < 21; i++) {
            tap(grid, i);
        }
        assertEquals("20 / 20", count.getText().toString());
        assertEquals(picker.getString(R.string.gs_limit, 20), ShadowToast.getTextOfLatestToast());

        // Unselect all but the third, then the first, in that order.
        for (int i = 19; i >= 0; i--) {
            if (i != 2) {
                tap(grid, i);
            }
        }
        // Position 0 is selected again after position 2, so the result lists photo18, then
        // photo20, in the order the photos were chosen.
        tap(grid, 0);
        assertEquals("2 / 20", count.getText().toString());
        picker.findViewById(R.id.gs_done).performClick();
        assertEquals("photo18.png photo20.png", openedPaths(picker));
        // The selected count matches the two photos that were passed on.
        assertEquals(2, AppConfig.selectedCount);
    }

    @Test
    public void withoutPermissionGoesHomeToAsk() {
        // No permission is granted here, so the picker must send the user home with the
        // noPermission extra set and close itself.
        GallerySelector picker = Robolectric.buildActivity(GallerySelector.class).setup().get();
        Intent next = shadowOf(picker).getNextStartedActivity();
        assertEquals(MainPage.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("noPermission", false));
        assertTrue(picker.isFinishing());
    }

    @Test
    public void backReturnsHome() throws Exception {
        photos(1);
        GallerySelector picker = pickerFrom(R.id.go);
        // Back leads to the home page, not only out of the picker.
        picker.onBackPressed();
        assertEquals(MainPage.class.getName(), shadowOf(picker).getNextStartedActivity().getComponent().getClassName());
        assertTrue(picker.isFinishing());
    }
}
