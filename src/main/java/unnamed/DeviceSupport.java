/*
 * Static helpers over PackageManager, Build and drawables: this app's version code and name,
 * whether another package is installed, and tinting. Failed lookups return 0, "" or false instead
 * of throwing.
 */
package unnamed;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;

/**
 * Package and device facts.
 */
public class DeviceSupport {

    private static PackageInfo packageInfo(Context context) {
        try {
            // Flags of 0 ask for basic package info only.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static int getVersionCode(Context context) {
        PackageInfo info = packageInfo(context);
        return info == null ? 0 : info.versionCode;
    }

    public static String getVersionName(Context context) {
        PackageInfo info = packageInfo(context);
        return info == null ? "" : info.versionName;
    }

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    public static boolean isPackageInstalled(Context context, String packageName) {
        try {
            // NameNotFoundException is reported as not installed; it also covers a package the
            // platform hides from this app.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static void tintDrawable(Drawable drawable, int color) {
        if (drawable != null) {
            // mutate keeps the tint from spreading to other drawables that share the same state;
            // SRC_IN keeps the drawable's alpha and replaces its colour.
            drawable.mutate().setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
    }

    public static boolean hasIceCreamSandwich() {
        // True on API 14 and above.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
    }
}
