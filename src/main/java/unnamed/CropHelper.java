/*
 * Sets the frame aspect on a PhotoCropView and cuts the framed area out of a bitmap. setCropSize
 * stores an aspect that the next setSourceBitmap applies. setSourceBitmap records the source width
 * that cropBitmap uses to rescale the frame, so the source must be set before a copy of another
 * size is cropped.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.RectF;

import com.lanlavo.image.view.PhotoCropView;

/**
 * Drives the crop frame of a PhotoCropView and cuts the framed part out of a bitmap.
 */
public class CropHelper {
    public Bitmap source;
    private final PhotoCropView cropView;
    private int aspectX, aspectY;
    private int sourceWidth;

    public CropHelper(Context context, PhotoCropView cropView) {
        this.cropView = cropView;
    }

    /** The aspect the frame takes once the source is set. */
    public void setCropSize(int x, int y) {
        aspectX = x;
        aspectY = y;
    }

    public void setSourceBitmap(Bitmap source) {
        this.source = source;
        // The frame is measured against this width; cropBitmap scales it from here.
        sourceWidth = source.getWidth();
        cropView.setAspect(aspectX, aspectY);
    }

    public void updateCrop(int x, int y) {
        setCropSize(x, y);
        cropView.setAspect(x, y);
    }

    public void setCropEnabled(boolean enabled) {
        cropView.setCropEnabled(enabled);
    }

    /** The framed part of bitmap, which may be the source at another scale. */
    public Bitmap cropBitmap(Bitmap bitmap) {
        RectF r = cropView.getCropRect();
        // With a 1000-pixel source and a 4000-pixel copy, s = 4, so a frame at left 100 and 250
        // wide cuts from x 400 and is 1000 wide; without a source width, s is 1.
        float s = sourceWidth > 0 ? (float) bitmap.getWidth() / sourceWidth : 1f;
        int x = Math.max(0, Math.round(r.left * s));
        int y = Math.max(0, Math.round(r.top * s));
        // The width is limited to what fits to the right of x and is kept at least 1; the height
        // is limited the same way.
        int w = Math.max(1, Math.min(bitmap.getWidth() - x, Math.round(r.width() * s)));
        int h = Math.max(1, Math.min(bitmap.getHeight() - y, Math.round(r.height() * s)));
        return Bitmap.createBitmap(bitmap, x, y, w, h);
    }
}
