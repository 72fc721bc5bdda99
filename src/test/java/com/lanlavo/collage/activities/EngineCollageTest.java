package com.lanlavo.collage.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import photoeditorfree.photoeditorpro.photoeditor.R;

import unnamed.AppConfig;
import unnamed.CollageBitmapItem;
import unnamed.LayoutCounts;
import unnamed.LayoutItem;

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

    @Test
    public void layoutPickerRebuildsInChosenTemplate() throws Exception {
        CollageActivity a = open(3);
        a.findViewById(R.id.c_).performClick();
        final CollageActivity act = a;
        waitFor(new Check() {
            public boolean ok() {
                RecyclerView list = act.findViewById(R.id.br);
                if (list == null) {
                    return false;
                }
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
        touch(a, MotionEvent.ACTION_DOWN, c0[0], c0[1]);
        touch(a, MotionEvent.ACTION_UP, c0[0], c0[1]);
        assertEquals(0, a.selectedCell);
        draw(canvas); // lays the handles out where they are drawn
        CollageBitmapItem right = a.getCollageLayout().getHandles().get(1);
        assertTrue(right.enabled);
        float x = right.bounds.centerX(), y = right.bounds.centerY();
        touch(a, MotionEvent.ACTION_DOWN, x, y);
        touch(a, MotionEvent.ACTION_MOVE, canvas.getWidth() * 0.7f, y);
        touch(a, MotionEvent.ACTION_UP, canvas.getWidth() * 0.7f, y);
        assertEquals(70f, a.images[0].cell.width, 1.5f);
        assertEquals(a.images[0].cell.width, a.images[1].cell.originX, 0.01f);
        float width = a.images[0].cell.width;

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
        a.collagePresenter.resetPhoto(0, false);
        assertEquals(1f, a.images[0].scale, 0f);
        assertEquals(0f, a.images[0].translateX, 0f);
        assertEquals(0, a.images[0].rotation);
    }
}
