/*
 * Builds the picker's data for the current photo count, which it reads from AppConfig.
 * templatesFor picks the template array for that count, and loadGroups splits the array into grids
 * and shaped templates and returns the groups and items as a Pair. A template counts as shaped
 * when any of its cells, read through BitmapManager, is a polygon.
 */
package unnamed;

import android.content.res.Resources;

import com.lanlavo.base.AppContext;

import java.util.ArrayList;
import java.util.List;

import photoeditorfree.photoeditorpro.photoeditor.R;

/**
 * The templates for the current photo count, grids first, then shaped layouts, each kind a group.
 */
public class LayoutRepository {

    public static int[] templatesFor(int count) {
        switch (count) {
            case 1: return LayoutCounts.layouts1;
            case 2: return LayoutCounts.layouts2;
            case 3: return LayoutCounts.layouts3;
            case 4: return LayoutCounts.layouts4;
            case 5: return LayoutCounts.layouts5;
            case 6: return LayoutCounts.layouts6;
            case 7: return LayoutCounts.layouts7;
            case 8: return LayoutCounts.layouts8;
            case 9: return LayoutCounts.layouts9;
            case 10: return LayoutCounts.layouts10;
            case 11: return LayoutCounts.layouts11;
            case 12: return LayoutCounts.layouts12;
            case 13: return LayoutCounts.layouts13;
            case 14: return LayoutCounts.layouts14;
            case 15: return LayoutCounts.layouts15;
            case 16: return LayoutCounts.layouts16;
            case 17: return LayoutCounts.layouts17;
            case 18: return LayoutCounts.layouts18;
            case 19: return LayoutCounts.layouts19;
            case 20: return LayoutCounts.layouts20;
            // A count of 0 or above 20 gets no templates, so loadGroups then returns only the grid
            // group and an empty item list.
            default: return new int[0];
        }
    }

    /**
     * single: a one-photo editor offers the plain grids only.
     */
    public static Pair<ArrayList<GroupItem>, ArrayList<LayoutItem>> loadGroups(boolean single, LayoutConfig config) {
        ImageItem[] images = AppConfig.getInstance().getImages();
        int count = images == null ? 0 : images.length;
        int[] tpl = templatesFor(count);
        Resources res = AppContext.getAppContext().getResources();
        ArrayList<LayoutItem> grids = new ArrayList<LayoutItem>();
        ArrayList<LayoutItem> shapes = new ArrayList<LayoutItem>();
        for (int i = 0; i < tpl.length; i++) {
            (isShaped(res, tpl[i]) ? shapes : grids).add(new LayoutItem(count, i, tpl[i]));
        }
        ArrayList<GroupItem> groups = new ArrayList<GroupItem>();
        // The grid group is always present and starts at 0, even when there is no grid template.
        groups.add(new GroupItem(res.getString(R.string.engine_group_grid), 0));
        ArrayList<LayoutItem> all = new ArrayList<LayoutItem>(grids);
        if (!single && shapes.size() > 0) {
            // The shapes group starts right after the grids: with three grid templates it starts
            // at position 3.
            groups.add(new GroupItem(res.getString(R.string.engine_group_shapes), grids.size()));
            all.addAll(shapes);
        }
        return new Pair<ArrayList<GroupItem>, ArrayList<LayoutItem>>(groups, all);
    }

    private static boolean isShaped(Resources res, int xmlId) {
        try {
            List<CollageCell> cells = BitmapManager.getInstance().readCells(res, xmlId);
            for (CollageCell c : cells) {
                if (c.polygon) {
                    return true;
                }
            }
        } catch (Exception e) {
            // an unreadable template counts as a grid
        }
        return false;
    }
}
