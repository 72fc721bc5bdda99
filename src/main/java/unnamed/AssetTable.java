/*
 * Holds drawable ids as textures[row][column], three rows of two; an index outside that range
 * throws ArrayIndexOutOfBoundsException.
 */
package unnamed;

import photoeditorfree.photoeditorpro.photoeditor.R;

/**
 * The pattern tiles for backgrounds and text textures, by row and column.
 */
public class AssetTable {
    public static final int[][] textures = {
            {R.drawable.engine_pat_0a, R.drawable.engine_pat_0b},
            {R.drawable.engine_pat_1a, R.drawable.engine_pat_1b},
            {R.drawable.engine_pat_2a, R.drawable.engine_pat_2b},
    };
}
