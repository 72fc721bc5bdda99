/*
 * Draws one text item of a collage: the string is laid out with Android text layouts, optionally
 * with an outline layout under it, a tiled texture or a filled rectangle behind it, and a frame
 * bitmap drawn while it is selected. The constructor loads every style setting from the app's
 * shared preferences, and several setters write their value back. rebuildTextLayout builds the
 * paints and layouts and then calls resizeToText, which sets width and height, the nine bounds
 * points and the frame bitmap. renderBitmap needs those sizes before it can tile the texture. The
 * base matrix and the three matrices kept here are moved together by translate, rotate, scale and
 * setTransform.
 */
package unnamed;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Typeface;
import android.os.Build;
import android.text.DynamicLayout;
import android.text.Editable;
import android.text.Layout;
import android.text.Spanned;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextWatcher;

import java.lang.reflect.Constructor;
import java.util.Map;

/**
 * A collage item whose content is text; its placement comes from the base class matrix, and
 * drawing goes through contentMatrix (background), layerMatrix (texture) and textMatrix (text and
 * outline).
 */
public class TextSticker extends CollageItem {

    /**
     * Layout drawn with textPaint. Its width and height decide the item's size in resizeToText, so
     * it must exist before resizeToText, draw or drawText run.
     */
    public Layout textLayout;
    /**
     * Either the plain string or an Editable carrying a TextChangeListener span, chosen once in
     * the constructor; setText casts it to Editable only when editable is true.
     */
    private CharSequence text;

    /**
     * Texture tile for renderMode 1; renderBitmap decodes it only while it is null or recycled, so
     * recycling it forces a new decode.
     */
    protected Bitmap sourceBitmap;
    /**
     * Tiled texture covering the content area, drawn through layerMatrix; each render replaces it
     * and recycles the old one.
     */
    protected Bitmap layerBitmap;

    /**
     * Factor applied to every newly decoded tile through BitmapManager.scale; set by
     * updateBaseScale or setBaseScale.
     */
    protected float baseScale;
    private boolean suspended;
    private TextPaint textPaint;
    private Paint bitmapPaint;
    /**
     * Clears no flags and sets antialiasing and bitmap filtering on every canvas it is applied to.
     */
    private PaintFlagsDrawFilter drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    /**
     * Tile counts that cover the layer, rounded up so the last partial tile is included.
     */
    private int tileCols;
    private int tileRows;

    protected Typeface typeface = Typeface.DEFAULT;
    protected Layout.Alignment alignment;
    /**
     * Half of this is added to the horizontal text offset; it is spaceWidth, 0 or minus spaceWidth
     * for normal, centre and opposite alignment.
     */
    public float alignOffset = 16.0f;
    /**
     * Width of the two-character sample measured in rebuildTextLayout; it sets the layout margin,
     * the alignment offset and part of the horizontal text offset.
     */
    private float spaceWidth;
    public float fontSize = 30.0f;
    protected int textColor = Color.BLACK;
    /**
     * Sentinel value of outlineColor meaning no outline layer is drawn.
     */
    private final int noColor = -21;
    protected int outlineColor = noColor;
    protected boolean shadowEnabled = false;
    protected float strokeWidth = 1.0f;

    private SharedPreferences prefs;
    /**
     * Preference keys. The constructor reads all fifteen; the setters write back text colour,
     * typeface, outline colour, render and source mode, asset position, shadow colour and the
     * shadow flag, while alpha, stroke width, shadow radius and offset, decode mode and source
     * path are only read.
     */
    private final String textColorKey = "Mcygtx6k";
    private final String typefaceKey = "vO2tpzT0";
    private final String outlineColorKey = "Edl9yJlK";

    private final String renderModeKey = "08c4bqMo";
    private final String sourceModeKey = "gwqfWzok";
    private final String decodeModeKey = "NQ8iNXgE";
    private final String sourcePathKey = "uepkKK4M";

    private final String assetRowKey = "DdOQFAAt";
    private final String assetColKey = "IfHXmWNg";

    private final String alphaKey = "Q2SeIP6H";
    private final String strokeWidthKey = "Z5sUYrJg";
    private final String shadowColorKey = "TP9olqpA";
    private final String shadowRadiusKey = "wrqYMurq";
    private final String shadowOffsetKey = "4r1li0GU";
    private final String shadowEnabledKey = "59z8OXrF";
    /**
     * Screen density, replaced in the constructor; it scales offsetY, padding and the outline
     * stroke.
     */
    private float density = 1.5f;
    /**
     * Multiplies fontSize to give the paint's text size in pixels.
     */
    private float scaledDensity;
    public float offsetY;
    public float offsetX;
    /**
     * Starts at 2 and is multiplied by density in the constructor; it is the frame width and the
     * inset of the text and background inside the item.
     */
    public float padding = 2.0f;
    /**
     * 1 tiles a texture bitmap behind the text, 2 draws no background, and any other value fills a
     * rectangle.
     */
    protected int renderMode = 2;
    protected int typefaceIndex;
    protected int assetRow, assetCol;
    public int sourceMode;
    public int decodeMode;
    public String sourcePath;
    public String tag;
    protected int alpha = 255;
    public Layout textShadowLayout;
    private TextPaint textShadowPaint;
    public boolean keepPosition = false;
    public boolean dirty = false, hidden = false;
    protected boolean clipped = false;

    /**
     * The value 1 is a sentinel: while it holds, the background rectangle is painted with
     * renderMode as its colour value.
     */
    public int backgroundColor = 1;

    /**
     * Frame shown while selected; rebuildBorderBitmap only creates it while it is null or
     * recycled.
     */
    public Bitmap borderBitmap;
    private boolean editable;
    /**
     * Wrap width handed to every layout; it stays 0 until the first rebuildTextLayout.
     */
    private float layoutWidth;
    /**
     * Set to width on the first bounds update when fillMode is 1 and it is still 0.
     */
    public float wrapWidth = 0.0f;

    public int fillMode;
    /**
     * When true, the shadow keeps shadowColor's RGB and takes its alpha from the alpha field.
     */
    private boolean shadowUseAlpha;
    public int shadowColor = Color.BLACK;
    public float shadowRadius = 2.5f;
    public float shadowDy;
    public float shadowDx;

    /**
     * Stays -1 until drawText reads the canvas's limit; while it is not positive, resizeToText
     * applies no size cap.
     */
    private int maxBitmapWidth = -1;
    /**
     * Shrink factor chosen by resizeToText when the item would exceed the bitmap limit; drawText
     * scales its drawing by it.
     */
    private float bitmapScale = 1.0f;

    /**
     * Scratch arrays in srcPoints order, filled in draw by mapping srcPoints through contentMatrix
     * and layerMatrix respectively.
     */
    float[] canvasPoints;
    float[] anchorPoints;

    /**
     * layerMatrix places the texture layer, textMatrix the text and outline, and contentMatrix the
     * background rectangle, which is also shifted by the padding.
     */
    public Matrix layerMatrix;
    public Matrix textMatrix;
    public Matrix contentMatrix;

    public TextSticker(Context context) {
        this(context, "");
    }

    public TextSticker(Context context, String text){
        this(context, text, false);
    }

    /**
     * Reads the stored style, converts dp values to pixels, wraps the text, and copies the base
     * matrix into the three drawing matrices; no layout is built here.
     */
    public TextSticker(Context context, String text, boolean editable) {
        super(context);
        this.editable = editable;

        // Settings live in a private preferences file named after the package, so every instance
        // starts from the same stored style.
        prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        density = context.getResources().getDisplayMetrics().density;
        // The text sits 3 dp below the top padding; the horizontal offset starts at 0.
        offsetY = density * 3.0f;
        offsetX = density * 0.0f;
        scaledDensity = context.getResources().getDisplayMetrics().scaledDensity;
        textColor = prefs.getInt(textColorKey, Color.BLACK);
        // The stored index is resolved to a cached typeface, falling back to DEFAULT, and the
        // index is then recomputed from that object, so an index with no cached entry becomes
        // DEFAULT's key or -1.
        typeface = typefaceForIndex(prefs.getInt(typefaceKey, 0));
        typefaceIndex = indexOfTypeface(typeface);
        outlineColor = prefs.getInt(outlineColorKey, Color.WHITE);
        sourceMode = prefs.getInt(sourceModeKey, 1);
        decodeMode = prefs.getInt(decodeModeKey, 1);
        sourcePath = prefs.getString(sourcePathKey, null);
        renderMode = prefs.getInt(renderModeKey, 2);
        assetRow = prefs.getInt(assetRowKey, 2);
        assetCol = prefs.getInt(assetColKey, 1);
        alpha = prefs.getInt(alphaKey, 255);

        shadowColor = prefs.getInt(shadowColorKey, Color.BLACK);
        strokeWidth = prefs.getFloat(strokeWidthKey, 1f);
        shadowRadius = prefs.getFloat(shadowRadiusKey, 1f);
        // One stored value serves as both shadow offsets.
        shadowDx = shadowDy = prefs.getFloat(shadowOffsetKey, 0);
        shadowEnabled = prefs.getBoolean(shadowEnabledKey, false);

        // Padding becomes 2 dp; at density 2 it is 4 px.
        padding = padding * context.getResources().getDisplayMetrics().density;

        shadowUseAlpha = false;

        bitmapPaint = new Paint();
        alignment = Layout.Alignment.ALIGN_NORMAL;
        tag = "";

        if (this.editable) {
            // The watcher span covers the whole text and is inclusive at both ends, so insertions
            // at the start or end stay inside it and afterTextChanged runs after each edit.
            this.text = Editable.Factory.getInstance().newEditable(text);
            ((Editable) this.text).setSpan(new TextChangeListener(), 0, this.text.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        } else {
            this.text = text;
        }
        layerMatrix = new Matrix(matrix);
        textMatrix = new Matrix(matrix);
        contentMatrix = new Matrix(matrix);
    }

    /**
     * Returns the widest line in pixels. The text is split on the system line separator, "\n" by
     * default, so "ab\nlonger" gives the measured width of "longer"; an empty string gives one
     * empty line and a width of 0.
     */
    private float measureMaxLineWidth(TextPaint textPaint, String text) {
        float result = 0.0f;
        String[] lines = text.split(System.getProperty("line.separator", "\n"));

        for (String line : lines){
            if (line != null){
                float currentWidth = textPaint.measureText(line);
                if (currentWidth > result){
                    result = currentWidth;
                }
            }
        }
        return result;
    }

    /**
     * 创建DynamicLayout
     */
    private DynamicLayout createDynamicLayout(CharSequence source, TextPaint textPaint, int width, Layout.Alignment align, float spacingmult, float spacingadd, boolean includepad) {
        DynamicLayout layout = null;
        try {
            // Looks up a constructor that takes one more boolean and passes TRUE to it; if the
            // lookup or the call throws, the seven-argument public constructor is used instead.
            Constructor<DynamicLayout> cons = DynamicLayout.class.getConstructor(CharSequence.class, TextPaint.class, int.class, Layout.Alignment.class, float.class, float.class, boolean.class, boolean.class);
            layout = cons.newInstance(source, textPaint, width, align, spacingmult, spacingadd, includepad, Boolean.TRUE);
        } catch (Exception e) {
            layout = new DynamicLayout(source, textPaint, width, align, spacingmult, spacingadd, includepad);
        }
        return layout;
    }

    /**
     * Builds the outline paint and layout. It reuses layoutWidth and alignment, so calling it
     * before rebuildTextLayout gives a layout of width 0.
     */
    private void rebuildShadowLayout() {
        textShadowPaint = new TextPaint();
        textShadowPaint.setAntiAlias(true);
        textShadowPaint.setColor(outlineColor);
        textShadowPaint.setTypeface(typeface);
        textShadowPaint.setTextSize(multiply(fontSize, scaledDensity));
        // The stroke is centred on the glyph edge, so doubling puts strokeWidth times density
        // outside it; with strokeWidth 1 and density 2 the stroke is 4 px, 2 px beyond the fill.
        textShadowPaint.setStrokeWidth(strokeWidth * 2 * density);
        textShadowPaint.setStyle(Paint.Style.FILL_AND_STROKE);

        // An editable item needs a DynamicLayout so that the outline reflows along with the
        // Editable text.
        if (editable) {
            textShadowLayout = createDynamicLayout(text, textShadowPaint, Math.round(layoutWidth), alignment, 1f, 0f, true);
        } else {
            textShadowLayout = new StaticLayout(text, textShadowPaint, Math.round(layoutWidth), alignment, 1f, 0f, true);
        }
        Logger.d("84" + width + "/" + height + "Max:" + layoutWidth);
    }

    /**
     * Nine points in item space: the four corners and four edge midpoints clockwise from the
     * top-left, then the centre at indices 16 and 17. dstPoints holds them mapped through the base
     * matrix; other methods read the centre from dstPoints[16] and dstPoints[17].
     */
    private void updateBoundsPoints() {
        float[] pts = {0, 0, width / 2, 0, width, 0, width, height / 2, width, height, width / 2, height, 0, height, 0, height / 2, width / 2, height / 2};
        srcPoints = pts;
        dstPoints = pts.clone();
        matrix.mapPoints(dstPoints, srcPoints);
        canvasPoints = srcPoints.clone();
        anchorPoints = srcPoints.clone();
        // wrapWidth is set only once, on the first bounds update after fillMode becomes 1.
        if(fillMode == 1 && wrapWidth == 0){
            wrapWidth = width;
        }
    }

    /**
     * With reuse false, the old tile is recycled so renderBitmap decodes it again; with true, only
     * the layer is tiled again from the existing tile.
     */
    private void reloadBitmap(boolean reuse) {
        if (!reuse) {
            recycleBitmap(sourceBitmap);
        }
        renderBitmap(false);
    }

    /**
     * Builds the texture layer when renderMode is 1, then makes sure a frame bitmap exists for
     * every mode. With fullSize, allocation failure throws; otherwise the method returns quietly.
     */
    private void renderBitmap(boolean fullSize) {
        if (renderMode == 1) {
            // Full size uses the inner item size times the scale: width 200, padding 4 and scale
            // 1.5 give (200 - 8) * 1.5 = 288.
            int w = (int) ((width - padding * 2) * currentScale);
            int h = (int) ((height - padding * 2) * currentScale);

            if (!fullSize) {
                // The preview size is the displayed size less both paddings at the current scale.
                w = (int) (getDisplayWidth() - padding * 2 * currentScale);
                h = (int) (getDisplayHeight() - padding * 2 * currentScale);
            }
            // Nothing to cover, so neither the tile nor the layer is touched.
            if(w <= 0 || h <= 0){
                return;
            }

            // A tile is decoded only when none is usable, so rescaling or retyping reuses the
            // decoded tile.
            if (sourceBitmap == null || sourceBitmap.isRecycled()) {
                // Source mode 3 with a non-empty path decodes from a file; every other case takes
                // a texture from AssetTable by row and column.
                if (sourceMode == 3 && sourcePath != null) {
                    if (sourcePath.equals("")) {
                        return;
                    }
                    // Decode mode 1 loads the file at full resolution; otherwise it reads the
                    // bounds first and subsamples.
                    if (decodeMode == 1) {
                        sourceBitmap = BitmapFactory.decodeFile(sourcePath);
                        if (sourceBitmap == null) {
                            return;
                        }
                    } else {
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inJustDecodeBounds = true;
                        BitmapFactory.decodeFile(sourcePath, options);
                        // The sample size is the smaller of the two integer ratios, at least 1. A
                        // 4000 by 3000 image with w 500 and h 600 gives 8 and 5, so 5 is used; an
                        // image smaller than the layer gives 0, raised to 1.
                        int i = options.outWidth / w;
                        if(i > options.outHeight / h){
                            i = options.outHeight / h;
                        }
                        options.inSampleSize = i < 1 ? 1 : i;
                        options.inJustDecodeBounds = false;

                        Bitmap bitmap = BitmapFactory.decodeFile(sourcePath, options);
                        // After a real decode, outWidth and outHeight hold the sampled size, so
                        // these factors stretch the sampled image to exactly w by h. Example:
                        // 4000/6 = 666, so scalex ≈ 0.75.
                        float scalex = w / (float)options.outWidth;
                        float scaley = h / (float)options.outHeight;
                        sourceBitmap = BitmapManager.getInstance().resize(bitmap, scalex, scaley);
                    }
                } else {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inJustDecodeBounds = false;
                    try {
                        // Decodes the texture at assetRow and assetCol, passing the current tile
                        // to BitmapManager.
                        sourceBitmap = BitmapManager.getInstance().decodeResource(context, AssetTable.textures[assetRow][assetCol], options, sourceBitmap);
                    } catch (ArrayIndexOutOfBoundsException e) {
                        // An index outside the table falls back to row 2, column 0; only the
                        // fields change, not the stored preferences.
                        assetRow = 2;
                        assetCol = 0;
                        sourceBitmap = BitmapManager.getInstance().decodeResource(context, AssetTable.textures[assetRow][assetCol], options, sourceBitmap);
                    }
                }
                // Every newly decoded tile, from a file or the table, is scaled by baseScale; 0.5
                // halves its size.
                sourceBitmap = BitmapManager.getInstance().scale(sourceBitmap, baseScale);
            }

            if(sourceBitmap == null){
                return;
            }

            // Ceiling division: w 250 with a 100 px tile gives 3 columns, and w 200 gives 2.
            tileCols = w % sourceBitmap.getWidth() != 0 ? w / sourceBitmap.getWidth() + 1 : w / sourceBitmap.getWidth();
            tileRows = h % sourceBitmap.getHeight() != 0 ? h / sourceBitmap.getHeight() + 1 : h / sourceBitmap.getHeight();
            // The old layer is recycled only once a new one exists.
            final Bitmap previous = layerBitmap;
            try {
                layerBitmap = BitmapManager.getInstance().createBitmap(w, h, AppConfig.bitmapConfig);
            } catch (OutOfMemoryError e) {
                layerBitmap = null;
            }
            // Only the full-size path reports a failed allocation, by throwing; the preview leaves
            // layerBitmap null, and draw then skips the texture.
            if(layerBitmap == null) {
                if (fullSize) {
                    throw new OutOfMemoryError("oom");
                } else {
                    return;
                }
            }
            Canvas canvas = new Canvas(layerBitmap);
            canvas.setDrawFilter(drawFilter);
            // Tiles are placed at multiples of the tile size from the top-left; the canvas clips
            // the last row and column at the layer's edge.
            for (int i = 0; i < tileRows; i++) {
                for (int j = 0; j < tileCols; j++) {
                    canvas.drawBitmap(sourceBitmap, sourceBitmap.getWidth() * j, sourceBitmap.getHeight() * i, null);
                }
            }
            if (previous != null && !previous.isRecycled()) {
                previous.recycle();
            }
            canvas.save();
        }

        // Runs for every render mode, but only creates a frame when none is valid.
        rebuildBorderBitmap();
    }

    /**
     * Derives the item size from the layout, caps it to the canvas's bitmap limit, then recreates
     * the bounds points and the frame.
     */
    private void resizeToText() {
        // Example: a 300 by 80 layout, spaceWidth 20, offsetX 0, offsetY 6 and padding 4 give
        // width 300 + 10 + 8 = 318 and height 80 + 20 = 100.
        width = textLayout.getWidth() + (int) spaceWidth / 2 + (int) ((offsetX + padding) * 2);
        height = textLayout.getHeight() + (int) ((offsetY + padding) * 2);
        // When either side exceeds the limit less 10, the longer side is scaled to exactly that: a
        // 4096 limit and width 5000 give bitmapScale 4086 / 5000 = 0.8172 and width 4086.
        if((width > maxBitmapWidth - 10 || height > maxBitmapWidth - 10) && maxBitmapWidth > 0){
            bitmapScale = (maxBitmapWidth - 10) / (float) (width > height ? width : height);
            width = (int) (width * bitmapScale);
            height = (int) (height * bitmapScale);
        }else{
            bitmapScale = 1.0f;
        }
        // The frame is only rebuilt while it is null or recycled, so it is recycled here to get
        // one of the new size. Being non-null, it also keeps rebuildBorderBitmap from shifting
        // contentMatrix by the padding again.
        recycleBitmap(borderBitmap);
        updateBoundsPoints();
        rebuildBorderBitmap();
    }

    /**
     * Looks the index up in the shared typeface map; a missing entry gives Typeface.DEFAULT.
     */
    public Typeface typefaceForIndex(int idx){
        if(TypefaceCache.getInstance(context).getTypefaces().get(idx) == null){
            return Typeface.DEFAULT;
        }
        return TypefaceCache.getInstance(context).getTypefaces().get(idx);
    }

    /**
     * Compares by object identity and returns the key of the first matching entry, or -1 when none
     * matches.
     */
    public int indexOfTypeface(Typeface typeface){
        for (Map.Entry<Integer, Typeface> entry : TypefaceCache.getInstance(context).getTypefaces().entrySet()) {
            if(entry.getValue() == typeface){
                return entry.getKey();
            }
        }
        return -1;
    }

    /**
     * Creates a frame the size of the item whose border is padding wide. It returns early in edit
     * mode 8, while a valid frame exists, or when the size is not positive.
     */
    public void rebuildBorderBitmap() {
        if(AppConfig.editMode == 8){
            return;
        }
        if(borderBitmap != null && !borderBitmap.isRecycled()){
            return;
        }
        if(width <= 0 || height <= 0){
            return;
        }
        // On the first frame ever created, and only when keepPosition is false, the background is
        // shifted inward by the padding.
        if(borderBitmap == null && !keepPosition) {
            contentMatrix.postTranslate(padding, padding);
        }
        final Bitmap previous = borderBitmap;
        // Tries ARGB_8888 first, then after an OutOfMemoryError and two GC requests tries
        // ARGB_4444, and gives up with null if that also fails.
        try {
            borderBitmap = BitmapManager.getInstance().createBitmap(width, height, Bitmap.Config.ARGB_8888);
        } catch (OutOfMemoryError e) {
            Logger.d("8b"+width+"/"+height);
            System.gc();
            System.gc();
            try {
                borderBitmap = BitmapManager.getInstance().createBitmap(width, height, Bitmap.Config.ARGB_4444);
            } catch (OutOfMemoryError e1) {
                borderBitmap = null;
            }
        }
        if(borderBitmap == null){
            return;
        }

        // The whole bitmap is filled with an opaque colour first.
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(0xFF2196F3);

        Canvas canvas = new Canvas(borderBitmap);
        canvas.drawRect(0, 0, width, height, paint);

        // SRC_OUT keeps the source only where the destination is transparent. The destination is
        // opaque everywhere, so the inner rectangle is cleared to transparent, leaving a border:
        // width 100 and padding 4 keep 0 to 4 and 96 to 100.
        paint.setColor(0xFFFFFF);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT));
        canvas.drawRect(padding, padding, width - padding, height - padding, paint);

        canvas.save();
        if (previous != null && !previous.isRecycled()) {
            previous.recycle();
        }
    }

    /**
     * Rebuilds the text paint, layout width, alignment offset, the outline layout when an outline
     * is set, and the text layout, then resizes the item. Callers that use a texture call
     * reloadBitmap or refresh afterwards.
     */
    public void rebuildTextLayout() {
        textPaint = new TextPaint();
        textPaint.setAntiAlias(true);
        textPaint.setColor(textColor);
        textPaint.setTypeface(typeface);
        // Text size is fontSize times scaledDensity: 30 at scaled density 2 gives 60 px.
        textPaint.setTextSize(multiply(fontSize, scaledDensity));
        textPaint.setStyle(Paint.Style.FILL_AND_STROKE);

        // The sample's width is used as spacing throughout: layout margin, alignment offset and
        // horizontal text offset.
        spaceWidth = textPaint.measureText("。.");
        // Editable text wraps at the view width less two sample widths; fixed text gets its widest
        // line plus one sample width, so its lines do not wrap. A 280 px widest line and a 20 px
        // sample give 300.
        layoutWidth = editable ? (viewWidth - spaceWidth * 2) : (measureMaxLineWidth(textPaint, text.toString()) + spaceWidth);

        if (this.alignment.equals(Layout.Alignment.ALIGN_NORMAL)) {
            alignOffset = spaceWidth;
        } else if (this.alignment.equals(Layout.Alignment.ALIGN_CENTER)) {
            alignOffset = 0;
        } else if (this.alignment.equals(Layout.Alignment.ALIGN_OPPOSITE)) {
            alignOffset = -spaceWidth;
        }

        // The outline layout is built before the text layout and uses the same width and
        // alignment, so the two line up.
        if (outlineColor != noColor) {
            rebuildShadowLayout();
        }
        if (editable) {
            textLayout = createDynamicLayout(text, textPaint, Math.round(layoutWidth), alignment, 1f, 0f, true);
        } else {
            textLayout = new StaticLayout(text, textPaint, Math.round(layoutWidth), alignment, 1f, 0, true);
        }
        // The size follows the new layout, which also replaces the frame and the bounds points.
        resizeToText();
        Logger.d("34"+ width + "/" + height + "Max:" + layoutWidth);
    }

    /**
     * Takes points in updateBoundsPoints order. It is false while the centre lies strictly inside
     * the view; otherwise it shrinks the shape about its centre and is true when none of the eight
     * corner and edge points is strictly inside.
     */
    public boolean isOutOfView(float[] pts) {
        if(pts[16] > 0 && pts[16] < viewWidth && pts[17] > 0 && pts[17] < viewHeight){
            return false;
        }
        final float w = getDisplayWidth();
        final float h = getDisplayHeight();
        // Each factor is 0.7 unless the view's shorter side exceeds the displayed size, when it
        // becomes 0.7 times the displayed size over that side, but at least 0.1. Shorter side 1000
        // and display width 200 give 0.14; width 100 gives 0.07, raised to 0.1.
        float sw = 0.7f, sh = 0.7f;
        if((viewWidth > viewHeight ? viewHeight : viewWidth) > w){
            sw = 0.7f / (viewWidth > viewHeight ? ((float) viewHeight / w) : ((float) viewWidth / w));
        }
        if((viewWidth > viewHeight ? viewHeight : viewWidth) > h){
            sh = 0.7f / (viewWidth > viewHeight ? ((float) viewHeight / h) : ((float) viewWidth / h));
        }
        sw = sw < 0.1f ? 0.1f : sw;
        sh = sh < 0.1f ? 0.1f : sh;
        float[] shrunk = new float[18];
        tempMatrix.reset();
        tempMatrix.postScale(sw, sh, pts[16], pts[17]);
        tempMatrix.mapPoints(shrunk, pts);
        return !(shrunk[0] > 0 && shrunk[0] < viewWidth && shrunk[1] > 0 && shrunk[1] < viewHeight
                || shrunk[2] > 0 && shrunk[2] < viewWidth && shrunk[3] > 0 && shrunk[3] < viewHeight
                || shrunk[4] > 0 && shrunk[4] < viewWidth && shrunk[5] > 0 && shrunk[5] < viewHeight
                || shrunk[6] > 0 && shrunk[6] < viewWidth && shrunk[7] > 0 && shrunk[7] < viewHeight
                || shrunk[8] > 0 && shrunk[8] < viewWidth && shrunk[9] > 0 && shrunk[9] < viewHeight
                || shrunk[10] > 0 && shrunk[10] < viewWidth && shrunk[11] > 0 && shrunk[11] < viewHeight
                || shrunk[12] > 0 && shrunk[12] < viewWidth && shrunk[13] > 0 && shrunk[13] < viewHeight
                || shrunk[14] > 0 && shrunk[14] < viewWidth && shrunk[15] > 0 && shrunk[15] < viewHeight);
    }

    public void recycleBitmap(Bitmap bitmap) {
        if(bitmap != null && !bitmap.isRecycled()){
            bitmap.recycle();
        }
    }

    /**
     * Stores the mapped centre, truncated to whole pixels, as the position that reapplyOffset
     * moves back to.
     */
    public void syncPositionFromPoints() {
        if (dstPoints == null) {
            return;
        }
        restoreX = (int) dstPoints[16];
        restoreY = (int) dstPoints[17];
    }

    /**
     * Draws the background, then the outline layout, then the text layout, each under its own
     * matrix, straight onto the given canvas. Empty text draws nothing.
     */
    @Override
    public void draw(Canvas canvas){

        if (text == null || text.length() == 0) {
            return;
        }
        canvas.setDrawFilter(drawFilter);
        canvas.save();

        // The layer's top-left corner is moved onto the content's mapped top-left corner each
        // frame, so the texture stays aligned with the background after scaling and rotation.
        if(renderMode == 1) {
            contentMatrix.mapPoints(canvasPoints, srcPoints);
            layerMatrix.mapPoints(anchorPoints, srcPoints);
            layerMatrix.postTranslate(canvasPoints[0] - anchorPoints[0], canvasPoints[1] - anchorPoints[1]);
            if (layerBitmap != null && !layerBitmap.isRecycled()) {
                bitmapPaint.setAlpha(getAlpha());
                canvas.drawBitmap(layerBitmap, layerMatrix, bitmapPaint);
            }
        }else if(renderMode != 2){
            canvas.concat(contentMatrix);
            if(backgroundColor != 1){
                bitmapPaint.setColor(backgroundColor);
            }else{
                bitmapPaint.setColor(renderMode);
            }
            bitmapPaint.setAlpha(getAlpha());
            canvas.drawRect(0, 0, width - padding * 2, height - padding * 2, bitmapPaint);
        }
        // Restoring here keeps the background transform from reaching the text, which then uses
        // textMatrix alone.
        canvas.restore();
        canvas.save();
        canvas.concat(textMatrix);
        // The outline is drawn first, under the text. When it is shown, any shadow is cast by the
        // outline and the text's own shadow is turned off below, so only one shadow appears.
        if (outlineColor != noColor) {
            if (shadowEnabled) {
                if (shadowUseAlpha) {
                    // Keeps shadowColor's RGB and puts alpha in the top byte: shadowColor
                    // 0xFF000000 with alpha 128 gives 0x80000000.
                    int color = (shadowColor & 0x00FFFFFF) | (alpha << 24);
                    textShadowPaint.setShadowLayer(shadowRadius, shadowDx, shadowDy, color);
                } else {
                    textShadowPaint.setShadowLayer(shadowRadius, shadowDx, shadowDy, shadowColor);
                }
            } else {
                // A radius of 0 removes the shadow layer from the paint.
                textShadowPaint.setShadowLayer(0f, shadowDx, shadowDy, shadowColor);
            }
            // Horizontal offset is offsetX + padding + alignOffset / 2 + spaceWidth / 4. With
            // normal alignment, sample width 20, padding 4 and offsetX 0 this is 4 + 10 + 5 = 19;
            // the text below uses the same shift so the outline lines up with it.
            canvas.translate(offsetX + padding + (alignOffset / 2) + spaceWidth / 4, offsetY + padding);
            textShadowPaint.setAlpha(alpha);
            textShadowLayout.draw(canvas);
        }
        canvas.restore();
        canvas.save();
        canvas.concat(textMatrix);
        // The shadow drawn by the text follows the same alpha rule as the outline's, but only when
        // no outline is drawn.
        if (shadowEnabled) {
            if (outlineColor != noColor){
                textPaint.setShadowLayer(0f, shadowDx, shadowDy, shadowColor);
            } else if (shadowUseAlpha) {
                int color = (shadowColor & 0x00FFFFFF) | (alpha << 24);
                textPaint.setShadowLayer(shadowRadius, shadowDx, shadowDy, color);
            } else {
                textPaint.setShadowLayer(shadowRadius, shadowDx, shadowDy, shadowColor);
            }
        } else {
            textPaint.setShadowLayer(0f, shadowDx, shadowDy, shadowColor);
        }
        canvas.translate(offsetX + padding + (alignOffset / 2) + spaceWidth / 4, offsetY + padding);
        textPaint.setAlpha(alpha);
        textLayout.draw(canvas);
        canvas.restore();
    }

    /**
     * Rebuilds the placement from scratch: the base matrix becomes a pure scale, the bounds points
     * are remapped, then rotation and translation are applied through the overridden methods so
     * that all four matrices follow.
     */
    public void setTransform(float scale, float rotate, float x, float y){
        currentScale = scale;
        matrix.setScale(scale, scale);
        matrix.mapPoints(dstPoints, srcPoints);
        layerMatrix = new Matrix(matrix);
        // setScale replaces the whole matrix, so the texture layer matrix is reset to identity;
        // the layer bitmap is rendered at the scaled size already.
        layerMatrix.setScale(1, 1);
        textMatrix.setScale(currentScale, currentScale);
        contentMatrix.setScale(currentScale, currentScale);
        // The background sits inside the frame, so it is shifted by the padding at the current
        // scale.
        contentMatrix.postTranslate(padding * currentScale, padding * currentScale);
        // The stored rotation is cleared first, so the angle passed in replaces the old one rather
        // than adding to it.
        rotation = 0F;
        rotate(rotate);
        translate(x, y);
    }

    /**
     * Same alignment returns early. Otherwise it recomputes the offset and rebuilds any layouts
     * that already exist, at the current width; the item size is not recomputed.
     */
    public void setAlignment(Layout.Alignment alignment) {
        if (this.alignment == alignment) {
            return;
        }
        this.alignment = alignment;

        if (this.alignment.equals(Layout.Alignment.ALIGN_NORMAL)) {
            alignOffset = spaceWidth;
        } else if (this.alignment.equals(Layout.Alignment.ALIGN_CENTER)) {
            alignOffset = 0;
        } else if (this.alignment.equals(Layout.Alignment.ALIGN_OPPOSITE)) {
            alignOffset = -spaceWidth;
        }

        // Before the first layout, only the field changes, and rebuildTextLayout picks it up
        // later.
        if (textLayout != null) {
            if (editable) {
                textLayout = createDynamicLayout(text, textPaint, (int) layoutWidth, alignment, 1f, 0f, true);
            } else {
                textLayout = new StaticLayout(text, textPaint, (int) layoutWidth, alignment, 1f, 0f, true);
            }
            if (textShadowLayout != null) {
                if (editable) {
                    textShadowLayout = createDynamicLayout(text, textShadowPaint, (int) layoutWidth, alignment, 1f, 0f, true);
                } else {
                    textShadowLayout = new StaticLayout(text, textShadowPaint, (int) layoutWidth, alignment, 1f, 0f, true);
                }
            }
        }
    }

    public int getRenderMode() {
        return renderMode;
    }

    /**
     * Any mode other than 1 also sets source mode 2; both values are stored.
     */
    public void setRenderMode(int renderMode) {
        if (renderMode != 1) {
            sourceMode = 2;
        }
        this.renderMode = renderMode;
        prefs.edit().putInt(sourceModeKey, sourceMode).putInt(renderModeKey, this.renderMode).apply();
    }

    /**
     * Selects a texture from the asset table and switches to mode 1, which keeps source mode 1.
     * The current tile is not recycled, so the new texture appears only after refresh.
     */
    public void setAssetSource(int assetRow, int assetCol){
        this.sourceMode = 1;
        this.assetRow = assetRow;
        this.assetCol = assetCol;
        prefs.edit().putInt(sourceModeKey, sourceMode).putInt(assetRowKey, this.assetRow).putInt(assetColKey, this.assetCol).apply();
        setRenderMode(1);
    }

    /**
     * Compares by object identity, so an index resolving to the current typeface does nothing.
     */
    public void setTypefaceIndex(int index){
        Typeface tf = typefaceForIndex(index);
        if(typeface == tf) {
            return;
        }
        setTypeface(tf);
    }

    /**
     * Stores the new typeface's index, rebuilds the layout and retiles the layer from the existing
     * tile.
     */
    public void setTypeface(Typeface typeface) {
        if(this.typeface == typeface) {
            return;
        }
        this.typeface = typeface;
        typefaceIndex = indexOfTypeface(typeface);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(typefaceKey, this.typefaceIndex);
        editor.apply();

        rebuildTextLayout();
        reloadBitmap(true);
    }

    /**
     * The tile and the layer are recycled and set to null.
     */
    @Override
    public void releaseBitmaps() {
        if(sourceBitmap != null && !sourceBitmap.isRecycled()) {
            sourceBitmap.recycle();
            sourceBitmap = null;
        }
        if(layerBitmap != null && !layerBitmap.isRecycled()) {
            layerBitmap.recycle();
            layerBitmap = null;
        }
        // The frame is recycled but stays non-null, so rebuildBorderBitmap creates a new one
        // without shifting contentMatrix by the padding again.
        if (borderBitmap != null) {
            borderBitmap.recycle();
        }
    }

    public float multiply(float number1, float number2){
        return number1 * number2;
    }

    /**
     * Scales tiles by the longer side over 1280 dp: a 1920 px side at density 2 gives 1920 / 2560
     * = 0.75.
     */
    public void updateBaseScale(int w, int h){
        if(w > h){
            baseScale = w / (1280 * context.getResources().getDisplayMetrics().density);
        }else{
            baseScale = h / (1280 * context.getResources().getDisplayMetrics().density);
        }
    }

    /**
     * Decodes the tile again, then rebuilds the layer at display size.
     */
    public void refresh() {
        reloadBitmap(false);
    }

    /**
     * Rebuilds the paints and layouts without rendering the texture.
     */
    public void relayout() {
        rebuildTextLayout();
    }

    /**
     * Renders the layer at the full item size; throws OutOfMemoryError if it cannot be allocated.
     */
    public void renderFullSize() {
        renderBitmap(true);
    }

    /**
     * Only sets the flag that isSuspended reports.
     */
    public void suspend() {
        this.suspended = true;
    }

    public void resume() {
        this.suspended = false;
    }

    /**
     * Moves the item so its mapped centre returns to the position stored by
     * syncPositionFromPoints.
     */
    @Override
    public void reapplyOffset() {
        if (dstPoints == null) {
            return;
        }
        float dx = restoreX - dstPoints[16], dy = restoreY - dstPoints[17];
        translate(dx, dy);
    }

    /**
     * After the base rotation, the three drawing matrices rotate by the same angle about the
     * current mapped centre; dstPoints is not remapped here.
     */
    @Override
    public void rotate(float rotate) {
        super.rotate(rotate);
        contentMatrix.postRotate(rotate, dstPoints[16], dstPoints[17]);
        textMatrix.postRotate(rotate, dstPoints[16], dstPoints[17]);
        layerMatrix.postRotate(rotate, dstPoints[16], dstPoints[17]);
    }

    @Override
    public TextSticker copy(Context context) {
        // The constructor loads the stored style again, and the assignments below overwrite most
        // of it. Fields not assigned here, such as spaceWidth, layoutWidth, the outline paint and
        // layout, and the bitmaps, keep constructor values until rebuildTextLayout and a render
        // run on the copy.
        TextSticker cp = new TextSticker(context, this.text.toString(), this.editable);
        // The copy starts with identity matrices and gets its placement from the copied position
        // fields. Paints are the same objects as in this sticker; so is a fixed text's layout,
        // while an editable copy lays out its own text.
        cp.matrix = new Matrix();
        cp.contentMatrix = new Matrix(cp.matrix);
        cp.textMatrix = new Matrix(cp.matrix);
        cp.layerMatrix = new Matrix(cp.matrix);
        cp.editable = this.editable;
        cp.category = category;
        cp.positionX = positionX;
        cp.positionY = positionY;
        cp.rotation = rotation;
        // The displayed size and centre are recorded in the copy's saved fields.
        cp.savedHeight = getDisplayHeight();
        cp.savedWidth = getDisplayWidth();
        cp.currentScale = currentScale;
        cp.savedLocation = getCenter();
        cp.width = width;
        cp.height = height;
        cp.viewWidth = viewWidth;
        cp.viewHeight = viewHeight;
        cp.textPaint = textPaint;
        cp.bitmapPaint = bitmapPaint;
        cp.renderMode = renderMode;
        cp.assetRow = assetRow;
        cp.assetCol = assetCol;
        cp.textLayout = editable ? createDynamicLayout(cp.text, textPaint, Math.round(layoutWidth), alignment, 1f, 0f, true) : textLayout;
        cp.context = this.context;
        cp.baseScale = baseScale;
        cp.offsetY = offsetY;
        cp.offsetX = offsetX;
        cp.fontSize = fontSize;
        cp.scaledDensity = scaledDensity;
        cp.alignment = alignment;
        cp.textColor = textColor;
        cp.outlineColor = outlineColor;
        cp.typeface = typeface;
        cp.strokeWidth = strokeWidth;
        cp.alignOffset = alignOffset;
        cp.sourcePath = sourcePath;
        cp.decodeMode = decodeMode;
        cp.sourceMode = sourceMode;
        cp.backgroundColor = backgroundColor;
        cp.fillMode = fillMode;
        cp.wrapWidth = wrapWidth;
        cp.shadowColor = this.shadowColor;
        cp.shadowDx = this.shadowDx;
        cp.shadowDy = this.shadowDy;
        cp.alpha = this.alpha;
        cp.shadowRadius = this.shadowRadius;
        cp.shadowEnabled = this.shadowEnabled;

        return cp;
    }

    public int[] getAssetPosition() {
        return new int[]{assetRow, assetCol};
    }

    public int getTypefaceIndex() {
        return typefaceIndex;
    }

    public float getBaseScale() {
        return baseScale;
    }

    public Layout.Alignment getAlignment() {
        return alignment;
    }

    public float getStrokeWidth() {
        return strokeWidth;
    }

    public void setBaseScale(float baseScale) {
        this.baseScale = baseScale;
    }

    public String getText() {
        return text.toString();
    }

    public int getTextColor() {
        return textColor;
    }

    public int getShadowColor() {
        return shadowColor;
    }

    public float getShadowRadius() {
        return shadowRadius;
    }

    public float getShadowDx() {
        return shadowDx;
    }

    public int getOutlineColor() {
        return outlineColor;
    }

    public boolean isShadowEnabled() {
        return shadowEnabled;
    }

    public boolean isClipped() {
        return clipped;
    }

    public int getAlpha() {
        return alpha;
    }

    /**
     * Moves the item by the negated difference from `from` to `to`. If the result is out of view,
     * each centre coordinate that lies outside the view is pulled back.
     */
    public void dragBy(PointF from, PointF to) {
        translate(-(to.x - from.x),-(to.y - from.y));
        matrix.mapPoints(dstPoints, srcPoints);
        if(isOutOfView(dstPoints)){
            float dx = 0, dy = 0;
            // Example: view width 1080, displayed width 280 and centre x of -50 give dx = 400 + 50
            // = 450, putting the centre at x 400.
            if (dstPoints[16] < 0 || dstPoints[16] > viewWidth) {
                dx = (viewWidth - getDisplayWidth()) / 2 - dstPoints[16];
            }
            // The vertical target is a quarter, not a half, of the spare height.
            if (dstPoints[17] < 0 || dstPoints[17] > viewHeight) {
                dy = (viewHeight - getDisplayHeight()) / 4 - dstPoints[17];
            }
            translate(dx, dy);
        }
    }

    public void refreshFullSize() {
        renderBitmap(true);
    }

    /**
     * The stroke width is not stored in preferences. Zero turns the outline off once a layout
     * exists; a non-zero width brings back the stored outline colour, or white when the stored
     * value is the sentinel.
     */
    public void setStrokeWidth(float strokeWidth) {
        this.strokeWidth = strokeWidth;
        if(this.strokeWidth == 0){
            if(textLayout != null) {
                this.outlineColor = noColor;
            }
        }else {
            // The existing layout keeps a reference to this paint, so changing it in place changes
            // the next draw.
            if (textShadowPaint != null) {
                this.outlineColor = prefs.getInt(outlineColorKey, Color.WHITE);
                if (this.outlineColor == noColor) {
                    this.outlineColor = Color.WHITE;
                }
                textShadowPaint.setStrokeWidth(strokeWidth * 2 * density);
                textShadowPaint.setColor(this.outlineColor);
            } else {
                // No outline paint exists yet, so the layout is built from scratch at the current
                // layout width.
                rebuildShadowLayout();
            }
        }
    }

    /**
     * Scales about the mapped centre when the result stays within bounds and returns whether it
     * did; positionX and positionY are then shifted by half the change in displayed size.
     */
    @Override
    public boolean scale(float scaleFactor) {
        int oldWidth = (int) (getDisplayWidth() + padding);
        int oldHeight = (int) (getDisplayHeight() + padding);
        Matrix temp = new Matrix(matrix);
        temp.postScale(scaleFactor, scaleFactor, dstPoints[16], dstPoints[17]);
        float[] ptsArray = srcPoints.clone();
        temp.mapPoints(ptsArray, srcPoints);
        // Measures the trial shape's left and top edges and keeps the longer one.
        float dl = Math.max(
                distance(ptsArray[0], ptsArray[1], ptsArray[12], ptsArray[13]),
                distance(ptsArray[0], ptsArray[1], ptsArray[4], ptsArray[5]));
        boolean scaled = false;
        // Growth is accepted while that edge is positive and within 0.9 of the view's longer side;
        // shrinking is always accepted. With a 1080 by 1920 view the limit is 1728, so a 1000 px
        // edge may grow by 1.5 to 1500 but not by 2 to 2000.
        if ((dl <= ((viewHeight < viewWidth ? viewWidth : viewHeight) * 0.9f) && dl > 0) || scaleFactor < 1) {
            currentScale *= scaleFactor;
            matrix.postScale(scaleFactor, scaleFactor, dstPoints[16], dstPoints[17]);
            textMatrix.postScale(scaleFactor, scaleFactor, dstPoints[16], dstPoints[17]);
            contentMatrix.postScale(scaleFactor, scaleFactor, dstPoints[16], dstPoints[17]);
            reloadBitmap(true);
            scaled = true;
        }
        // Growing from 200 to 300 px displayed width moves positionX by -50; the padding cancels,
        // and a rejected scale adds 0.
        positionX += (oldWidth - (getDisplayWidth() + padding)) / 2.0F;
        positionY += (oldHeight - (getDisplayHeight() + padding)) / 2.0F;
        return scaled;
    }

    /**
     * On API 19 only, when textSize times multiplier times the current scale rounds up to at least
     * 15, the width is floor(textSize / multiplier); otherwise it is the product. textSize 20,
     * multiplier 1 and scale 1 give 20 either way.
     */
    public void computeStrokeWidth(float textSize, float multiplier){
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT && Math.ceil(textSize * multiplier * currentScale) >= 15) {
            strokeWidth = (float) Math.floor(textSize / multiplier);
        } else {
            strokeWidth = textSize * multiplier;
        }
    }

    /**
     * All four matrices receive the same translation, so the frame, background, texture and text
     * stay together.
     */
    @Override
    public void translate(float dx, float dy) {
        super.translate(dx, dy);
        textMatrix.postTranslate(dx, dy);
        contentMatrix.postTranslate(dx, dy);
        layerMatrix.postTranslate(dx, dy);
    }

    /**
     * Editable text is replaced in place; this fires the watcher, which resizes, refreshes and
     * re-centres, and the dynamic layouts reflow on their own. Fixed text instead drops the
     * bitmaps and rebuilds the layout and the texture.
     */
    public void setText(String text) {
        if (editable) {
            ((Editable)this.text).replace(0, this.text.length(), text);
        } else {
            this.text = text;
            releaseBitmaps();
            relayout();
            refresh();
        }
    }

    /**
     * Stores the colour and rebuilds the layout so that the new paint takes effect.
     */
    public void setTextColor(int textColor) {
        if(this.textColor == textColor) {
            return;
        }
        this.textColor = textColor;
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(textColorKey, this.textColor);
        editor.apply();
        rebuildTextLayout();
    }

    /**
     * Has an effect only once a layout exists; the flag is stored.
     */
    public void disableShadow() {
        if(textLayout != null) {
            shadowEnabled = false;
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean(shadowEnabledKey, shadowEnabled);
            editor.apply();
        }
    }

    /**
     * Setting a colour turns the shadow on and stores that, even when the colour is unchanged.
     */
    public void setShadowColor(int color) {
        if (!shadowEnabled) {
            shadowEnabled = true;
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean(shadowEnabledKey, shadowEnabled);
            editor.apply();
        }
        if(this.shadowColor == color) {
            return;
        }
        this.shadowColor = color;
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(shadowColorKey, color);
        editor.apply();
    }

    /**
     * Has an effect only once a layout exists; the stored sentinel means later instances start
     * with no outline.
     */
    public void clearOutline() {
        if(textLayout != null) {
            outlineColor = noColor;
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt(outlineColorKey, this.outlineColor);
            editor.apply();
        }
    }

    /**
     * Turns the shadow on; the radius itself is not stored.
     */
    public void setShadowRadius(float shadowRadius) {
        if (!shadowEnabled) {
            shadowEnabled = true;
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean(shadowEnabledKey, shadowEnabled);
            editor.apply();
        }
        this.shadowRadius = shadowRadius;
    }

    /**
     * Turns the shadow on; the offsets are not stored.
     */
    public void setShadowOffset(float dx, float dy) {
        if (!shadowEnabled) {
            shadowEnabled = true;
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean(shadowEnabledKey, shadowEnabled);
            editor.apply();
        }
        this.shadowDx = dx;
        this.shadowDy = dy;
    }

    /**
     * Stores the colour and rebuilds the outline paint and layout.
     */
    public void setOutlineColor(int color) {
        if(this.outlineColor == color) {
            return;
        }
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(outlineColorKey, color);
        editor.apply();
        this.outlineColor = color;
        rebuildShadowLayout();
    }

    /**
     * Values outside 0 to 255 are ignored.
     */
    public void setAlpha(int alpha) {
        if(alpha >= 0 && alpha <= 255) {
            this.alpha = alpha;
        }
    }

    public boolean isSuspended() {
        return suspended;
    }

    /**
     * Changes only the field; nothing is stored.
     */
    public void setShadowEnabled(boolean shadowEnabled) {
        this.shadowEnabled = shadowEnabled;
    }

    public void setClipped(boolean clipped) {
        this.clipped = clipped;
    }

    /**
     * Draws the background the same way as draw, then renders the outline and text into a working
     * bitmap of the item's size, scaled by bitmapScale, and draws that under textMatrix. It then
     * draws the selection frame and updates the out-of-view state. A new working bitmap is
     * allocated and recycled on each call.
     */
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public void drawText(Canvas canvas) {
        if (text == null || text.length() == 0) {
            return;
        }
        // The canvas limit is read once, on the first call; it takes effect at the next
        // resizeToText.
        if(maxBitmapWidth < 0 && DeviceSupport.hasIceCreamSandwich()){
            maxBitmapWidth = canvas.getMaximumBitmapWidth();
        }
        canvas.setDrawFilter(drawFilter);
        canvas.save();

        if(renderMode == 1) {
            contentMatrix.mapPoints(canvasPoints, srcPoints);
            layerMatrix.mapPoints(anchorPoints, srcPoints);
            layerMatrix.postTranslate(canvasPoints[0] - anchorPoints[0], canvasPoints[1] - anchorPoints[1]);
            if (layerBitmap != null && !layerBitmap.isRecycled()) {
                bitmapPaint.setAlpha(getAlpha());
                canvas.drawBitmap(layerBitmap, layerMatrix, bitmapPaint);
            }
        }else if(renderMode != 2){
            canvas.concat(contentMatrix);
            if(backgroundColor != 1){
                bitmapPaint.setColor(backgroundColor);
            }else{
                bitmapPaint.setColor(renderMode);
            }
            bitmapPaint.setAlpha(getAlpha());
            canvas.drawRect(0, 0, width - padding * 2, height - padding * 2, bitmapPaint);
        }
        canvas.restore();
        canvas.save();
        canvas.concat(textMatrix);

        Bitmap workingBitmap = null;
        try {
            // One retry after requesting GC; a second OutOfMemoryError propagates, and a null
            // result is thrown as one.
            workingBitmap = BitmapManager.getInstance().createBitmap(width, height, Bitmap.Config.ARGB_8888);
        } catch (OutOfMemoryError e) {
            System.gc();
            System.gc();
            workingBitmap = BitmapManager.getInstance().createBitmap(width, height, Bitmap.Config.ARGB_8888);
        }
        if(workingBitmap == null) {
            throw new OutOfMemoryError("oom");
        }
        Canvas workingBitmapCanvas = new Canvas(workingBitmap);
        Matrix bitmapScaleMatrix = new Matrix();
        // When the item was capped, the layout is drawn smaller so that it fits: a 5000 px layout
        // with bitmapScale 0.8172 fills the 4086 px bitmap.
        bitmapScaleMatrix.postScale(bitmapScale, bitmapScale);
        workingBitmapCanvas.concat(bitmapScaleMatrix);
        workingBitmapCanvas.setDrawFilter(drawFilter);
        if (outlineColor != noColor) {
            // The outline layout is built on demand, for example for a copy that never ran
            // rebuildTextLayout.
            if(textShadowLayout == null){
                rebuildShadowLayout();
            }
            textShadowPaint.setAlpha(alpha);
            workingBitmapCanvas.save();
            if (shadowEnabled) {
                if (shadowUseAlpha) {
                    int color = (shadowColor & 0x00FFFFFF) | (alpha << 24);
                    textShadowPaint.setShadowLayer(shadowRadius, shadowDx, shadowDy, color);
                } else {
                    textShadowPaint.setShadowLayer(shadowRadius, shadowDx, shadowDy, shadowColor);
                }
            } else {
                textShadowPaint.setShadowLayer(0f, shadowDx, shadowDy, shadowColor);
            }
            workingBitmapCanvas.translate(offsetX + padding + (alignOffset / 2) + spaceWidth / 4, offsetY + padding);
            textShadowLayout.draw(workingBitmapCanvas);
            workingBitmapCanvas.restore();
        }
        // The text follows the same shadow rules as draw: no shadow of its own when an outline
        // carries it.
        textPaint.setAlpha(alpha);
        workingBitmapCanvas.save();
        if (shadowEnabled) {
            if (outlineColor != noColor) {
                textPaint.setShadowLayer(0f, shadowDx, shadowDy, shadowColor);
            } else if (shadowUseAlpha) {
                int color = (shadowColor & 0x00FFFFFF) | (alpha << 24);
                textPaint.setShadowLayer(shadowRadius, shadowDx, shadowDy, color);
            } else {
                textPaint.setShadowLayer(shadowRadius, shadowDx, shadowDy, shadowColor);
            }
        } else {
            textPaint.setShadowLayer(0f, shadowDx, shadowDy, shadowColor);
        }
        workingBitmapCanvas.translate(offsetX + padding + (alignOffset / 2) + spaceWidth / 4, offsetY + padding);
        textLayout.draw(workingBitmapCanvas);
        workingBitmapCanvas.restore();
        // Bitmaps over 100 MiB are not drawn. 5000 by 5000 at 4 bytes is 100,000,000 bytes and is
        // drawn; 5200 by 5200 is 108,160,000 and is skipped.
        if(!workingBitmap.isRecycled() && !isTooLarge(workingBitmap)){
            try {
                canvas.drawBitmap(workingBitmap, 0, 0, null);
            } catch (OutOfMemoryError | RuntimeException e) {
                e.printStackTrace();
            }
        }
        canvas.translate(-10, 0);
        canvas.restore();
        // The frame is drawn with the base matrix, not contentMatrix, so it covers the whole item
        // including the padding.
        if(selected && AppConfig.editMode != 8 && borderBitmap != null && !borderBitmap.isRecycled()){
            canvas.drawBitmap(borderBitmap, matrix, null);
        }
        workingBitmap.recycle();
        matrix.mapPoints(dstPoints, srcPoints);
        // The first out-of-view frame, with a listener present, sets outOfView and stores the
        // centre; outOfViewNotified blocks repeats until the item is back in view, which clears
        // both flags.
        if(isOutOfView(dstPoints)){
            if(!outOfViewNotified && listener != null) {
                outOfView = true;
                syncPositionFromPoints();
                outOfViewNotified = true;
            }
        } else {
            outOfViewNotified = false;
            outOfView = false;
        }
    }

    /**
     * Threshold in bytes: 100 * 1024 * 1024 = 104,857,600.
     */
    private static boolean isTooLarge(Bitmap bitmap) {
        return bitmap.getByteCount() > 100 * 1024 * 1024;
    }

    /**
     * Attached as a span on the editable text; only afterTextChanged does any work.
     */
    private class TextChangeListener implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        /**
         * Runs after each edit. The dynamic layouts have already reflowed, so the item is resized,
         * its texture refreshed and its position corrected.
         */
        @Override
        public void afterTextChanged(Editable s) {
            // Centre and height are captured before resizing so that the move below can compare
            // them with the new values.
            float[] oldCenter = getCenter();
            float oldHeight = getDisplayHeight();
            // Resizing replaces the bounds points and the frame; refresh then decodes and tiles
            // the texture again at the new size.
            resizeToText();
            TextSticker.this.refresh();
            // dragBy negates the difference, so the item moves horizontally by oldCenter[0] minus the
            // new center, and vertically by old minus new displayed height.
            dragBy(new PointF(oldCenter[0], oldHeight), new PointF(dstPoints[16], getDisplayHeight()));
        }
    }
}
