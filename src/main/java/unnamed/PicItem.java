/*
 * Draws one collage photo through the item matrix into a frame and crops it to the frame minus the
 * border. setBitmap must come before draw: it takes the frame size from the bitmap when none was
 * set, syncs width and height, and calls updateBounds. draw does nothing while the bitmap is null
 * or recycled, which is the state after releaseBitmaps and in a fresh copy.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.NinePatchDrawable;

/**
 * A free-mode picture item: one of the collage photos drawn inside a frame of frameWidth x
 * frameHeight, cropped to fill it (fillScale), with an optional nine-patch border. The export task
 * knows it as the photo item.
 */
public class PicItem extends CollageItem {

    public ImageItem imageItem;
    public int startIndex, endIndex;
    public String path;
    public float boundsWidth, boundsHeight;
    public float borderWidth, baseBorderWidth;
    public float frameWidth, frameHeight;
    /**
     * Divisor applied to the bitmap size in draw; 1 draws the bitmap at its own pixel size.
     */
    public float fillScale = 1.0f;
    /**
     * Shift of the whole frame, applied after the item matrix.
     */
    public float offsetX, offsetY;
    public int filterType;
    public boolean exportMode;
    private Bitmap bitmap;
    /**
     * Whether releaseBitmaps may recycle the bitmap; a bitmap that is not owned is only dropped.
     */
    private boolean ownsBitmap;
    private NinePatchDrawable frameDrawable;
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

    public PicItem(Context context) {
        super(context);
    }

    public void setFrameDrawable(NinePatchDrawable drawable) {
        this.frameDrawable = drawable;
    }

    public void applyDensity(int densityDpi, boolean apply) {
        if (apply && frameDrawable != null) {
            frameDrawable.setTargetDensity(densityDpi);
        }
    }

    public void setBorderWidth(float borderWidth) {
        this.borderWidth = borderWidth;
    }

    /**
     * @param owned true when this item may recycle the bitmap on release
     */
    public void setBitmap(Bitmap bitmap, boolean owned) {
        this.bitmap = bitmap;
        this.ownsBitmap = owned;
        // A frame size that was already set wins, so a preset frame keeps its size when the bitmap
        // is swapped.
        if (frameWidth <= 0 || frameHeight <= 0) {
            frameWidth = bitmap.getWidth();
            frameHeight = bitmap.getHeight();
        }
        // Width and height are the frame truncated to ints, so 400.7 becomes 400.
        width = (int) frameWidth;
        height = (int) frameHeight;
        updateBounds();
    }

    @Override
    public void draw(Canvas canvas) {
        if (bitmap == null || bitmap.isRecycled()) {
            return;
        }
        canvas.save();
        // The item matrix is applied first and the offset second, so the offset is measured in the
        // item's own units.
        canvas.concat(matrix);
        canvas.translate(offsetX, offsetY);
        if (frameDrawable != null) {
            frameDrawable.setBounds(0, 0, (int) frameWidth, (int) frameHeight);
            frameDrawable.draw(canvas);
        }
        // The clip insets the frame by borderWidth on each side, so the photo never covers the
        // outer edge of the border drawable.
        canvas.clipRect(borderWidth, borderWidth, frameWidth - borderWidth, frameHeight - borderWidth);
        // the bitmap is shrunk by fillScale and centred, so it covers the frame
        Matrix m = new Matrix();
        // For example, with fillScale 2 a 1000x600 bitmap in a 400x300 frame becomes 500x300 and
        // is shifted to (-50, 0), so 50 pixels on each side fall outside the clip.
        m.postScale(1 / fillScale, 1 / fillScale);
        m.postTranslate((frameWidth - bitmap.getWidth() / fillScale) / 2, (frameHeight - bitmap.getHeight() / fillScale) / 2);
        canvas.drawBitmap(bitmap, m, paint);
        canvas.restore();
    }

    @Override
    public PicItem copy(Context context) {
        // The copy gets the geometry but no bitmap or border drawable, and fillScale stays at 1.0,
        // so it draws nothing until setBitmap is called.
        PicItem cp = new PicItem(context);
        cp.imageItem = imageItem;
        cp.path = path;
        cp.matrix = new Matrix(matrix);
        cp.width = width;
        cp.height = height;
        // The matrix and point arrays are duplicated, so moving the copy leaves the original where
        // it is.
        cp.srcPoints = srcPoints.clone();
        cp.dstPoints = dstPoints.clone();
        cp.rotation = rotation;
        cp.currentScale = currentScale;
        cp.positionX = positionX;
        cp.positionY = positionY;
        cp.boundsWidth = boundsWidth;
        cp.boundsHeight = boundsHeight;
        cp.borderWidth = borderWidth;
        cp.frameWidth = frameWidth;
        cp.frameHeight = frameHeight;
        cp.offsetX = offsetX;
        cp.offsetY = offsetY;
        cp.filterType = filterType;
        cp.viewWidth = viewWidth;
        cp.viewHeight = viewHeight;
        return cp;
    }

    @Override
    public void releaseBitmaps() {
        // An unowned bitmap belongs to its provider and is only dropped; in both cases the
        // reference is cleared, so later draws do nothing.
        if (ownsBitmap && bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
        bitmap = null;
    }
}
