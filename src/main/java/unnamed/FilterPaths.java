/*
 * Joins the root dir, filters and folder_version into a path ending with a separator, e.g.
 * .../filters/a_3/ for folder a and version 3.
 */
package unnamed;

import java.io.File;

/**
 * Where downloaded filter packs are kept: one folder per pack and version under the app's root.
 */
public class FilterPaths {
    public static String getFilterDirectory(String folder, int version) {
        return DirectoryUtil.getRootDir().getAbsolutePath() + File.separator + "filters" + File.separator + folder
                + "_" + version + File.separator;
    }
}
