/*
 * A lazily created, process-wide singleton that holds five built-in typefaces keyed 0 to 4.
 * Callers read them through getTypefaces.
 */
package unnamed;

import android.content.Context;
import android.graphics.Typeface;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The fonts offered for text items, by index. Index 0 is the default font.
 */
public class TypefaceCache {

    private static TypefaceCache instance;
    /**
     * LinkedHashMap keeps the put order, so iteration yields the fonts 0 through 4.
     */
    private final Map<Integer, Typeface> typefaces = new LinkedHashMap<Integer, Typeface>();

    private TypefaceCache() {
        typefaces.put(0, Typeface.DEFAULT);
        typefaces.put(1, Typeface.DEFAULT_BOLD);
        typefaces.put(2, Typeface.SERIF);
        typefaces.put(3, Typeface.MONOSPACE);
        typefaces.put(4, Typeface.create(Typeface.SERIF, Typeface.BOLD_ITALIC));
    }

    /**
     * Synchronized so that concurrent first calls build only one instance; every later call
     * returns that same instance.
     */
    public static synchronized TypefaceCache getInstance(Context context) {
        if (instance == null) {
            instance = new TypefaceCache();
        }
        return instance;
    }

    public Map<Integer, Typeface> getTypefaces() {
        return typefaces;
    }
}
