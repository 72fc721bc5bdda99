/*
 * Pairs a layout cell with the photo bitmap made for it. createBitmap chooses the edited or
 * original file, decodes it at the cell's pixel size on the given canvas, runs it through the
 * collage filter and keeps the result; recycle frees it.
 */
package unnamed;

import android.app.Activity;
import android.graphics.Bitmap;

/**
 * One piece of the collage: the layout cell and the photo bitmap decoded for it. width and height
 * are the canvas size in pixels the piece was made for.
 */
public class CollageBitmapTask {
    public Bitmap bitmap;
    public CollageCell cell;
    public int width, height;

    public CollageBitmapTask(CollageCell cell) {
        this.cell = cell;
    }

    /**
     * Decodes the photo (its edited copy unless the original is asked for) large enough to cover
     * the cell on a canvas of cw x ch pixels. Returns null when the file cannot be decoded.
     */
    public Bitmap createBitmap(Activity activity, ImageItem item, int cw, int ch, int shape) {
        this.width = cw;
        this.height = ch;
        // The original file is used when item.original is set or when no edited copy exists.
        String path = item.original || item.getEditedPath() == null ? item.path : item.getEditedPath();
        // Cell sizes are percentages: on a 1080-pixel canvas a cell 50 wide is decoded 540 pixels
        // wide, and never less than 1.
        int w = Math.max(1, Math.round(cw * cell.width / 100f));
        int h = Math.max(1, Math.round(ch * cell.height / 100f));
        Bitmap decoded = BitmapManager.getInstance().decodeScaled(path, w, h);
        // the collage's filter, if one is chosen, is part of the piece
        decoded = FeatureFlags.getInstance().apply(activity, decoded);
        // When the result is null the field keeps its earlier bitmap, while null is still
        // returned.
        if (decoded != null) {
            bitmap = decoded;
        }
        return decoded;
    }

    public void recycle() {
        // The check avoids recycling a bitmap twice; the field is cleared in either case.
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
        bitmap = null;
    }
}
