/*
 * Immutable; for 3 photos and index 2 the id is "3_2", and xmlId is the template's resource id.
 */
package unnamed;

/**
 * One template in the picker: index into LayoutCounts' table for count photos; id is "count_index".
 */
public class LayoutItem {
    public final int index;
    public final int xmlId;
    public final String id;

    public LayoutItem(int count, int index, int xmlId) {
        this.index = index;
        this.xmlId = xmlId;
        this.id = count + "_" + index;
    }
}
