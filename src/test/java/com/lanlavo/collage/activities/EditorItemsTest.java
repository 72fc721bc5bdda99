/*
 * Robolectric tests that drive PhotoView with synthetic touch events and check the resulting
 * TextSticker fields: position, rotation, scale, selection and out-of-view state. openWithText
 * must run first in each item test, since it sets the activity, the photo view and the item that
 * the touch helpers and assertions use. Every touch point is computed from getCenter and
 * getCorners after a draw pass, so the tests follow the item wherever it was placed.
 */
package com.lanlavo.collage.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import androidx.appcompat.app.AlertDialog;

import com.lanlavo.collage.view.CollageGridElementView;
import com.lanlavo.collage.view.PhotoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import photoeditorfree.photoeditorpro.photoeditor.R;

import unnamed.AppConfig;
import unnamed.TextSticker;

/** Items on the photo view: select, drag, rotate, scale, delete, and the way back into view. */
@RunWith(RobolectricTestRunner.class)
public class EditorItemsTest extends EngineTestBase {

    private CollageActivity activity;
    private PhotoView photoView;
    private TextSticker item;

    /** A text item added from the menu and typed into, as a user does. */
    private void openWithText() throws Exception {
        activity = open(2);
        EditorMenuTest.click(activity, R.id.dp);
        photoView = activity.getCollageLayout();
        item = (TextSticker) photoView.getSelectedItem();
        ((android.widget.EditText) activity.findViewById(R.id.editor_input)).setText("Hello");
        drawOnce();
    }

    private void drawOnce() {
        draw(photoView);
    }

    private void touch(int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        photoView.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
    }

    /** A two-finger event; pointer 1 sits at (x1, y1). */
    private void pinch(int action, float x0, float y0, float x1, float y1) {
        MotionEvent.PointerProperties[] props = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        props[1].id = 1;
        MotionEvent.PointerCoords[] coords = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        coords[0].x = x0;
        coords[0].y = y0;
        coords[1].x = x1;
        coords[1].y = y1;
        long t = SystemClock.uptimeMillis();
        // The action is passed without pointer index bits, so one MOVE reports both pointers at
        // once.
        photoView.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 2, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    /** Past the 300 ms in which a release on a selected item counts as a tap that deselects it. */
    private void later() throws InterruptedException {
        Thread.sleep(350);
    }

    @Test
    public void dragThenRotateByHandleSnapsToRightAngle() throws Exception {
        openWithText();
        float[] c = item.getCenter();
        float x0 = item.positionX;
        touch(MotionEvent.ACTION_DOWN, c[0], c[1]);
        // Waiting past the tap window makes the release end a drag, so the item stays selected,
        // and the move shifts positionX by exactly -20.
        later();
        touch(MotionEvent.ACTION_MOVE, c[0] - 20, c[1] + 15);
        touch(MotionEvent.ACTION_UP, c[0] - 20, c[1] + 15);
        assertEquals(x0 - 20, item.positionX, 0.01f);
        assertTrue(item.selected);

        // the rotate handle sits on the bottom-right corner; the finger turns 88 degrees about
        // the centre and the item settles on 90
        drawOnce();
        c = item.getCenter();
        float[] p = item.getCorners();
        // on the part of the button that lies outside the item's box
        float dx = p[8] + 8 - c[0], dy = p[9] + 8 - c[1];
        touch(MotionEvent.ACTION_DOWN, c[0] + dx, c[1] + dy);
        double a = Math.toRadians(88);
        touch(MotionEvent.ACTION_MOVE, (float) (c[0] + dx * Math.cos(a) - dy * Math.sin(a)), (float) (c[1] + dx * Math.sin(a) + dy * Math.cos(a)));
        assertEquals(90f, Math.abs(item.rotation), 0.001f);
        // twice as far out on the same line, the handle doubles the size
        float s = item.currentScale;
        // At twice the radius in the same direction, the scale follows the ratio of finger
        // distances from the centre and doubles.
        touch(MotionEvent.ACTION_MOVE, (float) (c[0] + 2 * (dx * Math.cos(a) - dy * Math.sin(a))), (float) (c[1] + 2 * (dx * Math.sin(a) + dy * Math.cos(a))));
        assertEquals(2 * s, item.currentScale, 0.02f);
        touch(MotionEvent.ACTION_UP, c[0], c[1]);
        assertEquals(90f, Math.abs(item.rotation), 0.001f);
        // the corner points turned with it: the right edge now lies level
        assertEquals(item.getCorners()[5], item.getCorners()[9], 0.5f);
    }

    @Test
    public void twoFingersScaleAndRotate() throws Exception {
        openWithText();
        float[] c = item.getCenter();
        // with the panel closed and the item let go, a tap on the item selects it and opens its panel
        activity.onBackPressed();
        // A touch at (3, 3), away from the item, lets it go; idling the looper runs posted
        // fragment changes before the checks.
        touch(MotionEvent.ACTION_DOWN, 3, 3);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(item.selected);
        assertFalse(activity.isFragmentAdded("Doozyxm"));
        touch(MotionEvent.ACTION_DOWN, c[0], c[1]);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(item.selected);
        assertTrue(activity.isFragmentAdded("Doozyxm"));
        // Worked through: the first pinch spans 40 px level and the second spans 80 px at 30
        // degrees, giving a scale of 80/40 = 2 and a rotation of 30. Because the scale is checked
        // as 2 exactly, the new item must start at scale 1.
        pinch(MotionEvent.ACTION_MOVE, c[0] - 20, c[1], c[0] + 20, c[1]);
        // twice the distance, turned by 30 degrees
        float r = 40, ax = (float) (r * Math.cos(Math.toRadians(30))), ay = (float) (r * Math.sin(Math.toRadians(30)));
        pinch(MotionEvent.ACTION_MOVE, c[0] - ax, c[1] - ay, c[0] + ax, c[1] + ay);
        assertEquals(2f, item.currentScale, 0.01f);
        assertEquals(30f, Math.abs(item.rotation), 0.5f);
        touch(MotionEvent.ACTION_UP, c[0], c[1]);
    }

    @Test
    public void deleteAsksFirst() throws Exception {
        openWithText();
        float[] p = item.getCorners();
        // on the part of the button that lies outside the item's box
        touch(MotionEvent.ACTION_DOWN, p[0] - 8, p[1] - 8);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(1, photoView.getItems().size());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, photoView.getItems().size());
        assertEquals(-1, photoView.getSelectId());
    }

    @Test
    public void clearAllDropsTheSelection() throws Exception {
        openWithText();
        EditorMenuTest.click(activity, R.id.dp); // a second item, selected at index 1
        assertEquals(1, photoView.getSelectId());
        // clearAll runs while index 1 is selected, then one item is added back; a touch away from
        // it must leave the index at -1.
        photoView.clearAll();
        photoView.addItem(item);
        touch(MotionEvent.ACTION_DOWN, 3, 3);
        assertEquals(-1, photoView.getSelectId());
        // the store keeps one copy of an item saved twice
        activity.collagePresenter.saveItems();
        activity.collagePresenter.saveItems();
        assertEquals(1, AppConfig.getInstance().getStickers().size());
    }

    @Test
    public void gridElementClearsItsImage() {
        // Built directly from the application context with no attributes, outside any activity.
        CollageGridElementView view = new CollageGridElementView(app, null);
        view.setImageBitmap(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
        view.setImageDrawable(null);
        assertNull(view.getDrawable());
    }

    @Test
    public void textDraggedOutOfViewComesBack() throws Exception {
        openWithText();
        float[] c = item.getCenter();
        float x = c[0];
        touch(MotionEvent.ACTION_DOWN, x, c[1]);
        later();
        // Worked through: the item moves left in 100 px steps, with a draw after each step, until
        // x is at or below -2000.
        while (x > -2000) {
            x -= 100;
            touch(MotionEvent.ACTION_MOVE, x, c[1]);
            drawOnce();
        }
        assertTrue(item.outOfView);
        float left = item.getCenter()[0];
        // On release the item comes back: its centre moves from where it was left to restoreX,
        // within one view width of the left edge.
        touch(MotionEvent.ACTION_UP, x, c[1]);
        float back = item.getCenter()[0];
        assertNotEquals(left, back, 1f);
        assertEquals(item.restoreX, back, 1f);
        assertTrue(back > -photoView.getWidth());
    }
}
