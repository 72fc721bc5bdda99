/*
 * State is three arrays the size of the fitted photo (sharp pixels, blurred pixels, mask) plus the
 * shown bitmap composed from them. loadImage must run first: until then touches are refused,
 * setBlurLevel only stores the level, and createBlurredBitmap returns null. A touch stamps the
 * mask and recomposes only the rectangle it touched, while setBlurLevel reblurs and recomposes
 * everything. createBlurredBitmap repeats the compositing at save size, reusing the display-size
 * mask.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;

import java.util.Arrays;

/**
 * The blur brush: a photo whose blurred copy shows through a mask. It starts all blurred; in
 * clear mode strokes erase the blur, otherwise they paint it back. Blur and composite are plain
 * Java on the pixels (BlurProcessor), so they run with or without GL.
 */
public class BlurBrushView extends View {
    /** Seek bar positions: brush size = position + 5, blur level = position + 1. */
    public static final int DEFAULT_BRUSH_SIZE = 25;
    public static final int DEFAULT_BLUR_LEVEL = 7;

    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private int width, height;
    private int[] originalPx, blurredPx;
    // 255 where the blur shows, 0 where the sharp photo does
    private byte[] mask;
    private Bitmap shown;
    private boolean clearMode = true;
    /**
     * Start values follow the seek bar mapping: 25 + 5 = 30 for both brushes and 7 + 1 = 8 for the
     * level.
     */
    private int clearSize = DEFAULT_BRUSH_SIZE + 5, blurSize = DEFAULT_BRUSH_SIZE + 5;
    private int level = DEFAULT_BLUR_LEVEL + 1;
    private float lastX, lastY;

    public BlurBrushView(Context context) {
        super(context);
    }

    /**
     * Loads the photo fitted to the screen above and below the tool bars, all blurred. Returns its
     * display size, or null when it cannot be read.
     */
    public BitmapDecoder.Size loadImage(String path) {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // 220 dp of height is held back for the tool bars; Math.max keeps the box at least 1 pixel
        // tall.
        int maxHeight = Math.max(1, dm.heightPixels - Math.round(220 * dm.density));
        Bitmap bitmap = BitmapDecoder.decodeFitted(path, dm.widthPixels, maxHeight);
        if (bitmap == null) {
            return null;
        }
        width = bitmap.getWidth();
        height = bitmap.getHeight();
        originalPx = new int[width * height];
        bitmap.getPixels(originalPx, 0, width, 0, 0, width, height);
        mask = new byte[width * height];
        // All 255 means the whole photo starts blurred.
        Arrays.fill(mask, (byte) 255);
        shown = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.recycle();
        // Fills blurredPx and draws shown for the first time, after the source bitmap has been
        // read out and recycled.
        setBlurLevel(level);
        return new BitmapDecoder.Size(width, height);
    }

    public void setClearMode(boolean clearMode) {
        this.clearMode = clearMode;
    }

    public void setBrushSize(boolean forClear, int size) {
        if (forClear) {
            clearSize = size;
        } else {
            blurSize = size;
        }
    }

    public void setBlurLevel(int level) {
        this.level = level;
        if (shown == null) {
            return;
        }
        blurredPx = blurPixels(shown, originalPx, level);
        compose(0, 0, width, height);
        invalidate();
    }

    /**
     * The array is copied into a temporary bitmap because blurBitmap works on bitmaps. Both
     * temporaries are recycled, and only the pixel array is kept.
     */
    private static int[] blurPixels(Bitmap target, int[] px, int radius) {
        int w = target.getWidth(), h = target.getHeight();
        Bitmap copy = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        copy.setPixels(px, 0, w, 0, 0, w, h);
        Bitmap blurred = BlurProcessor.blurBitmap(copy, radius);
        int[] out = new int[w * h];
        blurred.getPixels(out, 0, w, 0, 0, w, h);
        copy.recycle();
        blurred.recycle();
        return out;
    }

    /**
     * A linear mix per channel with alpha forced opaque: sharp 200, blur 100 and a = 128 give 200
     * + (-100 * 128) / 255 = 200 - 50 = 150. Shifts 0, 8 and 16 cover blue, green and red.
     */
    private static int mix(int sharp, int blur, int a) {
        int out = 0xff000000;
        for (int shift = 0; shift <= 16; shift += 8) {
            int s = (sharp >> shift) & 0xff, b = (blur >> shift) & 0xff;
            out |= (s + (b - s) * a / 255) << shift;
        }
        return out;
    }

    /** Redraws the shown bitmap in the given rectangle from the mask. */
    private void compose(int left, int top, int right, int bottom) {
        int w = right - left;
        if (w <= 0 || bottom <= top) {
            return;
        }
        int[] row = new int[w];
        for (int y = top; y < bottom; y++) {
            for (int x = left; x < right; x++) {
                int i = y * width + x;
                row[x - left] = mix(originalPx[i], blurredPx[i], mask[i] & 0xff);
            }
            shown.setPixels(row, 0, w, left, y, w, 1);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (shown != null) {
            canvas.drawBitmap(shown, null, new Rect(0, 0, getWidth(), getHeight()), paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (shown == null || getWidth() == 0) {
            return false;
        }
        // Maps view pixels to bitmap pixels, the inverse of the stretch in onDraw: a touch at 540
        // on a 1080 wide view over a 540 wide bitmap lands at 270.
        float x = event.getX() * width / getWidth();
        float y = event.getY() * height / getHeight();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A down event stamps a single dab, and a move joins the previous point so fast
                // swipes leave no gaps. Other actions only update the last point.
                stroke(x, y, x, y);
                break;
            case MotionEvent.ACTION_MOVE:
                stroke(lastX, lastY, x, y);
                break;
            default:
                break;
        }
        lastX = x;
        lastY = y;
        return true;
    }

    /** Paints (or clears) the mask along a segment with round dabs of the current brush. */
    private void stroke(float x0, float y0, float x1, float y1) {
        // Brush size is in dp; multiplied by density and halved, it becomes a radius in screen
        // pixels, and scaling by width / getWidth() turns it into bitmap pixels. Size 30 at
        // density 2 on a 1080 view over a 540 bitmap gives 15.
        float r = (clearMode ? clearSize : blurSize) * getResources().getDisplayMetrics().density / 2
                * width / getWidth();
        byte value = clearMode ? 0 : (byte) 255;
        // Dabs are at most r / 2 apart, so the circles overlap; the Math.max keeps the divisor at
        // least 1. A zero-length segment gives steps 0 and one dab at x0, y0.
        int steps = (int) Math.ceil(Math.hypot(x1 - x0, y1 - y0) / Math.max(1, r / 2));
        // The segment's bounding box, padded by r and clipped to the bitmap, is the only area
        // recomposed.
        int left = (int) Math.max(0, Math.min(x0, x1) - r), right = (int) Math.min(width, Math.max(x0, x1) + r + 1);
        int top = (int) Math.max(0, Math.min(y0, y1) - r), bottom = (int) Math.min(height, Math.max(y0, y1) + r + 1);
        for (int s = 0; s <= steps; s++) {
            float cx = steps == 0 ? x0 : x0 + (x1 - x0) * s / steps;
            float cy = steps == 0 ? y0 : y0 + (y1 - y0) * s / steps;
            for (int y = (int) Math.max(0, cy - r); y < Math.min(height, cy + r + 1); y++) {
                for (int x = (int) Math.max(0, cx - r); x < Math.min(width, cx + r + 1); x++) {
                    if ((x - cx) * (x - cx) + (y - cy) * (y - cy) <= r * r) {
                        mask[y * width + x] = value;
                    }
                }
            }
        }
        compose(left, top, right, bottom);
        invalidate();
    }

    /**
     * The photo decoded at up to maxSize, blurred at the level scaled to that size and composited
     * through the mask scaled up; null when it cannot be made.
     */
    public Bitmap createBlurredBitmap(String path, int maxSize) {
        if (mask == null) {
            return null;
        }
        try {
            Bitmap full = BitmapDecoder.decodeFitted(path, maxSize, maxSize);
            if (full == null) {
                return null;
            }
            int w = full.getWidth(), h = full.getHeight();
            int[] px = new int[w * h];
            full.getPixels(px, 0, w, 0, 0, w, h);
            // The blur radius is scaled from display to save size: level 8 on a 540 wide display
            // becomes 16 at 1080 wide.
            int[] blurred = blurPixels(full, px, Math.max(1, Math.round((float) level * w / width)));
            for (int y = 0; y < h; y++) {
                // Each output pixel reads the nearest mask cell; the Math.min guards the last row
                // and column.
                int my = Math.min(height - 1, y * height / h);
                for (int x = 0; x < w; x++) {
                    int i = y * w + x;
                    px[i] = mix(px[i], blurred[i], mask[my * width + Math.min(width - 1, x * width / w)] & 0xff);
                }
            }
            Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            result.setPixels(px, 0, w, 0, 0, w, h);
            full.recycle();
            return result;
        } catch (OutOfMemoryError e) {
            return null;
        }
    }
}
