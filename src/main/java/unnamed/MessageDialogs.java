/*
 * Each public method builds its message from a string resource, filling in a detail where the
 * format takes one, and passes it to show. show opens an AlertDialog with the shared error title
 * and a single OK button that only closes the dialog.
 */
package unnamed;

import android.app.Activity;

import androidx.appcompat.app.AlertDialog;

import photoeditorfree.photoeditorpro.photoeditor.R;

/**
 * The editor's error and notice dialogs.
 */
public class MessageDialogs {

    /** The storage is full. */
    public static void showStorageFull(Activity activity) {
        show(activity, R.string.engine_err_title, activity.getString(R.string.engine_no_space));
    }

    /** No folder could be used; detail is the folder tried. */
    public static void showNoFolder(Activity activity, String detail) {
        show(activity, R.string.engine_err_title, activity.getString(R.string.engine_no_dir, detail));
    }

    /** A photo could not be read; detail is its source. */
    public static void showUnreadablePhoto(Activity activity, String detail) {
        show(activity, R.string.engine_err_title, activity.getString(R.string.engine_bad_photo, detail));
    }

    /** The file could not be written; detail is the folder or empty. */
    public static void showWriteFailed(Activity activity, String detail) {
        // A null detail becomes the empty string, so the message never shows the literal word
        // null.
        show(activity, R.string.engine_err_title, activity.getString(R.string.engine_save_failed, detail == null ? "" : detail));
    }

    public static void showErrorCode(Activity activity, int code) {
        show(activity, R.string.engine_err_title, activity.getString(R.string.engine_err_code, code));
    }

    private static void show(Activity activity, int title, String message) {
        // Skips the dialog when there is no activity or the activity is finishing, because showing
        // a dialog on a finishing activity can fail.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        new AlertDialog.Builder(activity).setTitle(title).setMessage(message)
                .setPositiveButton(android.R.string.ok, null).show();
    }
}
