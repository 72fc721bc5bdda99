/*
 * Reads and writes one boolean in the default shared preferences through the application context,
 * so callers need no context of their own; it reads false until it is set.
 */
package unnamed;

import android.preference.PreferenceManager;

/**
 * Whether the remove-ads purchase was made; kept in the preferences.
 */
public class AdRemovalState {

    private static final String KEY = "adsRemoved";

    public static boolean isRemoved() {
        return PreferenceManager.getDefaultSharedPreferences(AppContextHolder.getContext()).getBoolean(KEY, false);
    }

    public static void setRemoved(boolean removed) {
        PreferenceManager.getDefaultSharedPreferences(AppContextHolder.getContext()).edit().putBoolean(KEY, removed).apply();
    }
}
