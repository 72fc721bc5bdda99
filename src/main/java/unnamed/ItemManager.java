/*
 * A lazily created, synchronized singleton. attachLists stores the given lists by reference, so
 * readers see any later changes to them; the fields stay null until it is called.
 */
package unnamed;

import java.util.List;

/**
 * Keeps the item lists of the editor's item layer, so other parts can read what is on the canvas.
 */
public class ItemManager {

    private static ItemManager instance;
    public List<CollageItem> pics, texts, decos;

    public static synchronized ItemManager getInstance() {
        if (instance == null) {
            instance = new ItemManager();
        }
        return instance;
    }

    public void attachLists(List<CollageItem> pics, List<CollageItem> texts, List<CollageItem> decos) {
        this.pics = pics;
        this.texts = texts;
        this.decos = decos;
    }
}
