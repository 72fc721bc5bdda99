package com.lanlavo.collage.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import unnamed.AppConfig;

/** Issue 4: the chosen photos open as a collage, and the editor's layout jobs. */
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
            assertEquals(AppConfig.getInstance().getCanvasRatio(), ratio, 0.02f);
            assertTrue(canvas.getLayoutParams().width <= app.getResources().getDisplayMetrics().widthPixels);
            Bitmap shot = draw(canvas);
            for (int i = 0; i < n; i++) {
                assertEquals("photo " + i + " of " + n, EngineTestBase.COLORS[i], cellCentre(a, shot, i));
                assertEquals("p" + i + ".png", new File(a.images[i].path).getName());
            }
            if (n == 3) {
                save(draw(a.getWindow().getDecorView()), "engine-collage-3.png");
            }
            a.finish();
        }
    }
}
