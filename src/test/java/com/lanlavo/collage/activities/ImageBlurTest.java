/*
 * Tests the blur brush opened from the collage's photo editor. openBlur stripes photo 0's file,
 * opens the crop editor fragment, presses its blur button and builds the BlurActivity from the
 * intent the closing collage left. contrast measures how far the red channel spreads across the
 * middle of one row: sharp black and white stripes give close to 255, blurred ones little. The
 * first test covers erase and blur strokes, the brush size kept per mode, the level bar, and apply
 * writing a cached JPEG that the reopened collage shows; the second shows that back leaves the
 * photo unedited.
 */
package com.lanlavo.collage.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.widget.SeekBar;

import com.lanlavo.image.view.PhotoCropView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import photoeditorfree.photoeditorpro.photoeditor.R;

import unnamed.BlurBrushView;
import unnamed.CollageImageView;

/** The blur brush opened from the photo editor of the collage. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageBlurTest extends ImageTestBase {

    /** The collage on two photos, the first striped, and the blur brush opened on it. */
    private BlurActivity openBlur(CollageActivity a) throws Exception {
        // The file is overwritten after the collage is built, so the blur screen, which decodes
        // the file again, sees sharp stripes.
        stripes(a.images[0].path, 160, 120);
        click(a.findViewById(R.id.dm));
        final View editor = a.findFragment("ImageEditCropFragment").getView();
        // The blur button is pressed only once the crop view has its decoded photo.
        waitFor(new Check() {
            public boolean ok() {
                return ((PhotoCropView) editor.findViewById(R.id.mt)).getDrawable() != null;
            }
        });
        click(editor.findViewById(R.id.image_crop_blur));
        assertTrue(a.isFinishing());
        Intent intent = shadowOf(a).getNextStartedActivity();
        // The intent must carry 0 under this key; the default of -1 makes a missing extra fail.
        assertEquals(0, intent.getIntExtra("2dRQmtIk", -1));
        return Robolectric.buildActivity(BlurActivity.class, intent).setup().visible().get();
    }

    /** Difference between the lightest and darkest pixel of a row (fy of the height). */
    private static int contrast(Bitmap b, float fy) {
        // min starts at 255 and max at 0, so the first pixel narrows both. Only red is read
        // because black and white pixels have equal channels.
        int min = 255, max = 0;
        // Reads only the middle half of the columns; for a width of 160 that is x 40 to 119,
        // across about ten 8 px stripes.
        for (int x = b.getWidth() / 4; x < b.getWidth() * 3 / 4; x++) {
            int r = Color.red(b.getPixel(x, (int) (fy * b.getHeight())));
            min = Math.min(min, r);
            max = Math.max(max, r);
        }
        return max - min;
    }

    @Test
    public void strokesEraseAndPaintBlurThenApplyGoesIntoTheCollage() throws Exception {
        CollageActivity a = open(2);
        float cellWidth = a.images[0].cell.width;
        BlurActivity blur = openBlur(a);
        BlurBrushView view = find(blur.findViewById(R.id.by), BlurBrushView.class);
        // Below 60 means the stripes are smeared, since sharp stripes would reach about 255.
        assertTrue("opens all blurred", contrast(draw(view), 0.5f) < 60);
        save(draw(blur.getWindow().getDecorView()), "image-blur.png");

        // erase mode (the start): the stroke uncovers the sharp stripes, the rest stays blurred
        drag(view, 0.1f, 0.5f, 0.9f, 0.5f);
        // The stroke ran across the middle row, so that row is sharp again, while the row at 10%
        // height, which no stroke touched, stays blurred.
        assertTrue(contrast(draw(view), 0.5f) > 200);
        assertTrue(contrast(draw(view), 0.1f) < 60);
        SeekBar size = blur.findViewById(R.id.n5);
        // A tap near the left end sets a small erase size, kept so the test can later show it
        // returns when erase mode comes back.
        tap(size, 0.05f, 0.5f);
        int eraseSize = size.getProgress();
        // blur mode: its own brush size, the level bar, and strokes that paint the blur back
        click(blur.findViewById(R.id.bx));
        assertEquals(View.VISIBLE, blur.findViewById(R.id.ey).getVisibility());
        // Blur mode starts from its own default size rather than keeping the erase size just set.
        assertEquals(BlurBrushView.DEFAULT_BRUSH_SIZE, size.getProgress());
        // Painting blur over the same row smears the stripes that the erase stroke uncovered.
        drag(view, 0.1f, 0.5f, 0.9f, 0.5f);
        assertTrue(contrast(draw(view), 0.5f) < 60);
        SeekBar level = blur.findViewById(R.id.ez);
        tap(level, 0f, 0.5f);
        int weak = contrast(draw(view), 0.1f);
        tap(level, 1f, 0.5f);
        // The row at 10% must lose more than 20 of contrast when the level goes from its lowest to
        // its highest, so a higher level blurs more.
        assertTrue(weak + " vs " + contrast(draw(view), 0.1f), contrast(draw(view), 0.1f) < weak - 20);
        click(blur.findViewById(R.id.ea));
        // Going back to erase mode restores the size that erase mode had before.
        assertEquals(eraseSize, size.getProgress());
        drag(view, 0.1f, 0.5f, 0.9f, 0.5f);

        // apply: <cache>/<time>_blur.jpg becomes the photo; the editor reopens on the same layout
        click(blur.findViewById(R.id.jv));
        final BlurActivity b = blur;
        // Apply saves the file before the screen closes, so the test polls for the finish.
        waitFor(new Check() {
            public boolean ok() {
                return b.isFinishing();
            }
        });
        Intent back = shadowOf(blur).getNextStartedActivity();
        // This extra must be false; the default of true makes a missing extra fail.
        assertFalse(back.getBooleanExtra("uXiUdxPT", true));
        CollageActivity again = start(back);
        File saved = new File(again.images[0].getEditedPath());
        // The edited file is written to the app's cache directory and named with digits followed
        // by _blur.jpg.
        assertEquals(app.getCacheDir(), saved.getParentFile());
        assertTrue(saved.getName().matches("\\d+_blur\\.jpg") && saved.isFile());
        // The reopened collage keeps the cell width photo 0 had before editing, to within 0.01.
        assertEquals(cellWidth, again.images[0].cell.width, 0.01f);
        // the collage shows the blurred file: the stripes are gone where no stroke uncovered them
        assertTrue(contrast(((CollageImageView) again.collagePresenter.rootLayout.findViewById(1)).bitmap, 0.1f) < 60);
        save(draw(again.getWindow().getDecorView()), "image-blur-collage.png");
    }

    @Test
    public void backDiscardsTheBlur() throws Exception {
        CollageActivity a = open(2);
        String path = a.images[0].path;
        BlurActivity blur = openBlur(a);
        // A stroke is made and then discarded, so an unedited result proves back dropped it.
        drag(find(blur.findViewById(R.id.by), BlurBrushView.class), 0.1f, 0.5f, 0.9f, 0.5f);
        blur.onBackPressed();
        assertTrue(blur.isFinishing());
        CollageActivity again = start(shadowOf(blur).getNextStartedActivity());
        // After back the photo keeps its original path and has no edited path.
        assertEquals(path, again.images[0].path);
        assertEquals(null, again.images[0].getEditedPath());
    }
}
