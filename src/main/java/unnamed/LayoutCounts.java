/*
 * Static tables of template resource ids, one array for each photo count from 1 to 20;
 * LayoutRepository.templatesFor picks the array by count.
 */
package unnamed;

import photoeditorfree.photoeditorpro.photoeditor.R;

/**
 * The layout templates (res/xml) for each photo count; layoutsN[mode] is template mode for N
 * photos. defaultLayouts, indexed by count - 1, is the template a random start uses.
 */
public class LayoutCounts {
    /**
     * Entry count - 1 is an index into the matching layoutsN array. For 3 photos,
     * defaultLayouts[2] = 3 selects layouts3[3]; for 4 photos, the entry 0 selects layouts4[0].
     * Each entry must stay below the length of its array.
     */
    public static int[] defaultLayouts = {1, 2, 3, 0, 1, 0, 1, 0, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    /**
     * Position in each array is the template's mode index. LayoutItem ids ("count_index") and
     * LayoutStore.findItem depend on it, so reordering entries changes which template a stored id
     * or mode refers to.
     */
    public static int[] layouts1 = {R.xml.engine_grid_1_0, R.xml.engine_grid_1_1};
    public static int[] layouts2 = {R.xml.engine_grid_2_0, R.xml.engine_grid_2_1, R.xml.engine_grid_2_2, R.xml.engine_grid_2_3};
    public static int[] layouts3 = {R.xml.engine_grid_3_0, R.xml.engine_grid_3_1, R.xml.engine_grid_3_2, R.xml.engine_grid_3_3};
    public static int[] layouts4 = {R.xml.engine_grid_4_0, R.xml.engine_grid_4_1, R.xml.engine_grid_4_2, R.xml.engine_grid_4_3};
    public static int[] layouts5 = {R.xml.engine_grid_5_0, R.xml.engine_grid_5_1};
    public static int[] layouts6 = {R.xml.engine_grid_6_0, R.xml.engine_grid_6_1};
    public static int[] layouts7 = {R.xml.engine_grid_7_0, R.xml.engine_grid_7_1};
    public static int[] layouts8 = {R.xml.engine_grid_8_0, R.xml.engine_grid_8_1};
    public static int[] layouts9 = {R.xml.engine_grid_9_0, R.xml.engine_grid_9_1};
    public static int[] layouts10 = {R.xml.engine_grid_10_0};
    public static int[] layouts11 = {R.xml.engine_grid_11_0};
    public static int[] layouts12 = {R.xml.engine_grid_12_0};
    public static int[] layouts13 = {R.xml.engine_grid_13_0};
    public static int[] layouts14 = {R.xml.engine_grid_14_0};
    public static int[] layouts15 = {R.xml.engine_grid_15_0};
    public static int[] layouts16 = {R.xml.engine_grid_16_0};
    public static int[] layouts17 = {R.xml.engine_grid_17_0};
    public static int[] layouts18 = {R.xml.engine_grid_18_0};
    public static int[] layouts19 = {R.xml.engine_grid_19_0};
    public static int[] layouts20 = {R.xml.engine_grid_20_0};
}
