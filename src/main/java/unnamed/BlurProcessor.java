/*
 * blur() decodes or reuses a small copy on a new thread, blurs it and posts the result to the main
 * thread. blurBitmap itself can be called directly on any thread. The generation counter is the
 * only state shared between calls: each blur takes a new number, and its result is delivered only
 * if nothing later has changed that number.
 */
package unnamed;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

/**
 * Blurs a photo off the main thread with a plain-Java box blur (three passes approach a Gaussian),
 * so it runs with or without GL.
 */
public class BlurProcessor {
    private static final int MAX_SIDE = 360;

    public interface Callback {
        void onBlurred(Bitmap result);
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile int generation;

    /**
     * Decodes path small (or uses cached), blurs it by size steps and hands the result to the
     * callback on the main thread. A later blur or cancel() drops an earlier result.
     */
    public void blur(final String path, final Bitmap cached, final int size, final Callback callback) {
        final int mine = ++generation;
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap src = cached != null && !cached.isRecycled() ? cached
                        : BitmapManager.getInstance().decodeScaled(path, MAX_SIDE, MAX_SIDE);
                if (src == null) {
                    return;
                }
                // Caps the longer side at MAX_SIDE: a 500x375 decode scales by 0.72 to 360x270,
                // while smaller images keep scale 1 and come back unchanged.
                float scale = Math.min(1f, (float) MAX_SIDE / Math.max(src.getWidth(), src.getHeight()));
                // size * 3 is the box radius, so size 2 blurs with radius 6.
                final Bitmap result = blurBitmap(BitmapManager.getInstance().scale(src, scale), size * 3);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mine == generation) {
                            callback.onBlurred(result);
                        }
                    }
                });
            }
        }).start();
    }

    public void cancel() {
        generation++;
    }

    /**
     * A blurred copy of src: three box passes of the given radius in each direction.
     */
    public static Bitmap blurBitmap(Bitmap src, int radius) {
        int w = src.getWidth();
        int h = src.getHeight();
        int[] px = new int[w * h];
        src.getPixels(px, 0, w, 0, 0, w, h);
        int[] tmp = new int[w * h];
        // Rows go from px into tmp and columns from tmp back into px, so px holds the result after
        // the third pair.
        for (int pass = 0; pass < 3; pass++) {
            boxPass(px, tmp, w, h, radius, true);
            boxPass(tmp, px, w, h, radius, false);
        }
        Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        out.setPixels(px, 0, w, 0, 0, w, h);
        return out;
    }

    /** One running-sum box blur along rows (horizontal) or columns, edges clamped. */
    private static void boxPass(int[] in, int[] out, int w, int h, int r, boolean horizontal) {
        int lines = horizontal ? h : w;
        int len = horizontal ? w : h;
        int div = 2 * r + 1;
        for (int line = 0; line < lines; line++) {
            int a = 0, red = 0, g = 0, b = 0;
            // Edge indices are clamped, so at the start of a line with r = 1 the window holds
            // pixels 0, 0 and 1.
            for (int i = -r; i <= r; i++) {
                int c = in[index(line, Math.min(len - 1, Math.max(0, i)), w, horizontal)];
                a += c >>> 24; red += (c >> 16) & 0xff; g += (c >> 8) & 0xff; b += c & 0xff;
            }
            for (int i = 0; i < len; i++) {
                out[index(line, i, w, horizontal)] = ((a / div) << 24) | ((red / div) << 16) | ((g / div) << 8) | (b / div);
                // Slides the window by dropping i - r and adding i + r + 1, both clamped, so the
                // sums match the window of i + 1. Radius 0 divides by 1 and copies the line.
                int cOut = in[index(line, Math.max(0, i - r), w, horizontal)];
                int cIn = in[index(line, Math.min(len - 1, i + r + 1), w, horizontal)];
                a += (cIn >>> 24) - (cOut >>> 24);
                red += ((cIn >> 16) & 0xff) - ((cOut >> 16) & 0xff);
                g += ((cIn >> 8) & 0xff) - ((cOut >> 8) & 0xff);
                b += (cIn & 0xff) - (cOut & 0xff);
            }
        }
    }

    private static int index(int line, int i, int w, boolean horizontal) {
        return horizontal ? line * w + i : i * w + line;
    }
}
