/*
 * Holds one shared LayoutConfig for the life of the process. findItem returns the item whose index
 * equals AppConfig's current mode, or null if none matches. contains treats a null list as
 * containing nothing.
 */
package unnamed;

import java.util.List;

/**
 * The layout choice of the open collage.
 */
public class LayoutStore {
    private static final LayoutConfig current = new LayoutConfig();

    public static LayoutConfig getCurrentConfig() {
        return current;
    }

    public static boolean contains(List<String> used, String id) {
        return used != null && used.contains(id);
    }

    /** The item of the template the collage shows now. */
    public static LayoutItem findItem(List<LayoutItem> items) {
        int mode = AppConfig.getInstance().getMode();
        for (LayoutItem item : items) {
            if (item.index == mode) {
                return item;
            }
        }
        return null;
    }
}
