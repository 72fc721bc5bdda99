/*
 * Renders the collage into one image file on a worker thread and reports how the save went.
 * startSave waits one second and then calls saveCollageImage. saveCollageImage finds a writable
 * directory, creates the file and allocates an output bitmap whose width is maxSize and whose
 * height follows the container's aspect ratio. drawItems then paints the background, the grid,
 * every item layer, the doodles and possibly a watermark onto that bitmap before it is compressed.
 * The canvas size, bitmapScale, tile bitmap and tile counts are fields that drawItems and the
 * background loaders share, so drawItems must set them before any loader runs. An OutOfMemoryError
 * from any step makes startSave step maxSize down and send message 1 to the handler.
 */
package unnamed;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.drawable.NinePatchDrawable;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.ViewGroup;

import com.lanlavo.collage.activities.CollageActivity;
import com.lanlavo.collage.view.PhotoView;

import java.io.File;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import photoeditorfree.photoeditorpro.photoeditor.R;

/**
 * Extends BaseRenderTask. The activity, imageItems, listener, photoView, doodleHolder, maxSize,
 * messageHandler and savedPath fields used here are inherited and filled by this class's
 * constructor and save thread.
 */
public class CollageRenderTask extends BaseRenderTask
{
    /**
     * Supplies three things: the container whose layout width and height fix the output aspect
     * ratio, the root layout that is drawn as the photo grid, and the background view whose blur
     * bitmap backs type 2.
     */
    private BaseCollagePresenter collageHolder;
    /**
     * Rows and columns of tiles needed to cover canvasHeight and canvasWidth, rounded up.
     * loadTileBitmap and loadTileResource set them, and the tiling loops read them.
     */
    private int tileRows;
    private int tileColumns;
    /**
     * A single working bitmap shared by every background path. Each path loads it, draws it and
     * then hands it to recycleBitmap. decodeWithOptions and decodeResourceFallback also receive
     * its current value.
     */
    private Bitmap tileBitmap;
    /**
     * The value -1 means no shape was chosen. Case 1 of drawBackground reacts to it by loading the
     * default tile and setting it to 1.
     */
    private int shapeIndex = -1;
    /**
     * A colour int read from the config. The value -20 makes background type 1 tile a pattern
     * instead of filling with the colour.
     */
    private int backgroundColor;
    /**
     * Row and column into AssetTable.textures. loadTileResource replaces a row outside 2 to length
     * - 1 with row 2, column 0.
     */
    private int patternRow;
    private int patternColumn;
    /**
     * Output size in pixels. drawItems sets it before drawBackground runs, and the tile counts,
     * the fit scale and the doodle scale are all derived from it.
     */
    private int canvasWidth;
    private int canvasHeight;
    /**
     * Factor applied to every tile bitmap after decoding. drawItems computes it from the output
     * scale and the screen metrics.
     */
    private float bitmapScale;
    /**
     * Width that, multiplied by the screen density, divides the scaled screen width in
     * bitmapScale.
     */
    private final int referenceWidth = 1280;

    /**
     * Only stores the collaborators. Nothing is decoded or drawn until startSave runs.
     */
    public CollageRenderTask(Activity activity, ImageItem[] imageItems, CollageListener listener, PhotoView photoView, BaseCollagePresenter collageHolder, DoodleHolder doodleHolder)
    {
        this.activity = activity;
        this.imageItems = imageItems;
        this.listener = listener;
        this.photoView = photoView;
        this.collageHolder = collageHolder;
        this.doodleHolder = doodleHolder;
    }

    /**
     * Decodes the chosen image, scales it by bitmapScale and counts the tiles needed to cover the
     * canvas. For example, a 1440 px wide canvas with 500 px tiles leaves a remainder, giving 1 +
     * 2 = 3 columns, while 480 px tiles divide it exactly into 3.
     */
    private void loadTileBitmap(String path)
    {
        // A null path returns early and leaves tileBitmap, tileRows and tileColumns as they were.
        if (path == null)
            return;
        this.tileBitmap = BitmapManager.getInstance().decodeWithOptions(this.activity, path, new BitmapFactory.Options(), this.tileBitmap);
        // A failed decode is raised as out of memory, so startSave steps the output size down
        // instead of saving without a background.
        if (this.tileBitmap == null)
            throw new OutOfMemoryError("oom");
        this.tileBitmap = BitmapManager.getInstance().scaleBitmap(this.tileBitmap, this.bitmapScale);
        // Integer division rounds down, so any remainder adds one more column to reach the right
        // edge. The canvas clips the part of the last tile that hangs over.
        if (this.canvasWidth % this.tileBitmap.getWidth() != 0)
            this.tileColumns = 1 + this.canvasWidth / this.tileBitmap.getWidth();
        else
            this.tileColumns = this.canvasWidth / this.tileBitmap.getWidth();
        if (this.canvasHeight % this.tileBitmap.getHeight() != 0)
            this.tileRows = 1 + this.canvasHeight / this.tileBitmap.getHeight();
        else
            this.tileRows = this.canvasHeight / this.tileBitmap.getHeight();
    }

    /**
     * Decodes the image, asking for the canvas dimensions as the size. It reads from app assets
     * when AssetUtils recognises the path and from the file system otherwise. No tile counts are
     * computed, because drawTiledOrFit scales this bitmap to cover the canvas.
     */
    private void loadFullBitmap(String path)
    {
        if (path == null)
            return;
        if (AssetUtils.isAsset(path))
            this.tileBitmap = AssetUtils.decodeAsset(this.activity, AssetUtils.toAssetPath(path), this.canvasWidth, this.canvasHeight);
        else
            this.tileBitmap = ImageDecoder.decodeFile(path, this.canvasWidth, this.canvasHeight, Bitmap.Config.ARGB_8888);
        // A null decode is turned into an OutOfMemoryError, the same as every other failed
        // allocation in this class.
        if (this.tileBitmap == null)
            throw new OutOfMemoryError("oom");
    }

    // Returns {code, detail}: "0" saved (detail is the file), "1" file could not be created,
    // "2" no usable directory, "3" no space left, "-1" any other error.
    private String[] saveCollageImage(int outputWidth, int format, boolean useAltDir)
    {
        // outputPath stays null until an output file exists.
        String outputPath = null;
        // Declared outside the try so that the catch blocks can recycle the bitmap and finally can
        // close the stream.
        Bitmap bitmap = null;
        OutputStream out = null;
        try
        {
            // Read once, so that the first file name and the fallback file name carry the same
            // millisecond timestamp.
            Calendar now = Calendar.getInstance();
            String dir = SaveDirectory.getDefaultDir(this.activity);
            // saveToDefaultDir passes false, so on the startSave path the default directory is the
            // one used.
            if (useAltDir)
                dir = SaveDirectory.getAltDir(this.activity);
            // Keeps the first-chosen directory. Both code 1 returns report this directory even
            // after the fallback was tried.
            File chosenDir = new File(dir);
            // The fallback is tried only when the chosen directory is neither writable nor
            // creatable. A usable fallback is passed to SaveDirectory.setDirectory, and an
            // unusable one ends the save with code 2.
            if ((!StorageUtils.isWritable(dir)) && (!StorageUtils.canCreate(dir)))
            {
                dir = DirectoryUtil.getFallbackDir();
                if (!StorageUtils.isWritable(dir))
                {
                    if (!StorageUtils.canCreate(dir))
                    {
                        recycleBitmap(null);
                        return new String[] {"2", dir};
                    }
                    SaveDirectory.setDirectory(this.activity, dir);
                }
                else
                {
                    SaveDirectory.setDirectory(this.activity, dir);
                }
            }
            // Progress rises through fixed steps: 20 here, 25 before creating the file, 30 after
            // opening it, 32 to 40 around drawing, then 80, 85 and 90 around writing.
            reportProgress(20);
            String extension;
            Bitmap.CompressFormat compressFormat;
            // Format 1 gives PNG. Every other value, including 2, gives JPEG.
            if (format == 1)
            {
                extension = ".png";
                compressFormat = Bitmap.CompressFormat.PNG;
            }
            else
            {
                extension = ".jpg";
                compressFormat = Bitmap.CompressFormat.JPEG;
            }
            reportProgress(25);
            // The file name is a fixed prefix, the timestamp taken above and the format's
            // extension.
            String createdPath = StorageUtils.createFile(dir + File.separator + "PhotoEditorPro_" + now.getTimeInMillis() + extension);
            // If the file can't be created in the chosen directory, one more attempt is made in
            // the fallback directory under the same name. Success there makes the fallback the
            // save directory, and failure returns code 1.
            if (createdPath == null)
            {
                String fallbackDir = DirectoryUtil.getFallbackDir();
                createdPath = StorageUtils.createFile(fallbackDir + File.separator + "PhotoEditorPro_" + now.getTimeInMillis() + extension);
                if (createdPath == null)
                {
                    recycleBitmap(null);
                    return new String[] {"1", chosenDir.getAbsolutePath()};
                }
                SaveDirectory.setDirectory(this.activity, fallbackDir);
            }
            // from here on an OutOfMemoryError deletes the created file
            outputPath = createdPath;
            // If the stream can't be opened, the empty file just created is deleted before code 1
            // is returned.
            out = StorageUtils.openOutputStream(outputPath);
            if (out == null)
            {
                deleteFile(outputPath);
                return new String[] {"1", chosenDir.getAbsolutePath()};
            }
            reportProgress(30);
            // The output height keeps the container's aspect ratio. For example, a 720x960
            // container saved at width 1440 gives outputScale = 2.0 and a height of 1920.
            // outputScale also scales every layer from view to output pixels.
            ViewGroup.LayoutParams containerParams = this.collageHolder.container.getLayoutParams();
            float outputScale = (float)outputWidth / containerParams.width;
            int outputHeight = (int)(containerParams.height * outputScale);
            // A null bitmap closes the stream and deletes the file before the error is raised. The
            // OutOfMemoryError catch then calls deleteFile a second time on the same path.
            bitmap = BitmapManager.getInstance().createBitmap(outputWidth, outputHeight, AppConfig.bitmapConfig);
            if (bitmap == null)
            {
                out.close();
                deleteFile(outputPath);
                throw new OutOfMemoryError("OOM");
            }
            reportProgress(32);
            // drawItems must finish before compress, because it paints every layer into bitmap and
            // also sets the canvas size fields.
            drawItems(outputScale, outputWidth, outputHeight, bitmap);
            reportProgress(40);
            // Quality 100 is the highest JPEG quality. PNG is lossless and ignores this value.
            bitmap.compress(compressFormat, 100, out);
            reportProgress(80);
            out.flush();
            out.close();
            reportProgress(85);
            if (!bitmap.isRecycled())
                bitmap.recycle();
            reportProgress(90);
            // Only format 2 is passed to scanFile after the write. Format 1 and other values skip
            // it.
            if (format == 2)
                scanFile(outputPath);
            return new String[] {"0", outputPath};
        }
        catch (OutOfMemoryError e)
        {
            // The error is thrown again as a new OutOfMemoryError, so startSave's handler steps
            // down maxSize. deleteFile is called even while outputPath is still null.
            deleteFile(outputPath);
            throw new OutOfMemoryError("oom");
        }
        catch (Exception e)
        {
            // Any other exception recycles the bitmap and sends 44053 to the listener.
            // Concatenating with "" turns a null message into "null", so contains can't throw. A
            // "No space" message returns code 3; anything else is reported and returns code -1.
            if ((bitmap != null) && (!bitmap.isRecycled()))
                bitmap.recycle();
            this.listener.sendEmptyMessage(44053);
            if ((e.getMessage() + "").contains("No space"))
            {
                return new String[] {"3", ""};
            }
            ErrorReporter.report(this.activity, this.messageHandler, e, "FreeP/4");
            return new String[] {"-1", ""};
        }
        finally
        {
            // A failed draw or write leaves the stream open; closing it again does nothing.
            if (out != null)
                try { out.close(); } catch (Exception e) { }
        }
    }

    /**
     * Paints the layers onto the output bitmap in this order: background, the grid as laid out on
     * screen, the photoView items from the last index to the first, doodles, and finally the
     * watermark if needed. Each item is drawn from its copy(activity) result. That copy's offsets,
     * sizes and borders are scaled to output pixels, and it is released after drawing.
     */
    private void drawItems(float outputScale, int width, int height, Bitmap bitmap)
    {
        Canvas canvas = new Canvas(bitmap);
        // These flags add anti-aliasing, bitmap filtering and dithering to every draw on this canvas.
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG));
        AppConfig config = AppConfig.getInstance();
        // These must be set before drawBackground, since the tile counts, the fit scale and
        // drawDoodles all read them.
        this.canvasWidth = width;
        this.canvasHeight = height;
        DisplayMetrics metrics = this.activity.getResources().getDisplayMetrics();
        // bitmapScale is the output-scaled screen width divided by density times 1280. For
        // example, outputScale = 2, a 1080 px wide screen and density 3 give 2160 / 3840 = 0.5625.
        int scaledScreenWidth = (int)(outputScale * metrics.widthPixels);
        this.bitmapScale = scaledScreenWidth / (metrics.density * referenceWidth);
        // The background settings are read once from the config and stored in fields for
        // drawBackground and loadTileResource.
        this.shapeIndex = config.getShapeIndex();
        this.backgroundColor = config.getColorIndex();
        this.patternRow = config.getPatternRow();
        this.patternColumn = config.getPatternColumn();
        // The background goes first, so the grid, items and doodles are painted over it.
        drawBackground(canvas);
        // The grid photos, as the cells show them on screen.
        canvas.save();
        // The root layout is drawn at its view size under a scaled canvas, so it fills the output
        // width and height.
        canvas.scale(outputScale, outputScale);
        this.collageHolder.rootLayout.draw(canvas);
        canvas.restore();
        reportProgress(35);
        List<CollageItem> items = this.photoView.getItems();
        // A single frame drawable is fetched once and set on every PicItem copy.
        NinePatchDrawable frameDrawable = (NinePatchDrawable)this.activity.getResources().getDrawable(R.drawable.px);
        // Counts the stickers drawn in each group name. A group seen for the first time starts at
        // 1.
        HashMap<String, Integer> stickerCounts = new HashMap<String, Integer>();
        boolean hasSticker = false;
        for (int i = items.size() - 1; i >= 0; i--)
        {
            CollageItem item = items.get(i).copy(this.activity);
            if (item instanceof StickerItem)
            {
                StickerItem sticker = (StickerItem)item;
                if (stickerCounts.containsKey(sticker.groupName))
                {
                    int count = stickerCounts.get(sticker.groupName);
                    stickerCounts.put(sticker.groupName, count + 1);
                }
                else
                {
                    stickerCounts.put(sticker.groupName, 1);
                }
                // Sticker offsets are scaled to output pixels, and the view size is set to the
                // output size before refresh and draw.
                sticker.offsetX *= outputScale;
                sticker.offsetY *= outputScale;
                sticker.viewWidth = width;
                sticker.viewHeight = height;
                sticker.refresh();
                sticker.draw(canvas);
                hasSticker = true;
            }
            else if (item instanceof PicItem)
            {
                PicItem picItem = (PicItem)item;
                // The photo is decoded to its bounds minus four border widths (times the item
                // scale), in output pixels. For example, bounds 400, scale 1, border 5 and outputScale = 2
                // give (400 - 20) * 2 = 760.
                Bitmap decoded = BitmapManager.getInstance().decodeScaled(picItem.path,
                        (int)((picItem.boundsWidth - picItem.currentScale * 4.0D * picItem.borderWidth) * outputScale),
                        (int)((picItem.boundsHeight - picItem.currentScale * 4.0D * picItem.borderWidth) * outputScale));
                // When a decode or filter step yields nothing, the save fails as out of memory, so
                // startSave retries smaller and no incomplete picture is reported as saved.
                if (decoded == null)
                    throw new OutOfMemoryError("oom");
                if (FeatureFlags.getInstance().isEnabled())
                {
                    // allocate and free a double-width bitmap before filtering
                    Bitmap probe = Bitmap.createBitmap(decoded.getWidth() * 2, decoded.getHeight(), Bitmap.Config.ARGB_8888);
                    if (probe != null)
                        probe.recycle();
                }
                // The decoded width is kept so that a narrower result from the filter can be
                // scaled back to it.
                int decodedWidth = decoded.getWidth();
                Bitmap filtered;
                // Mode 8 selects the compat filter factory, and any other mode selects the
                // regular one.
                if (AppConfig.editMode == 8)
                    filtered = FilterHelper.applyFilter(FilterHelper.createCompatFilter(this.activity), decoded, picItem.filterType);
                else
                    filtered = FilterHelper.applyFilter(FilterHelper.createFilter(this.activity), decoded, picItem.filterType);
                if ((filtered == null) || (filtered.isRecycled()))
                    throw new OutOfMemoryError("oom");
                int filteredWidth = filtered.getWidth();
                // A filter result narrower than the decode is scaled up by decodedWidth /
                // filteredWidth. For example, 760 decoded and 380 filtered gives a factor of 2.
                if (filteredWidth < decodedWidth)
                {
                    filtered = BitmapManager.getInstance().scaleBitmap(filtered, (float)decodedWidth / filteredWidth);
                    if ((filtered == null) || (filtered.isRecycled()))
                        throw new OutOfMemoryError("oom");
                }
                // The border is scaled to output pixels, then by the item scale. For example,
                // border 5, outputScale = 2 and scale 1.5 give baseBorderWidth 10 and borderWidth 15.
                float border = picItem.borderWidth;
                // The original border is kept in border before borderWidth is overwritten, because
                // both new values are derived from it.
                picItem.exportMode = true;
                float scaledBorder = border * outputScale;
                picItem.borderWidth = picItem.currentScale * scaledBorder;
                picItem.baseBorderWidth = scaledBorder;
                // The frame size is scaled to output pixels before the fill ratios are taken from
                // it.
                picItem.frameWidth *= outputScale;
                picItem.frameHeight *= outputScale;
                // fillScale takes the larger of the two bitmap-to-frame ratios. For example, a
                // 760x600 bitmap in a 380x400 frame gives ratios 2 and 1.5, so fillScale is 2.
                float widthRatio = filtered.getWidth() / picItem.frameWidth;
                float heightRatio = filtered.getHeight() / picItem.frameHeight;
                if (widthRatio > heightRatio)
                    picItem.fillScale = widthRatio;
                else
                    picItem.fillScale = heightRatio;
                item.viewHeight = height;
                item.viewWidth = width;
                // Offsets are scaled like the sticker offsets, so the photo lands at the same
                // relative place in the output.
                picItem.offsetX *= outputScale;
                picItem.offsetY *= outputScale;
                picItem.setFrameDrawable(frameDrawable);
                picItem.applyDensity(this.activity.getResources().getDisplayMetrics().densityDpi, true);
                picItem.setBorderWidth(picItem.borderWidth);
                picItem.setBitmap(filtered, true);
                picItem.draw(canvas);
            }
            else
            {
                // Every other layer is a text sticker. Its copy starts unplaced: it is laid out again
                // and put where the item stands (centre, scale, rotation) at view scale, and the
                // canvas carries it to output pixels.
                TextSticker textItem = (TextSticker)item;
                textItem.relayout();
                textItem.setTransform(textItem.currentScale, textItem.rotation,
                        textItem.savedLocation[0] - textItem.savedWidth / 2,
                        textItem.savedLocation[1] - textItem.savedHeight / 2);
                canvas.save();
                canvas.scale(outputScale, outputScale);
                textItem.draw(canvas);
                canvas.restore();
            }
            // Every copy, whether sticker, photo or text, is released once it has been drawn.
            item.release();
        }
        // Doodles are drawn after all the items, so they cover them.
        drawDoodles(canvas, outputScale);
        if (hasSticker)
        {
            String summary = "";
            for (String group : stickerCounts.keySet())
                summary = summary + "/" + group + ":" + stickerCounts.get(group);
        }
        // The cast requires that the activity be a CollageActivity. The watermark is drawn only
        // when it has not been removed and isWatermarkEnabled returns true.
        if ((!((CollageActivity)this.activity).hasRemovedWatermark()) && (isWatermarkEnabled()))
        {
            // The watermark size is 20% of the shorter side. For example, a 1440x1920 output gives
            // 288.
            float markSize = width * 0.2F;
            if (width > height)
                markSize = height * 0.2F;
            Bitmap mark = BitmapManager.getInstance().decodeResourceToSize(this.activity, R.drawable.rc, markSize);
            // Scales the decoded mark so that its longer side equals markSize.
            float markScale = markSize / (mark.getWidth() > mark.getHeight() ? mark.getWidth() : mark.getHeight());
            Bitmap scaledMark = BitmapManager.getInstance().scaleBitmap(mark, markScale);
            float shortSide = width > height ? height : width;
            // The margin is 2% of the shorter side, which is 28.8 px for 1440x1920, and it keeps
            // the mark off the bottom-right corner.
            float margin = shortSide * 0.02F;
            canvas.drawBitmap(scaledMark, width - scaledMark.getWidth() - margin, height - scaledMark.getHeight() - margin, null);
            scaledMark.recycle();
        }
    }

    /**
     * Background type 1 draws a solid colour, or tiles a resource pattern when backgroundColor is -20. Type
     * 2 covers the canvas with the blurred photo. Type 4 tiles the chosen image or resource. Types 3
     * and 5 fit the image to cover the canvas. Any other type leaves the bitmap as allocated.
     */
    private void drawBackground(Canvas canvas)
    {
        switch (AppConfig.getInstance().getBackgroundType())
        {
        case 1:
            // Any colour except the -20 sentinel fills the canvas and ends the background.
            if (this.backgroundColor != -20)
            {
                canvas.drawColor(this.backgroundColor);
                return;
            }
            // patternRow and patternColumn are passed as the row and column into AssetTable.textures.
            loadTileResource(this.shapeIndex, this.backgroundColor, new int[] { this.patternRow, this.patternColumn });
            canvas.save();
            Paint paint = new Paint();
            paint.setColor(Color.TRANSPARENT);
            canvas.drawRect(0.0F, 0.0F, this.canvasWidth, this.canvasHeight, paint);
            // A pattern loaded with shapeIndex -1 is loaded again as the default tile before
            // tiling.
            if (this.shapeIndex == -1)
            {
                // Row 0 stands for no choice: loadTileResource takes the default tile instead.
                loadTileResource(1, 0, new int[2]);
                this.shapeIndex = 1;
            }
            paint.setColor(Color.WHITE);
            // These flags add filtering and dithering for the tile draws.
            canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG));
            // Tiles are laid in a grid from the top-left corner, one per row and column. For
            // example, 3 columns and 4 rows give 12 draws.
            for (int k = 0; k < this.tileRows; k++)
                for (int m = 0; m < this.tileColumns; m++)
                    canvas.drawBitmap(this.tileBitmap, m * this.tileBitmap.getWidth(), k * this.tileBitmap.getHeight(), null);
            canvas.restore();
            // The tile bitmap is recycled right after drawing. The background is drawn once per
            // drawItems call.
            recycleBitmap(this.tileBitmap);
            return;
        case 2:
            // The blurred photo covers the canvas, as the background view shows it.
            this.tileBitmap = this.collageHolder.backgroundView.getBlurBitmap();
            // If there is no blur bitmap, nothing is drawn and the output keeps the contents it
            // was allocated with.
            if (this.tileBitmap != null)
                drawTiledOrFit(canvas, false);
            return;
        case 4:
        {
            // Without a chosen image, the pattern resource is tiled. With one, the image is loaded
            // as a tile through loadBackground.
            String imagePath = AppConfig.getInstance().getBackgroundImage();
            if (imagePath == null)
                loadTileResource(this.shapeIndex, this.backgroundColor, new int[] { this.patternRow, this.patternColumn });
            else
                loadBackground(imagePath, true);
            canvas.save();
            drawTiledOrFit(canvas, true);
            canvas.restore();
            recycleBitmap(this.tileBitmap);
            return;
        }
        case 3:
        case 5:
        {
            // Same choice of source as type 4, but the result is scaled to cover the canvas
            // instead of being tiled.
            String imagePath = AppConfig.getInstance().getBackgroundImage();
            if (imagePath == null)
                loadTileResource(this.shapeIndex, this.backgroundColor, new int[] { this.patternRow, this.patternColumn });
            else
                loadBackground(imagePath, false);
            canvas.save();
            drawTiledOrFit(canvas, false);
            canvas.restore();
            recycleBitmap(this.tileBitmap);
            return;
        }
        default:
            return;
        }
    }

    /**
     * Draws the doodle list stretched from the doodle view's size to the canvas, one scale per
     * axis. For example, a 1440x1920 canvas over a 720x960 doodle view gives 2 and 2. A null or
     * empty list draws nothing.
     */
    private void drawDoodles(Canvas canvas, float outputScale)
    {
        ArrayList<Doodle> doodles = this.doodleHolder.getDoodleList();
        if ((doodles != null) && (doodles.size() > 0))
        {
            float scaleX = (float)this.canvasWidth / this.doodleHolder.getViewWidth();
            float scaleY = (float)this.canvasHeight / this.doodleHolder.getViewHeight();
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            paint.setStyle(Paint.Style.FILL);
            // The doodles are drawn into an offscreen layer that is
            // composited onto the canvas at restore().
            canvas.saveLayer(null, paint, Canvas.ALL_SAVE_FLAG);
            Iterator<Doodle> iterator = doodles.iterator();
            while (iterator.hasNext())
                iterator.next().draw(canvas, scaleX, scaleY, paint);
            canvas.restore();
        }
    }

    /**
     * Reads patternCell[0] as the row and patternCell[1] as the column of
     * AssetTable.textures. The out-of-range reset below writes into the caller's array.
     */
    private void loadTileResource(int shape, int color, int... patternCell)
    {
        try
        {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = false;
            // Valid rows run from 2 to length - 1. For example, with 10 rows, a row of 0, 1 or 10
            // becomes row 2, column 0.
            if ((patternCell[0] < 2) || (patternCell[0] > -1 + AssetTable.textures.length))
            {
                patternCell[0] = 2;
                patternCell[1] = 0;
            }
            int[][] textures = AssetTable.textures;
            this.tileBitmap = BitmapManager.getInstance().decodeResource(this.activity.getResources(), textures[patternCell[0]][patternCell[1]], options);
            // If the chosen resource fails to decode, textures[1][0] is decoded instead. Only when
            // that also fails is the error raised.
            if (this.tileBitmap == null)
                this.tileBitmap = BitmapManager.getInstance().decodeResourceFallback(this.activity.getResources(), textures[1][0], options, this.tileBitmap);
            if (this.tileBitmap == null)
                throw new OutOfMemoryError("oom");
            // The tile is scaled by bitmapScale, so it must have been computed in drawItems first.
            this.tileBitmap = BitmapManager.getInstance().scaleBitmap(this.tileBitmap, this.bitmapScale);
            if (this.tileBitmap == null)
                throw new OutOfMemoryError("oom");
            // The tile counts round up in the same way as in loadTileBitmap.
            if (this.canvasWidth > this.canvasHeight)
            {
                if (this.canvasWidth % this.tileBitmap.getWidth() != 0)
                    this.tileColumns = 1 + this.canvasWidth / this.tileBitmap.getWidth();
                else
                    this.tileColumns = this.canvasWidth / this.tileBitmap.getWidth();
                if (this.canvasHeight % this.tileBitmap.getHeight() != 0)
                    this.tileRows = 1 + this.canvasHeight / this.tileBitmap.getHeight();
                else
                    this.tileRows = this.canvasHeight / this.tileBitmap.getHeight();
            }
            else
            {
                if (this.canvasWidth % this.tileBitmap.getWidth() != 0)
                    this.tileColumns = 1 + this.canvasWidth / this.tileBitmap.getWidth();
                else
                    this.tileColumns = this.canvasWidth / this.tileBitmap.getWidth();
                if (this.canvasHeight % this.tileBitmap.getHeight() != 0)
                    this.tileRows = 1 + this.canvasHeight / this.tileBitmap.getHeight();
                else
                    this.tileRows = this.canvasHeight / this.tileBitmap.getHeight();
            }
            reportProgress(20);
        }
        catch (OutOfMemoryError e)
        {
            // The partly loaded tile is recycled before the error is raised again for startSave.
            recycleBitmap(this.tileBitmap);
            throw new OutOfMemoryError("oom");
        }
    }

    /**
     * Null or already recycled bitmaps are ignored, so this is safe to call more than once on the
     * same bitmap.
     */
    private void recycleBitmap(Bitmap bitmap)
    {
        if ((bitmap != null) && (!bitmap.isRecycled()))
            bitmap.recycle();
    }

    /**
     * Runs the whole save on a new thread, so drawing and writing stay off the calling thread. The
     * result code is turned into listener or handler messages.
     */
    @Override
    public void startSave()
    {
        reportProgress(10);
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    // An interrupted pause is ignored, and the save goes ahead anyway.
                    Thread.sleep(1000L);
                }
                catch (InterruptedException e)
                {
                }
                try
                {
                    CollageRenderTask.this.reportProgress(15);
                    // maxSize is used as the output width in pixels, and getFormat picks PNG or
                    // JPEG.
                    String[] result = CollageRenderTask.this.saveToDefaultDir(CollageRenderTask.this.maxSize, CollageRenderTask.this.getFormat());
                    if (result != null)
                    {
                        if ((result[0] != null) && (result[0].equals("0")))
                        {
                            CollageRenderTask.this.savedPath = result[1];
                            // Code 0 with an empty path notifies error 144. Otherwise
                            // onSaveSuccess receives the saved file path.
                            if ((CollageRenderTask.this.savedPath == null) || (CollageRenderTask.this.savedPath.equals("")))
                                CollageRenderTask.this.listener.notifyError(144);
                            else
                                CollageRenderTask.this.onSaveSuccess(CollageRenderTask.this.activity, CollageRenderTask.this.savedPath);
                        }
                        else if ((result[0] != null) && (result[0].equals("1")))
                        {
                            // Codes 1 and 2 send 1792 and 1793 with the directory as obj. Code 3
                            // sends 1794, and any other code sends 1792 with its detail.
                            Message message = Message.obtain();
                            message.what = 1792;
                            message.obj = result[1];
                            CollageRenderTask.this.messageHandler.sendMessage(message);
                        }
                        else if ((result[0] != null) && (result[0].equals("2")))
                        {
                            Message message = Message.obtain();
                            message.what = 1793;
                            message.obj = result[1];
                            CollageRenderTask.this.messageHandler.sendMessage(message);
                        }
                        else if ((result[0] != null) && (result[0].equals("3")))
                        {
                            CollageRenderTask.this.messageHandler.sendEmptyMessage(1794);
                        }
                        else
                        {
                            Message message = Message.obtain();
                            message.what = 1792;
                            message.obj = result[1];
                            CollageRenderTask.this.messageHandler.sendMessage(message);
                        }
                    }
                    else
                    {
                        // A null result notifies error 145.
                        CollageRenderTask.this.listener.notifyError(145);
                    }
                }
                catch (OutOfMemoryError e)
                {
                    // Garbage collection is requested twice before the smaller size is set.
                    System.gc();
                    System.gc();
                    // retry with the next smaller output size
                    if (CollageRenderTask.this.maxSize == 480)
                    {
                        CollageRenderTask.this.maxSize = 320;
                        CollageRenderTask.this.messageHandler.sendEmptyMessage(1);
                    }
                    else if (CollageRenderTask.this.maxSize == 540)
                    {
                        CollageRenderTask.this.maxSize = 480;
                        CollageRenderTask.this.messageHandler.sendEmptyMessage(1);
                    }
                    else if (CollageRenderTask.this.maxSize == 720)
                    {
                        CollageRenderTask.this.maxSize = 540;
                        CollageRenderTask.this.messageHandler.sendEmptyMessage(1);
                    }
                    else if (CollageRenderTask.this.maxSize == 1024)
                    {
                        CollageRenderTask.this.maxSize = 720;
                        CollageRenderTask.this.messageHandler.sendEmptyMessage(1);
                    }
                    else if (CollageRenderTask.this.maxSize == 1080)
                    {
                        CollageRenderTask.this.maxSize = 1024;
                        CollageRenderTask.this.messageHandler.sendEmptyMessage(1);
                    }
                    else if (CollageRenderTask.this.maxSize == 1660)
                    {
                        CollageRenderTask.this.maxSize = 1080;
                        CollageRenderTask.this.messageHandler.sendEmptyMessage(1);
                    }
                    else if (CollageRenderTask.this.maxSize == 1920)
                    {
                        CollageRenderTask.this.maxSize = 1660;
                        CollageRenderTask.this.messageHandler.sendEmptyMessage(1);
                    }
                    else if (CollageRenderTask.this.maxSize == 2048)
                    {
                        CollageRenderTask.this.maxSize = 1920;
                        CollageRenderTask.this.messageHandler.sendEmptyMessage(1);
                    }
                    else if (CollageRenderTask.this.maxSize > 2048)
                    {
                        CollageRenderTask.this.maxSize = 2048;
                        CollageRenderTask.this.messageHandler.sendEmptyMessage(1);
                    }
                    else
                    {
                        CollageRenderTask.this.listener.notifyError(146);
                    }
                }
                catch (Exception e)
                {
                    // The same "No space" test as in saveCollageImage sends 1794. Any other
                    // exception sends 1792 and is reported.
                    if ((e.getMessage() + "").contains("No space"))
                    {
                        CollageRenderTask.this.messageHandler.sendEmptyMessage(1794);
                    }
                    else
                    {
                        CollageRenderTask.this.messageHandler.sendEmptyMessage(1792);
                        ErrorReporter.report(CollageRenderTask.this.activity, CollageRenderTask.this.messageHandler, e, "FreeP/3");
                    }
                }
            }
        }).start();
    }

    /**
     * With tiled true, the tiles are laid as a grid from the top-left corner. With false,
     * the image is scaled to cover the canvas and centred, cropping the overflow. tileBitmap must
     * be loaded first.
     */
    public void drawTiledOrFit(Canvas canvas, boolean tiled)
    {
        if (tiled)
        {
            // Matching the canvas density keeps drawBitmap from rescaling each tile, so tiles sit
            // exactly at multiples of their own width and height.
            this.tileBitmap.setDensity(canvas.getDensity());
            for (int i = 0; i < this.tileRows; i++)
                for (int j = 0; j < this.tileColumns; j++)
                    canvas.drawBitmap(this.tileBitmap, j * this.tileBitmap.getWidth(), i * this.tileBitmap.getHeight(), null);
        }
        else
        {
            Matrix matrix = new Matrix();
            int bitmapWidth = this.tileBitmap.getWidth();
            int bitmapHeight = this.tileBitmap.getHeight();
            float scale;
            // The image scales to whichever side makes it cover the canvas, and the overflow is
            // centred. For example, a 1440x1920 canvas and a 1000x1000 image give scale 1.92. The
            // image is then 1920 px wide and is shifted 240 px left.
            if ((float)this.canvasWidth / this.canvasHeight > (float)bitmapWidth / bitmapHeight)
                scale = 1.0F * this.canvasWidth / bitmapWidth;
            else
                scale = 1.0F * this.canvasHeight / bitmapHeight;
            matrix.postScale(scale, scale);
            matrix.postTranslate(-0.5F * bitmapWidth * scale + this.canvasWidth / 2.0F, -0.5F * bitmapHeight * scale + this.canvasHeight / 2.0F);
            canvas.drawBitmap(this.tileBitmap, matrix, new Paint());
        }
    }

    /**
     * A tiled background gets tile counts through loadTileBitmap, while a fitted one is decoded at
     * the canvas size through loadFullBitmap.
     */
    public void loadBackground(String path, boolean tiled)
    {
        if (tiled)
        {
            loadTileBitmap(path);
            return;
        }
        loadFullBitmap(path);
    }

    /**
     * Every step reports its percentage to the listener with a second argument of 1.
     */
    private void reportProgress(int percent)
    {
        this.listener.notifyProgress(percent, 1);
    }

    /**
     * saveCollageImage is always reached through here with useAltDir false.
     */
    private String[] saveToDefaultDir(int outputWidth, int format)
    {
        return saveCollageImage(outputWidth, format, false);
    }
}
