/*
 * Bound to the main looper, so messages posted from any thread are handled on the UI thread.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;

/**
 * The editor's message channel on the main thread: 44051 progress (arg1), 44053 hide the
 * progress, 2755 pieces ready, 2759 error (arg1 = code), 44054 saved. Worker threads post here.
 */
public class CollageListener extends Handler {
    public static final int MSG_PROGRESS = 44051;

    public CollageListener() {
        super(Looper.getMainLooper());
    }

    public void updateProgress(int progress, int max) {
        // The progress goes in arg1 and the maximum in arg2.
        obtainMessage(MSG_PROGRESS, progress, max).sendToTarget();
    }

    public void notifyProgress(int progress, int max) {
        updateProgress(progress, max);
    }

    public void notifyError(int code) {
        // The hide-progress message is queued before the error message, which carries the code in
        // arg1, so they are handled in that order.
        sendEmptyMessage(44053);
        obtainMessage(2759, code, 0).sendToTarget();
    }
}
