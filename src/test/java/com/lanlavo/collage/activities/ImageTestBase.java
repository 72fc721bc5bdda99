/*
 * Adds the gestures and view lookups the photo-edit tests share to EngineTestBase. drag sends a
 * full down, move, up sequence using fractions of a view's size, and tap repeats it at a single
 * point. find searches a view tree, and click runs the main looper so fragment changes are applied
 * before the next lookup. stripes overwrites a photo file with a high-contrast pattern, so a blur
 * can be measured on it.
 */
package com.lanlavo.collage.activities;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.io.FileOutputStream;

import photoeditorfree.photoeditorpro.photoeditor.R;

/** Shared steps of the photo-edit tests: touches, view lookup, a striped photo. */
abstract class ImageTestBase extends EngineTestBase {

    /** A press and release at fx, fy (fractions of the view), with a move between. */
    static void tap(View v, float fx, float fy) {
        // With the same start and end point, the moves stay in place, giving a press with moves
        // that a seek bar or view handles like a touch.
        drag(v, fx, fy, fx, fy);
    }

    static void drag(View v, float fx0, float fy0, float fx1, float fy1) {
        // All events share the down time t and are spaced 10 ms apart, with the release at t + 60.
        long t = SystemClock.uptimeMillis();
        float w = v.getWidth(), h = v.getHeight();
        // Fractions are scaled by the view's size: 0.5 on a 200 px wide view is x = 100.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fx0 * w, fy0 * h, 0));
        // Four moves at 25, 50, 75 and 100 percent of the way, so the last move lands on the end
        // point before the release.
        for (int i = 1; i <= 4; i++) {
            float f = i / 4f;
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE,
                    (fx0 + (fx1 - fx0) * f) * w, (fy0 + (fy1 - fy0) * f) * h, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, fx1 * w, fy1 * h, 0));
    }

    /** The first view of type under root, depth first. */
    @SuppressWarnings("unchecked")
    static <T extends View> T find(View root, Class<T> type) {
        // The root itself is checked first, so a matching root is returned before any child, and
        // null comes back when nothing in the tree matches.
        if (type.isInstance(root)) {
            return (T) root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) root;
            for (int i = 0; i < g.getChildCount(); i++) {
                T found = find(g.getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** A click, then the main looper run until idle (fragment changes are committed async). */
    static void click(View v) {
        v.performClick();
        // idle runs every task already queued on the main looper, including pending fragment
        // transactions.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Replaces the photo file with black and white vertical stripes, 8 px each. */
    static void stripes(String path, int w, int h) throws Exception {
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < w; x++) {
            for (int y = 0; y < h; y++) {
                // Integer division by 8 makes columns 0 to 7 black and 8 to 15 white; a width of
                // 160 gives 20 stripes.
                b.setPixel(x, y, (x / 8) % 2 == 0 ? Color.BLACK : Color.WHITE);
            }
        }
        FileOutputStream out = new FileOutputStream(path);
        b.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
    }

    static boolean grey(int c, int tolerance) {
        // Only red against green and green against blue are compared, so red and blue may differ
        // by up to twice the tolerance.
        return Math.abs(Color.red(c) - Color.green(c)) <= tolerance && Math.abs(Color.green(c) - Color.blue(c)) <= tolerance;
    }

    /**
     * The apply button id that both the filter and the adjust panels use.
     */
    static final int APPLY = R.id.mc;
}
