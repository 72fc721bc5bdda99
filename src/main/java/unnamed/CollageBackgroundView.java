/*
 * Renders the collage background into an off-screen bitmap the size of the canvas and copies that
 * bitmap to the screen on every draw. It re-renders only when a setter or invalidate has marked it
 * dirty. Setters store the type, colour, pattern, photo or blur bitmap. render picks one source in
 * priority order: the blur for type 2, a cover-scaled image for types 3 and 5, tiles for type 4,
 * the pattern for colour -20, and otherwise a flat colour. When the current type lacks its bitmap,
 * render falls through to the next case, so the colour is the last fallback. noBg leaves the
 * buffer transparent.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.LinearLayout;

/**
 * The collage background, drawn as the save draws it: type 1 a colour (or a tiled pattern when
 * the colour is -20), 2 the blurred photo, 3 and 5 an image covering the canvas, 4 a tiled image.
 */
public class CollageBackgroundView extends View {
    private int type = 1;
    /**
     * Every setBackgroundType call except one with type 2 updates this.
     */
    private int lastType = 1;
    private boolean noBg;
    private int shapeIndex;
    private int color = -1;
    private Bitmap pattern;
    private Bitmap image;
    private Bitmap blur;
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    /**
     * Sized once in the constructor; drawCover and drawTiles take their sizes from it, so a later
     * change in the view's size is not reflected.
     */
    private final Bitmap buffer;
    /**
     * Starts true so that the first onDraw renders.
     */
    private boolean dirty = true;

    /**
     * The background is rendered once into a canvas-sized bitmap and drawn from it until it
     * changes; a canvas too large for memory throws here, while the presenter builds.
     */
    public CollageBackgroundView(Context context, int w, int h) {
        super(context);
        setLayoutParams(new LinearLayout.LayoutParams(w, h));
        // Each side is kept at least one pixel, since a bitmap cannot have a zero side.
        buffer = BitmapManager.getInstance().createBitmap(Math.max(1, w), Math.max(1, h), Bitmap.Config.ARGB_8888);
    }

    @Override
    public void invalidate() {
        // Overridden so that any invalidate, including one from outside, re-renders the buffer
        // rather than redrawing the stale copy.
        dirty = true;
        super.invalidate();
    }

    public void setNoBg(boolean noBg) {
        // Like setBackgroundType, setBlurBitmap and clearBlur, this only marks the buffer dirty;
        // the change shows on the next draw, which these setters do not request.
        dirty = true;
        this.noBg = noBg;
    }

    public void setShapeIndex(int shapeIndex) {
        this.shapeIndex = shapeIndex;
    }

    public void setBackgroundType(int type) {
        dirty = true;
        this.type = type;
        if (type != 2) {
            lastType = type;
        }
    }

    /** The last type that was not blur, to go back to when blur is turned off. */
    public int getLastBackgroundType() {
        return lastType;
    }

    /**
     * With redraw false nothing is marked dirty, so the new colour or pattern appears only after a
     * later call that sets dirty.
     */
    public void setColorBackground(boolean redraw, int shape, int color, int row, int col) {
        this.color = color;
        this.shapeIndex = shape;
        // Cleared first so that any colour other than -20 drops the old pattern.
        pattern = null;
        if (color == -20) {
            // Rows out of the table fall back to row 2, column 0, as the save does.
            if (row < 2 || row > AssetTable.textures.length - 1) {
                row = 2;
                col = 0;
            }
            Bitmap tile = BitmapFactory.decodeResource(getResources(), AssetTable.textures[row][col]);
            DisplayMetrics dm = getResources().getDisplayMetrics();
            // The tile is scaled by the screen width in dp over 1280. For example, 1080 px at
            // density 2.625 is about 411 dp, giving a factor of about 0.32.
            pattern = BitmapManager.getInstance().scale(tile, dm.widthPixels / (dm.density * 1280f));
        }
        if (redraw) {
            invalidate();
        }
    }

    public void setImageBackground(String path, boolean tiled) {
        image = null;
        // A null path clears the image, and types 3, 4 and 5 then fall through to the colour; a
        // file that fails to decode also leaves image null.
        if (path != null) {
            image = AssetUtils.isAsset(path) ? AssetUtils.decodeAsset(getContext(), AssetUtils.toAssetPath(path), 0, 0)
                    : BitmapFactory.decodeFile(path);
        }
        invalidate();
    }

    public void setBlurBitmap(Bitmap blur) {
        dirty = true;
        this.blur = blur;
    }

    public Bitmap getBlurBitmap() {
        return blur;
    }

    public void clearBlur() {
        dirty = true;
        blur = null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (dirty) {
            dirty = false;
            // Erased to transparent so that noBg, or a source that misses some pixels, leaves
            // nothing from the previous render.
            buffer.eraseColor(Color.TRANSPARENT);
            render(new Canvas(buffer));
        }
        // Drawn one to one at the origin, with no paint.
        canvas.drawBitmap(buffer, 0, 0, null);
    }

    private void render(Canvas canvas) {
        if (noBg) {
            return;
        }
        // Order matters: a blur wins over an image, and an image wins over a pattern or colour,
        // regardless of the stored colour.
        if (type == 2 && blur != null) {
            drawCover(canvas, blur);
        } else if ((type == 3 || type == 5) && image != null) {
            drawCover(canvas, image);
        } else if (type == 4 && image != null) {
            drawTiles(canvas, image);
        } else if (color == -20 && pattern != null) {
            drawTiles(canvas, pattern);
        } else {
            // The default colour -1 is opaque white as an ARGB int.
            canvas.drawColor(color);
        }
    }

    private void drawCover(Canvas canvas, Bitmap b) {
        int w = buffer.getWidth(), h = buffer.getHeight();
        // The larger ratio makes the bitmap cover both sides. For a 1000x500 canvas and a 200x200
        // bitmap, s = max(5, 2.5) = 5, giving 1000x1000, which is shifted by (0, -250) so that 250
        // px is cropped from the top and the bottom.
        float s = Math.max((float) w / b.getWidth(), (float) h / b.getHeight());
        Matrix m = new Matrix();
        m.postScale(s, s);
        m.postTranslate((w - b.getWidth() * s) / 2f, (h - b.getHeight() * s) / 2f);
        canvas.drawBitmap(b, m, paint);
    }

    private void drawTiles(Canvas canvas, Bitmap b) {
        // Tiles run from the top-left corner in steps of the bitmap size; the last row and column
        // are cut off at the buffer edge.
        for (int y = 0; y < buffer.getHeight(); y += b.getHeight()) {
            for (int x = 0; x < buffer.getWidth(); x += b.getWidth()) {
                canvas.drawBitmap(b, x, y, paint);
            }
        }
    }
}
