/*
 * Reads string settings from named private preference files; each getInstance call makes a new
 * store.
 */
package unnamed;

import android.content.Context;

/**
 * Named groups of stored settings; each group is one private preferences file.
 */
public class PrefsStore {

    private final Context context;

    private PrefsStore(Context context) {
        // The store keeps only the application context, so an activity passed in is not held.
        this.context = context.getApplicationContext();
    }

    public static PrefsStore getInstance(Context context) {
        return new PrefsStore(context);
    }

    /**
     * The stored value, or null when the group has none.
     */
    public String getString(String group, String key) {
        return context.getSharedPreferences(group, Context.MODE_PRIVATE).getString(key, null);
    }
}
