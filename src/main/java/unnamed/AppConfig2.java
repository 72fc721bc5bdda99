package unnamed;

import android.graphics.Bitmap;

/**
 * Process-wide editor state. The editor mode is one field: 0 grid, 1 free, 5 single photo, set by
 * the home page and read by every editor part.
 */
public class AppConfig2 {
    public static boolean isFirstRun;
    public static boolean launchedFromCamera;
    public static boolean blurEnabled;
    public static int editMode;
    public static int selectedCount;
    public static boolean buttonsHidden;
    public static float typeViewHeight;
    public static Bitmap.Config bitmapConfig = Bitmap.Config.ARGB_8888;
}
