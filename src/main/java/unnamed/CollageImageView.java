/*
 * Draws one cell on a view that spans the whole collage. onDraw moves to the cell's origin,
 * optionally shrinks the cell by the spacing, and clips to the cell path. It then applies the
 * item's translation, rotation, scale and flip about the cell centre and draws the bitmap through
 * baseMatrix. layoutBitmap must run with the cell's pixel size before drawing, since it sets
 * viewWidth, viewHeight and the centre-crop matrix. The highlight border is drawn after the photo
 * transform is restored, so the border follows the clip path only.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;

/**
 * One collage cell over the whole canvas: it draws its photo centre-cropped into the cell, clipped
 * to the cell's path and moved by the photo's own transform, with a border while highlighted.
 */
public class CollageImageView extends ImageViewBase {
    public CollageCell cell;
    public boolean highlighted;
    public boolean original;
    public int parentWidth, parentHeight;
    public int viewWidth, viewHeight;
    private final Matrix baseMatrix = new Matrix();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CollageImageView(Context context) {
        super(context);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(Color.rgb(255, 140, 0));
        // A border 3 dp wide, converted to pixels.
        borderPaint.setStrokeWidth(3 * context.getResources().getDisplayMetrics().density);
    }

    /**
     * Centre-crop of the bitmap into a w x h cell.
     */
    public void layoutBitmap(float w, float h, Bitmap bitmap) {
        // The size is stored before the null check, so an empty cell still keeps its size.
        viewWidth = (int) w;
        viewHeight = (int) h;
        baseMatrix.reset();
        if (bitmap == null || bitmap.isRecycled()) {
            return;
        }
        // Centre-crop: a 300x200 cell and a 600x600 bitmap give s = max(0.5, 0.33) = 0.5, so the
        // bitmap is 300x300 and is shifted up 50 px.
        float s = Math.max(w / bitmap.getWidth(), h / bitmap.getHeight());
        baseMatrix.postScale(s, s);
        baseMatrix.postTranslate((w - bitmap.getWidth() * s) / 2f, (h - bitmap.getHeight() * s) / 2f);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (cell == null) {
            return;
        }
        canvas.save();
        // Percentages become pixels: an origin of 25 on a 1080-pixel-wide parent moves the canvas
        // 270 px.
        canvas.translate(cell.originX * parentWidth / 100f, cell.originY * parentHeight / 100f);
        // The spacing setting (percent of the canvas width) shrinks the cell about its centre.
        float gap = AppConfig.getInstance().getHorizontalSpacing() * parentWidth / 100f;
        // A spacing of 1 on a 1000-pixel width is a 10 px gap, so a 300-pixel cell is drawn at
        // 280/300 about its centre. The guard skips any cell not wider than twice the gap, where
        // the scale would reach zero or below.
        if (gap > 0 && viewWidth > 2 * gap && viewHeight > 2 * gap) {
            canvas.scale((viewWidth - 2 * gap) / viewWidth, (viewHeight - 2 * gap) / viewHeight, viewWidth / 2f, viewHeight / 2f);
        }
        // The path is applied after the translation and the spacing scale, so it is read in the
        // cell's own coordinates.
        canvas.clipPath(cell.clipPath);
        if (bitmap != null && !bitmap.isRecycled()) {
            // This save keeps the photo's transform away from the border drawn afterwards.
            canvas.save();
            if (imageItem != null) {
                canvas.translate(imageItem.translateX, imageItem.translateY);
                canvas.rotate(imageItem.rotation, viewWidth / 2f, viewHeight / 2f);
                // A negative direction mirrors the photo on that axis, about the cell centre.
                canvas.scale(imageItem.scale * imageItem.directionX, imageItem.scale * imageItem.directionY,
                        viewWidth / 2f, viewHeight / 2f);
            }
            canvas.drawBitmap(bitmap, baseMatrix, paint);
            canvas.restore();
        }
        if (highlighted) {
            canvas.drawPath(cell.clipPath, borderPaint);
        }
        canvas.restore();
    }
}
