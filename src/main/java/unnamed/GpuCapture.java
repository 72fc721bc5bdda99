/*
 * Captures the image a GPUImageView renders on a new background thread, because capture waits for
 * the render and can throw InterruptedException. The result is posted through a Handler on the
 * main looper, so the listener always runs on the UI thread. Each call starts its own thread, and
 * calls share no state.
 */
package unnamed;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import jp.co.cyberagent.android.gpuimage.GPUImageView;

/**
 * Renders a GPUImageView off screen at a given size and hands the bitmap to a listener on the
 * main thread (null when the render was interrupted).
 */
public class GpuCapture {
    public interface Listener {
        void onPictureCaptured(Bitmap bitmap);
    }

    public static void capture(final GPUImageView view, final int width, final int height, final Listener listener) {
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                try {
                    bitmap = view.capture(width, height);
                } catch (InterruptedException e) {
                    bitmap = null;
                }
                // Copied into a final local because the anonymous Runnable can only capture
                // effectively final variables.
                final Bitmap result = bitmap;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onPictureCaptured(result);
                    }
                });
            }
        }).start();
    }
}
