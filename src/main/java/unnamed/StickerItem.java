/*
 * Draws a sticker bitmap decoded from a file through a matrix built from position, scale and
 * rotation. draw calls updateMatrix every time, and updateMatrix decodes the file whenever the
 * bitmap is missing or recycled, so a copy or a released sticker reloads itself on its next draw.
 * refresh rescales the placement when the view size differs from the canvas the sticker was placed
 * on.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * A picture sticker decoded from a file. A stored sticker comes with relative values (centre and
 * width as fractions of the canvas); the first updateMatrix with a known canvas turns them into
 * pixels. Afterwards position, scale and rotation live in the CollageItem fields.
 */
public class StickerItem extends CollageItem {

    public int anchorIndex;
    public int sourceType;
    public String path;
    public String groupName;
    /**
     * A relativeX of -1 means no relative placement is waiting to be converted.
     */
    public float relativeX = -1, relativeY, relativeScale;
    public float offsetX, offsetY;
    private Bitmap bitmap;
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

    public StickerItem(Activity activity) {
        super(activity);
    }

    private StickerItem(Context context) {
        super(context);
    }

    public void updateMatrix() {
        if (bitmap == null || bitmap.isRecycled()) {
            // When there is no path or the file cannot be decoded, the method returns before
            // touching the matrix, and draw then draws nothing.
            bitmap = path == null ? null : BitmapFactory.decodeFile(path);
            if (bitmap == null) {
                return;
            }
            width = bitmap.getWidth();
            height = bitmap.getHeight();
        }
        // For example, relativeScale 0.5 on a 1000 px canvas with a 250 px wide bitmap gives
        // currentScale 0.5 * 1000 / 250 = 2; setting relativeX back to -1 makes this conversion
        // run only once.
        if (relativeX >= 0 && canvasWidth > 0) {
            currentScale = relativeScale * canvasWidth / width;
            positionX = relativeX * canvasWidth - getDisplayWidth() / 2;
            positionY = relativeY * canvasHeight - getDisplayHeight() / 2;
            rotation = angle;
            relativeX = -1;
        }
        // Order matters: scale first, then rotate about half the display size, then translate, so
        // the rotation pivot is fixed before the sticker is moved into place.
        matrix.reset();
        matrix.postScale(currentScale, currentScale);
        matrix.postRotate(rotation, getDisplayWidth() / 2, getDisplayHeight() / 2);
        matrix.postTranslate(positionX + offsetX, positionY + offsetY);
        updateBounds();
    }

    /**
     * Moves the sticker from the canvas it was placed on to the current view size (the export
     * sets a larger one), then rebuilds the matrix.
     */
    public void refresh() {
        if (canvasWidth > 0 && canvasHeight > 0 && viewWidth > 0 && viewHeight > 0 && viewWidth != canvasWidth) {
            // Example: a sticker placed on a 1000 px canvas and shown at 2000 px gets k = 2, so x
            // and scale double while y follows the height ratio; storing the view size as the
            // canvas size makes a second call change nothing.
            float k = viewWidth / (float) canvasWidth;
            positionX *= k;
            positionY *= viewHeight / (float) canvasHeight;
            currentScale *= k;
            canvasWidth = viewWidth;
            canvasHeight = viewHeight;
        }
        updateMatrix();
    }

    @Override
    public void draw(Canvas canvas) {
        updateMatrix();
        if (bitmap != null && !bitmap.isRecycled()) {
            canvas.drawBitmap(bitmap, matrix, paint);
        }
    }

    @Override
    public StickerItem copy(Context context) {
        // The copy has no bitmap and decodes the file again on its first draw, so the copy and the
        // original never share one bitmap.
        StickerItem cp = new StickerItem(context);
        cp.sourceType = sourceType;
        cp.path = path;
        cp.groupName = groupName;
        cp.relativeX = relativeX;
        cp.relativeY = relativeY;
        cp.relativeScale = relativeScale;
        cp.angle = angle;
        cp.rotation = rotation;
        cp.currentScale = currentScale;
        cp.positionX = positionX;
        cp.positionY = positionY;
        cp.offsetX = offsetX;
        cp.offsetY = offsetY;
        cp.canvasWidth = canvasWidth;
        cp.canvasHeight = canvasHeight;
        cp.viewWidth = viewWidth;
        cp.viewHeight = viewHeight;
        return cp;
    }

    @Override
    public void releaseBitmaps() {
        // The sticker always decodes its own bitmap, so it recycles it without an ownership check.
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
        bitmap = null;
    }
}
