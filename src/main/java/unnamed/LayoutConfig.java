/*
 * A mutable holder; layoutId starts as null and usedLayouts starts empty.
 */
package unnamed;

import java.util.ArrayList;

/**
 * The layout choice of a collage: the chosen layout id and the ids used so far.
 */
public class LayoutConfig {
    public String layoutId;
    public ArrayList<String> usedLayouts = new ArrayList<String>();
}
