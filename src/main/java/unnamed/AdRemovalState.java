package unnamed;

import android.preference.PreferenceManager;

/**
 * Whether the remove-ads purchase was made; kept in the preferences.
 */
public class AdRemovalState {

    private static final String KEY = "adsRemoved";

    public static boolean isRemoved() {
        return PreferenceManager.getDefaultSharedPreferences(AppContextHolder.get()).getBoolean(KEY, false);
    }

    public static boolean isAdRemoved() {
        return isRemoved();
    }

    public static void setRemoved(boolean removed) {
        PreferenceManager.getDefaultSharedPreferences(AppContextHolder.get()).edit().putBoolean(KEY, removed).apply();
    }
}
