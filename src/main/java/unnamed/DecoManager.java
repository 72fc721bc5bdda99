/*
 * A lazily created single instance holding the stickers in use; remove drops the first item equal
 * to the one given and ignores a missing one.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * Tracks the stickers in use on the canvas.
 */
public class DecoManager {

    private static DecoManager instance;
    private final List<StickerItem> stickers = new ArrayList<StickerItem>();

    /**
     * Synchronized so that two threads cannot create two instances; the list itself is not
     * synchronized.
     */
    public static synchronized DecoManager getInstance() {
        if (instance == null) {
            instance = new DecoManager();
        }
        return instance;
    }

    public void remove(StickerItem item) {
        stickers.remove(item);
    }
}
