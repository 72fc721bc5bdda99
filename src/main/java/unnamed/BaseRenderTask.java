/*
 * Base for saving the collage to a file. A subclass implements startSave and reads the format,
 * output width and watermark switch from the default shared preferences. A failure is reported by
 * sending a message to messageHandler, which runs on the main looper, so the listener and the
 * dialogs are only touched there. Message 1 instead runs startSave again. onSaveSuccess posts to
 * the same handler, and activity and listener are used on all these paths, so both must be set
 * before a save begins.
 */
package unnamed;

import android.app.Activity;
import android.media.MediaScannerConnection;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;

import com.lanlavo.collage.ShareActivity;
import com.lanlavo.collage.activities.CollageActivity;
import com.lanlavo.collage.view.PhotoView;

import java.io.File;

/**
 * A save of the collage to a picture file. The format (1 PNG, 2 JPEG), the output width and the
 * watermark switch are settings; messageHandler runs the retries and shows the save errors on the main thread.
 */
public abstract class BaseRenderTask {
    public static final String KEY_FORMAT = "saveFormat";
    public static final String KEY_WATERMARK = "watermark";
    public static final String KEY_SIZE = "saveSize";

    protected Activity activity;
    protected ImageItem[] imageItems;
    protected CollageListener listener;
    protected PhotoView photoView;
    protected DoodleHolder doodleHolder;
    public int maxSize = 1080;
    public String savedPath;

    /**
     * Every error code first sends 44053 to the listener, the same message the success path sends,
     * and then shows its dialog. msg.obj must be a String for 1792 and 1793. Unknown codes are
     * ignored.
     */
    protected Handler messageHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    startSave();
                    break;
                case 1792:
                    listener.sendEmptyMessage(44053);
                    MessageDialogs.showWriteFailed(activity, (String) msg.obj);
                    break;
                case 1793:
                    listener.sendEmptyMessage(44053);
                    MessageDialogs.showNoFolder(activity, (String) msg.obj);
                    break;
                case 1794:
                    listener.sendEmptyMessage(44053);
                    MessageDialogs.showStorageFull(activity);
                    break;
                default:
                    break;
            }
        }
    };

    public abstract void startSave();

    /**
     * Defaults to 2 when unset; onSaveSuccess treats any value other than 1 as JPEG.
     */
    public int getFormat() {
        return PreferenceManager.getDefaultSharedPreferences(activity).getInt(KEY_FORMAT, 2);
    }

    /** The output width the user chose. */
    public static int getSaveSize(Activity activity) {
        // Defaults to 1080, the value maxSize also starts with; it is static, so it can be called
        // without a task.
        return PreferenceManager.getDefaultSharedPreferences(activity).getInt(KEY_SIZE, 1080);
    }

    public boolean isWatermarkEnabled() {
        return PreferenceManager.getDefaultSharedPreferences(activity).getBoolean(KEY_WATERMARK, true);
    }

    /**
     * Called on the worker thread: the progress closes and the share screen opens on the file.
     */
    protected void onSaveSuccess(final Activity act, final String path) {
        // The MIME type is worked out on the calling thread from the current setting, before the
        // post.
        final String mime = getFormat() == 1 ? "image/png" : "image/jpeg";
        messageHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.sendEmptyMessage(44053);
                // A finishing activity gets no share screen, but the listener message has already
                // been sent by then.
                if (!act.isFinishing()) {
                    ShareActivity.launch(act, CollageActivity.REQ_SHARE, path, mime);
                }
            }
        });
    }

    protected void deleteFile(String path) {
        if (path != null) {
            new File(path).delete();
        }
    }

    protected void scanFile(String path) {
        MediaScannerConnection.scanFile(activity, new String[]{path}, null, null);
    }
}
