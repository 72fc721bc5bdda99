/*
 * Immutable label and start index; GroupAdapter.selectByPosition compares layout positions against
 * position.
 */
package unnamed;

/**
 * A group of layouts in the picker; position is the index of its first layout in the list.
 */
public class GroupItem {
    public final String label;
    public final int position;

    public GroupItem(String label, int position) {
        this.label = label;
        this.position = position;
    }
}
