/*
 * Applies a layout picked in CollageSelectorFragment to its activity's configuration, then
 * rebuilds the collage.
 */
package unnamed;

import android.content.Intent;

/**
 * What a tap in the layout picker does: the collage is rebuilt in the chosen template.
 */
public class SelectionHelper {
    private final CollageSelectorFragment fragment;

    public SelectionHelper(CollageSelectorFragment fragment) {
        this.fragment = fragment;
    }

    public void onItemSelected(LayoutItem item) {
        if (fragment.collageActivity == null) {
            return;
        }
        LayoutConfig config = fragment.collageActivity.collageConfig;
        // The id is stored in the config, but the activity rebuilds from item.index.
        config.layoutId = item.id;
        // The contains check keeps usedLayouts free of duplicates however often a layout is
        // picked.
        if (!config.usedLayouts.contains(item.id)) {
            config.usedLayouts.add(item.id);
        }
        fragment.collageActivity.changeLayout(item.index);
    }

    /** No picker screen returns a result to this fragment. */
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
