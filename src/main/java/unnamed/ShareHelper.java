/*
 * Builds one ACTION_SEND intent for a picture URI and starts it for result, either in the system
 * chooser or aimed at a single package.
 */
package unnamed;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

/**
 * Sends a picture with ACTION_SEND, to one app or through the system chooser.
 */
public class ShareHelper {

    /**
     * The read grant lets the receiving app open a content URI it holds no permission of its own
     * for.
     */
    private static Intent sendIntent(Uri uri, String mimeType) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(mimeType);
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return intent;
    }

    public static void shareWithChooser(Activity activity, int requestCode, Uri uri, String mimeType) {
        try {
            // A null chooser title leaves the system's default title; a missing handler is
            // swallowed, so no activity starts and no result arrives.
            activity.startActivityForResult(Intent.createChooser(sendIntent(uri, mimeType), null), requestCode);
        } catch (ActivityNotFoundException ignored) {
        }
    }

    /** False when the app is not installed or takes no such share. */
    public static boolean shareToApp(String packageName, Activity activity, int requestCode, Uri uri, String mimeType) {
        // Checking the install first returns false without trying to start anything.
        if (!DeviceSupport.isPackageInstalled(activity, packageName)) {
            return false;
        }
        Intent intent = sendIntent(uri, mimeType);
        intent.setPackage(packageName);
        try {
            activity.startActivityForResult(intent, requestCode);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }
}
