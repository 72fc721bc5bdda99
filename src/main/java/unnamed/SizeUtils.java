/*
 * Caps saved photos at twice the longer screen side and never above 2048: a 720x960 screen gives
 * 1920, and a 1080x2340 screen gives 2048.
 */
package unnamed;

import android.content.Context;
import android.util.DisplayMetrics;

public class SizeUtils {
    /** The longer side of a photo saved by the editor: twice the screen's, at most 2048. */
    public static int getMaxImageSize(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return Math.min(2048, 2 * Math.max(dm.widthPixels, dm.heightPixels));
    }
}
