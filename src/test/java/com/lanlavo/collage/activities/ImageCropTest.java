/*
 * Tests the crop editor fragment opened on a photo of the collage. The first test selects photo 1
 * by tapping its cell centre, goes through twelve ratio buttons checking each frame's aspect and
 * that it fills the 160 x 120 photo in one dimension, moves the square frame, saves, and reads the
 * written file's size. The second deletes photo 0's file so it cannot be decoded, and checks that
 * the editor closes, a dialog is shown and no edit is recorded.
 */
package com.lanlavo.collage.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.BitmapFactory;
import android.graphics.RectF;
import android.view.View;

import com.lanlavo.image.view.PhotoCropView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import photoeditorfree.photoeditorpro.photoeditor.R;

import unnamed.CollageCell;
import unnamed.CollageImageView;
import unnamed.ImageItem;

/** The crop editor opened on a photo of the collage: ratios, drag, save. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageCropTest extends ImageTestBase {

    @Test
    public void ratiosSetTheFrameDragMovesItSaveShowsTheCrop() throws Exception {
        final CollageActivity a = open(2);
        CollageCell cell = a.images[1].cell;
        // Cell percentages divided by 100 give tap fractions: originX 50 and width 50 give 0.75 of
        // the layout's width.
        tap(a.collagePresenter.rootLayout, (cell.originX + cell.width / 2) / 100, (cell.originY + cell.height / 2) / 100);
        click(a.findViewById(R.id.dm));
        final View editor = a.findFragment("ImageEditCropFragment").getView();
        final PhotoCropView crop = editor.findViewById(R.id.mt);
        waitFor(new Check() {
            public boolean ok() {
                return crop.getDrawable() != null;
            }
        });
        // the photos are 160 x 120; each ratio frames the largest centred part of that aspect
        int[] ids = {R.id.mp, R.id.mf, R.id.mg, R.id.mh, R.id.mi, R.id.mj, R.id.mk, R.id.ml, R.id.mm, R.id.mn, R.id.mo, R.id.me};
        // The ratios match the ids by index; the first is the photo's own aspect, 160 / 120 =
        // 1.333.
        float[] ratios = {160 / 120f, 1, 2 / 3f, 3 / 2f, 3 / 4f, 3 / 5f, 4 / 3f, 5 / 3f, 5 / 7f, 7 / 5f, 9 / 16f, 16 / 9f};
        for (int i = 0; i < ids.length; i++) {
            click(editor.findViewById(ids[i]));
            RectF r = crop.getCropRect();
            assertEquals("ratio " + i, ratios[i], r.width() / r.height(), 0.02f);
            // The largest centred frame keeps either the full 160 width or the full 120 height;
            // the margins of 159 and 119 allow for float error.
            assertTrue(r.width() > 159 || r.height() > 119);
        }
        click(editor.findViewById(R.id.mf));
        RectF before = crop.getCropRect();
        // Dragging from the centre to 60% of the width moves the square right; the equal width
        // shows it moved rather than resized.
        drag(crop, 0.5f, 0.5f, 0.6f, 0.5f);
        RectF after = crop.getCropRect();
        assertTrue(after.left > before.left);
        assertEquals(before.width(), after.width(), 0.01f);

        click(editor.findViewById(R.id.image_crop_save));
        final ImageItem photo = a.images[1];
        // Saving finishes later, so the test waits until the edited path is set and the fragment
        // is gone.
        waitFor(new Check() {
            public boolean ok() {
                return photo.getEditedPath() != null && a.findFragment("ImageEditCropFragment") == null;
            }
        });
        BitmapFactory.Options o = new BitmapFactory.Options();
        // inJustDecodeBounds reads only the file's dimensions, without decoding its pixels.
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(photo.getEditedPath(), o);
        // A square frame on a 160 x 120 photo keeps the full height, so the saved crop is 120 x
        // 120.
        assertEquals(120, o.outWidth);
        assertEquals(120, o.outHeight);
        assertTrue(new File(photo.getEditedPath()).getName().startsWith(".PhotoEditorPro_"));
        // the collage decodes the square crop for the photo
        CollageImageView view = a.collagePresenter.rootLayout.findViewById(2);
        assertEquals(view.bitmap.getWidth(), view.bitmap.getHeight());
        // Only the tapped photo is edited; photo 0 keeps no edited path.
        assertNull(a.images[0].getEditedPath());
    }

    @Test
    public void unreadablePhotoClosesTheEditorAfterEverySampleSize() throws Exception {
        final CollageActivity a = open(2);
        // With its file deleted the photo cannot be decoded, so the editor must give up and close.
        new File(a.images[0].path).delete();
        click(a.findViewById(R.id.dm));
        waitFor(new Check() {
            public boolean ok() {
                return a.findFragment("ImageEditCropFragment") == null;
            }
        });
        assertNull(a.images[0].getEditedPath());
        // A dialog must be showing to tell the user the photo failed to open.
        assertTrue(ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
    }
}
