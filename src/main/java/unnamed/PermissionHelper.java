/*
 * Checks, requests and explains the storage permissions that the running SDK level needs.
 * storagePermissions builds the set on every call from Build.VERSION.SDK_INT, and both
 * hasPermissions and requestPermissions use it, so the check and the request always name the same
 * permissions. When the user refuses, handleDenied shows a dialog whose settings button opens the
 * app details screen for result under the caller's request code.
 */
package unnamed;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import photoeditorfree.photoeditorpro.photoeditor.R;

/**
 * The storage permission the picker and the save need: the media-images permission from API 33,
 * read storage from API 29 (scoped storage; the manifest grants write up to API 28 only), read and
 * write storage before.
 */
public class PermissionHelper {

    /**
     * Levels are tested from the newest down, so API 33 and above ask only for the media-images
     * permission; API 30, for example, yields read storage alone.
     */
    private static String[] storagePermissions() {
        if (Build.VERSION.SDK_INT >= 33) {
            return new String[]{Manifest.permission.READ_MEDIA_IMAGES};
        }
        if (Build.VERSION.SDK_INT >= 29) {
            return new String[]{Manifest.permission.READ_EXTERNAL_STORAGE};
        }
        return new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    }

    /**
     * True only when every permission in the set is granted; the first denied entry returns false
     * at once.
     */
    public static boolean hasPermissions(Activity activity) {
        for (String permission : storagePermissions()) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * The outcome arrives in the activity's onRequestPermissionsResult under this requestCode.
     */
    public static void requestPermissions(Activity activity, int requestCode) {
        ActivityCompat.requestPermissions(activity, storagePermissions(), requestCode);
    }

    /**
     * Explains why storage is needed; the positive button opens the app's system settings for
     * result, so the caller checks again when it returns.
     */
    public static void handleDenied(final Activity activity, final int requestCode) {
        // A dialog cannot be shown on a finishing activity, so nothing is done then.
        if (activity.isFinishing()) {
            return;
        }
        new AlertDialog.Builder(activity)
                .setTitle(R.string.pm_title)
                .setMessage(R.string.pm_message)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(R.string.pm_settings, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The package URI makes the settings screen open on this app's own page.
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.fromParts("package", activity.getPackageName(), null));
                        // A device without that settings screen throws ActivityNotFoundException,
                        // which is swallowed, so the tap only closes the dialog.
                        try {
                            activity.startActivityForResult(intent, requestCode);
                        } catch (android.content.ActivityNotFoundException ignored) {
                        }
                    }
                })
                .show();
    }
}
