/*
 * Mutable record of one collage photo. path and source start out equal, and editedPath, once set,
 * becomes the file the photo is shown from. Scale, translation, rotation, flip and the directions
 * describe how the photo is placed in its cell. clone is Object's shallow copy, so a copy shares
 * the same CollageCell.
 */
package unnamed;

import java.io.File;

/**
 * One chosen photo: its file, an edited copy if any, the layout cell it sits in and the user's
 * transform of the photo inside that cell.
 */
public class ImageItem implements Cloneable {
    public String path;
    public String source;
    public String editedPath;
    public CollageCell cell;
    public boolean original;
    public float scale = 1.0f;
    public float translateX, translateY;
    public int rotation, flip;
    public int directionX = 1, directionY = 1;

    public ImageItem(String path) {
        this.path = path;
        this.source = path;
    }

    public String getEditedPath() {
        return editedPath;
    }

    /** The file the photo is shown from (the filter panel renders its thumbnails from it). */
    public String getName() {
        return editedPath != null ? editedPath : path;
    }

    /**
     * The transform lives in the fields themselves, so there is nothing to copy aside.
     */
    public void saveState() {
    }

    @Override
    public ImageItem clone() {
        try {
            // The class implements Cloneable, so this never throws; the AssertionError only
            // satisfies the checked exception.
            return (ImageItem) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}
