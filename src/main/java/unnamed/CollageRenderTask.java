package unnamed;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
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
import java.util.Set;

import photoeditorfree.photoeditorpro.photoeditor.R;

/**
 * Renders the collage into an offscreen bitmap at the requested output width and writes it to
 * storage on a worker thread. The bitmap holds the background, the layers, the doodles and an
 * optional watermark. An OutOfMemoryError anywhere in the save makes startSave retry at the next
 * smaller size.
 */
public class CollageRenderTask extends BaseRenderTask
{
    private BaseCollagePresenter collageHolder;
    private int tileRows;
    private int tileColumns;
    private Bitmap tileBitmap;
    private int backgroundStyle = -1;
    private int colorA;
    private int colorB;
    private int colorC;
    private int canvasWidth;
    private int canvasHeight;
    private float bitmapScale;
    private final int referenceWidth = 1280;

    public CollageRenderTask(Activity paramActivity, ImageItem[] paramArrayOfImageItem, CollageListener paramPhotoEditorListener, PhotoView paramPhotoView, BaseCollagePresenter paramPhotoContainer, DoodleHolder paramDoodleHolder)
    {
        this.activity = paramActivity;
        this.imageItems = paramArrayOfImageItem;
        this.listener = paramPhotoEditorListener;
        this.photoView = paramPhotoView;
        this.collageHolder = paramPhotoContainer;
        this.doodleHolder = paramDoodleHolder;
    }

    /**
     * Loads a background image for tiling. It scales the image by bitmapScale, then counts how
     * many tiles cover the canvas. canvasWidth, canvasHeight and bitmapScale must already be set
     * by drawItems.
     */
    private void loadTileBitmap(String paramString)
    {
        if (paramString == null)
            return;
        this.tileBitmap = BitmapManager.getInstance().decodeWithOptions(this.activity, paramString, new BitmapFactory.Options(), this.tileBitmap);
        // A null decode is raised as OutOfMemoryError so that startSave steps down the output size
        // instead of failing outright.
        if (this.tileBitmap == null)
            throw new OutOfMemoryError("oom");
        this.tileBitmap = BitmapManager.getInstance().scaleBitmap(this.tileBitmap, this.bitmapScale);
        // Ceiling division, so a partial last tile still covers the edge. For example, a canvas
        // 1000 wide with 300-wide tiles needs 4 columns, and with 250-wide tiles exactly 4.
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
     * Loads a background image for fit mode. The decode is bounded by the canvas size and the
     * image is not tiled; drawTiledOrFit(false) later scales it to cover the canvas.
     */
    private void loadFullBitmap(String paramString)
    {
        if (paramString == null)
            return;
        // Asset paths and file paths go through different decoders.
        if (AssetUtils.isAsset(paramString))
            this.tileBitmap = AssetUtils.decodeAsset(this.activity, AssetUtils.toAssetPath(paramString), this.canvasWidth, this.canvasHeight);
        else
            this.tileBitmap = ImageDecoder.decodeFile(paramString, this.canvasWidth, this.canvasHeight, Bitmap.Config.ARGB_8888);
        if (this.tileBitmap == null)
            throw new OutOfMemoryError("oom");
    }

    // Returns {code, detail}: "0" saved (detail is the file), "1" file could not be created,
    // "2" no usable directory, "3" no space left, "-1" any other error.
    private String[] saveCollageImage(int paramInt1, int paramInt2, boolean paramBoolean)
    {
        // paramInt1 is the output width, paramInt2 the format code and paramBoolean selects the
        // alternate directory. str1 stays null until an output file exists.
        String str1 = null;
        Bitmap localBitmap = null;
        OutputStream localOutputStream1 = null;
        try
        {
            // The time is taken once, so the retry in the fallback directory uses the same file
            // name.
            Calendar localCalendar = Calendar.getInstance();
            String str3 = SaveDirectory.getDefaultDir(this.activity);
            if (paramBoolean)
                str3 = SaveDirectory.getAltDir(this.activity);
            File localFile = new File(str3);
            // If the chosen directory can be neither written nor created, the fallback directory
            // is tried and stored as the new save directory. Only when that also fails does the
            // method return code 2 with the fallback path.
            if ((!StorageUtils.isWritable(str3)) && (!StorageUtils.canCreate(str3)))
            {
                str3 = DirectoryUtil.getFallbackDir();
                if (!StorageUtils.isWritable(str3))
                {
                    if (!StorageUtils.canCreate(str3))
                    {
                        recycleBitmap(null);
                        String[] arrayOfString2 = new String[2];
                        arrayOfString2[0] = "2";
                        arrayOfString2[1] = str3;
                        return arrayOfString2;
                    }
                    SaveDirectory.setDirectory(this.activity, str3);
                }
                else
                {
                    SaveDirectory.setDirectory(this.activity, str3);
                }
            }
            reportProgress(20);
            String str2;
            Bitmap.CompressFormat localCompressFormat;
            // Format 1 writes PNG. Every other value writes JPEG, and format 2 additionally
            // triggers a media scan after the write.
            if (paramInt2 == 1)
            {
                str2 = ".png";
                localCompressFormat = Bitmap.CompressFormat.PNG;
            }
            else
            {
                str2 = ".jpg";
                localCompressFormat = Bitmap.CompressFormat.JPEG;
            }
            reportProgress(25);
            // The file name is "PhotoEditorPro_" plus the epoch milliseconds plus the extension,
            // for example "PhotoEditorPro_<millis>.jpg".
            String str5 = StorageUtils.createFile(str3 + File.separator + "PhotoEditorPro_" + localCalendar.getTimeInMillis() + str2);
            // If the file cannot be created, the fallback directory is tried; on success that
            // directory becomes the stored save directory.
            if (str5 == null)
            {
                String str4 = DirectoryUtil.getFallbackDir();
                str5 = StorageUtils.createFile(str4 + File.separator + "PhotoEditorPro_" + localCalendar.getTimeInMillis() + str2);
                if (str5 == null)
                {
                    recycleBitmap(null);
                    String[] arrayOfString1 = new String[2];
                    arrayOfString1[0] = "1";
                    // The detail for code 1 is the originally chosen directory, not the fallback
                    // one.
                    arrayOfString1[1] = localFile.getAbsolutePath();
                    return arrayOfString1;
                }
                SaveDirectory.setDirectory(this.activity, str4);
            }
            // from here on an OutOfMemoryError deletes the created file
            str1 = str5;
            localOutputStream1 = StorageUtils.openOutputStream(str1);
            if (localOutputStream1 == null)
            {
                deleteFile(str1);
                String[] arrayOfString3 = new String[2];
                arrayOfString3[0] = "1";
                arrayOfString3[1] = localFile.getAbsolutePath();
                return arrayOfString3;
            }
            reportProgress(30);
            // The output height keeps the container's aspect ratio. For example, a 720x960
            // container saved at width 1440 gives f = 2.0 and a height of 1920. f also scales
            // every layer from view to output pixels.
            ViewGroup.LayoutParams localLayoutParams = this.collageHolder.container.getLayoutParams();
            float f = (float)paramInt1 / localLayoutParams.width;
            int i = (int)(localLayoutParams.height * f);
            // If allocation fails, the stream is closed and the empty file deleted before the
            // error is raised, so no zero-length file remains.
            localBitmap = BitmapManager.getInstance().createBitmap(paramInt1, i, AppConfig.bitmapConfig);
            if (localBitmap == null)
            {
                localOutputStream1.close();
                deleteFile(str1);
                throw new OutOfMemoryError("OOM");
            }
            reportProgress(32);
            drawItems(f, paramInt1, i, localBitmap);
            reportProgress(40);
            // Quality 100 applies to JPEG; PNG is lossless and ignores the quality value.
            localBitmap.compress(localCompressFormat, 100, localOutputStream1);
            reportProgress(80);
            localOutputStream1.flush();
            localOutputStream1.close();
            reportProgress(85);
            if (!localBitmap.isRecycled())
                localBitmap.recycle();
            reportProgress(90);
            if (paramInt2 == 2)
                scanFile(str1);
            String[] arrayOfString4 = new String[2];
            arrayOfString4[0] = "0";
            arrayOfString4[1] = str1;
            return arrayOfString4;
        }
        catch (OutOfMemoryError localOutOfMemoryError)
        {
            // The partly written file is removed, and the error is rethrown so startSave can retry
            // at a smaller size.
            deleteFile(str1);
            throw new OutOfMemoryError("oom");
        }
        catch (Exception localException1)
        {
            if ((localBitmap != null) && (!localBitmap.isRecycled()))
                localBitmap.recycle();
            this.listener.sendEmptyMessage(44053);
            String[] str4 = new String[2];
            // Appending "" turns a null message into "null", so the check cannot throw. Any
            // message containing "No space" maps to code 3.
            if ((localException1.getMessage() + "").contains("No space"))
            {
                str4[0] = "3";
                str4[1] = "";
                return str4;
            }
            ErrorReporter.report(this.activity, this.messageHandler, localException1, "FreeP/4");
            str4[0] = "-1";
            str4[1] = "";
            return str4;
        }
        finally
        {
            // A failed draw or write leaves the stream open; closing it again does nothing.
            if (localOutputStream1 != null)
                try { localOutputStream1.close(); } catch (Exception localException2) { }
        }
    }

    /**
     * Draws everything at output scale: the background first, then the layers, then the doodles,
     * then the watermark. canvasWidth, canvasHeight and bitmapScale are set here before
     * drawBackground reads them.
     */
    private void drawItems(float paramFloat, int paramInt1, int paramInt2, Bitmap paramBitmap)
    {
        Canvas localCanvas = new Canvas(paramBitmap);
        // Flags 7 add anti-aliasing, bitmap filtering and dithering to every draw on this canvas.
        localCanvas.setDrawFilter(new PaintFlagsDrawFilter(0, 7));
        AppConfig localEditorConfig = AppConfig.getInstance();
        this.canvasWidth = paramInt1;
        this.canvasHeight = paramInt2;
        DisplayMetrics localDisplayMetrics = this.activity.getResources().getDisplayMetrics();
        // bitmapScale is the output-scaled screen width divided by density times 1280. For
        // example, f = 2, a 1080 px wide screen and density 3 give 2160 / 3840 = 0.5625.
        int i = (int)(paramFloat * localDisplayMetrics.widthPixels);
        this.bitmapScale = (i / (localDisplayMetrics.density * 1280.0F));
        this.backgroundStyle = localEditorConfig.getShapeIndex();
        this.colorA = localEditorConfig.getStyleIndex();
        this.colorB = localEditorConfig.getOffsetX();
        this.colorC = localEditorConfig.getOffsetY();
        drawBackground(localCanvas);
        // The grid photos, as the cells show them on screen.
        localCanvas.save();
        localCanvas.scale(paramFloat, paramFloat);
        this.collageHolder.rootLayout.draw(localCanvas);
        localCanvas.restore();
        reportProgress(35);
        List<CollageItem> localList = this.photoView.getItems();
        NinePatchDrawable localNinePatchDrawable = (NinePatchDrawable)this.activity.getResources().getDrawable(R.drawable.px);
        HashMap localHashMap = new HashMap();
        boolean bool = false;
        // The list is walked from its end, so the last item is painted first and the first item
        // ends up on top. Scaling is applied to the object returned by copy(), not to the listed
        // item.
        for (int j = localList.size() - 1; j >= 0; j--)
        {
            CollageItem localLayerItem = localList.get(j).copy(this.activity);
            if (localLayerItem instanceof StickerItem)
            {
                StickerItem localStickerItem = (StickerItem)localLayerItem;
                if (localHashMap.containsKey(localStickerItem.groupName))
                {
                    int k = (Integer)localHashMap.get(localStickerItem.groupName);
                    localHashMap.put(localStickerItem.groupName, k + 1);
                }
                else
                {
                    localHashMap.put(localStickerItem.groupName, 1);
                }
                // Sticker offsets are moved to output pixels, and the sticker's view size is set
                // to the output size before refresh().
                localStickerItem.offsetX *= paramFloat;
                localStickerItem.offsetY *= paramFloat;
                localStickerItem.viewWidth = paramInt1;
                localStickerItem.viewHeight = paramInt2;
                localStickerItem.refresh();
                localStickerItem.draw(localCanvas);
                bool = true;
            }
            else if (localLayerItem instanceof PicItem)
            {
                PicItem localPhotoItem = (PicItem)localLayerItem;
                // The photo is decoded to its bounds minus four border widths (times the item
                // scale), in output pixels. For example, bounds 400, scale 1, border 5 and f = 2
                // give (400 - 20) * 2 = 760.
                Bitmap localBitmap1 = BitmapManager.getInstance().decodeScaled(localPhotoItem.path,
                        (int)((localPhotoItem.boundsWidth - localPhotoItem.currentScale * 4.0D * localPhotoItem.borderWidth) * paramFloat),
                        (int)((localPhotoItem.boundsHeight - localPhotoItem.currentScale * 4.0D * localPhotoItem.borderWidth) * paramFloat));
                // When a decode or filter step yields nothing, the save fails as out of memory, so
                // startSave retries smaller and no incomplete picture is reported as saved.
                if (localBitmap1 == null)
                    throw new OutOfMemoryError("oom");
                if (FeatureFlags.getInstance().isEnabled())
                {
                    // allocate and free a double-width bitmap before filtering
                    Bitmap localBitmap2 = Bitmap.createBitmap(localBitmap1.getWidth() * 2, localBitmap1.getHeight(), Bitmap.Config.ARGB_8888);
                    if (localBitmap2 != null)
                        localBitmap2.recycle();
                }
                int m = localBitmap1.getWidth();
                Bitmap localBitmap3;
                // Mode 8 selects the compat filter factory, and any other mode selects the
                // regular one.
                if (AppConfig.editMode == 8)
                    localBitmap3 = FilterHelper.applyFilter(FilterHelper.createCompatFilter(this.activity), localBitmap1, localPhotoItem.filterType);
                else
                    localBitmap3 = FilterHelper.applyFilter(FilterHelper.createFilter(this.activity), localBitmap1, localPhotoItem.filterType);
                if ((localBitmap3 == null) || (localBitmap3.isRecycled()))
                    throw new OutOfMemoryError("oom");
                int i1 = localBitmap3.getWidth();
                // If the filter returned a narrower bitmap, it is scaled back up to the decoded
                // width so the fill math below sees the decoded size. For example, 380 wide
                // against 760 scales by 2.0.
                if (i1 < m)
                {
                    localBitmap3 = BitmapManager.getInstance().scaleBitmap(localBitmap3, (float)m / i1);
                    if ((localBitmap3 == null) || (localBitmap3.isRecycled()))
                        throw new OutOfMemoryError("oom");
                }
                // The border is scaled to output pixels, then by the item scale. For example,
                // border 5, f = 2 and scale 1.5 give baseBorderWidth 10 and borderWidth 15.
                float f1 = localPhotoItem.borderWidth;
                localPhotoItem.exportMode = true;
                float f2 = f1 * paramFloat;
                localPhotoItem.borderWidth = localPhotoItem.currentScale * f2;
                localPhotoItem.baseBorderWidth = f2;
                localPhotoItem.frameWidth *= paramFloat;
                localPhotoItem.frameHeight *= paramFloat;
                // fillScale is the larger of the width and height ratios. For example, an 800x600
                // bitmap in a 400x400 frame gives max(2.0, 1.5) = 2.0.
                float f3 = localBitmap3.getWidth() / localPhotoItem.frameWidth;
                float f4 = localBitmap3.getHeight() / localPhotoItem.frameHeight;
                if (f3 > f4)
                    localPhotoItem.fillScale = f3;
                else
                    localPhotoItem.fillScale = f4;
                localLayerItem.viewHeight = paramInt2;
                localLayerItem.viewWidth = paramInt1;
                localPhotoItem.offsetX *= paramFloat;
                localPhotoItem.offsetY *= paramFloat;
                localPhotoItem.setFrameDrawable(localNinePatchDrawable);
                localPhotoItem.applyDensity(this.activity.getResources().getDisplayMetrics().densityDpi, true);
                localPhotoItem.setBorderWidth(localPhotoItem.borderWidth);
                localPhotoItem.setBitmap(localBitmap3, true);
                localPhotoItem.draw(localCanvas);
            }
            else
            {
                // Every other layer is a text sticker. Its copy starts unplaced: it is laid out again
                // and put where the item stands (centre, scale, rotation) at view scale, and the
                // canvas carries it to output pixels.
                TextSticker localTextItem = (TextSticker)localLayerItem;
                localTextItem.relayout();
                localTextItem.setTransform(localTextItem.currentScale, localTextItem.rotation,
                        localTextItem.savedLocation[0] - localTextItem.savedWidth / 2,
                        localTextItem.savedLocation[1] - localTextItem.savedHeight / 2);
                localCanvas.save();
                localCanvas.scale(paramFloat, paramFloat);
                localTextItem.draw(localCanvas);
                localCanvas.restore();
            }
            // The copy is released after each layer is drawn.
            localLayerItem.release();
        }
        drawDoodles(localCanvas, paramFloat);
        if (bool)
        {
            String str = "";
            for (String str1 : (Set<String>)localHashMap.keySet())
                str = str + "/" + str1 + ":" + ((Integer)localHashMap.get(str1)).intValue();
        }
        // The watermark is skipped once removed or when disabled. this.activity must be a
        // CollageActivity, or the cast throws.
        if ((!((CollageActivity)this.activity).hasRemovedWatermark()) && (isWatermarkEnabled()))
        {
            // The watermark's longer side is 20% of the shorter output side, with a margin of 2%
            // of that side. For example, 1440x1920 gives a 288 px mark inset 28.8 px from the
            // bottom-right corner.
            float f5 = paramInt1;
            float f6 = f5 * 0.2F;
            if (paramInt1 > paramInt2)
                f6 = paramInt2 * 0.2F;
            Bitmap localBitmap4 = BitmapManager.getInstance().decodeResourceToSize(this.activity, R.drawable.rc, f6);
            float f7 = f6 / (localBitmap4.getWidth() > localBitmap4.getHeight() ? localBitmap4.getWidth() : localBitmap4.getHeight());
            Bitmap localBitmap5 = BitmapManager.getInstance().scaleBitmap(localBitmap4, f7);
            float f8 = paramInt1 > paramInt2 ? paramInt2 : f5;
            float f9 = f8 * 0.02F;
            localCanvas.drawBitmap(localBitmap5, paramInt1 - localBitmap5.getWidth() - f9, paramInt2 - localBitmap5.getHeight() - f9, null);
            localBitmap5.recycle();
        }
    }

    /**
     * Background type 1 draws a solid colour, or tiles a resource pattern when colorA is -20. Type
     * 2 covers the canvas with the blurred photo. Type 4 tiles the chosen image or resource. Types 3
     * and 5 fit the image to cover the canvas. Any other type leaves the bitmap as allocated.
     */
    private void drawBackground(Canvas paramCanvas)
    {
        int i = AppConfig.getInstance().getBackgroundType();
        switch (i)
        {
        case 1:
            if (this.colorA != -20)
            {
                paramCanvas.drawColor(this.colorA);
                return;
            }
            // colorB and colorC are passed as the row and column into AssetTable.textures.
            loadTileResource(this.backgroundStyle, this.colorA, new int[] { this.colorB, this.colorC });
            paramCanvas.save();
            Paint localPaint = new Paint();
            localPaint.setColor(0);
            paramCanvas.drawRect(0.0F, 0.0F, this.canvasWidth, this.canvasHeight, localPaint);
            if (this.backgroundStyle == -1)
            {
                // Row 0 stands for no choice: loadTileResource takes the default tile instead.
                loadTileResource(1, 0, new int[2]);
                this.backgroundStyle = 1;
            }
            localPaint.setColor(-1);
            // Flags 6 add filtering and dithering for the tile draws.
            paramCanvas.setDrawFilter(new PaintFlagsDrawFilter(0, 6));
            for (int k = 0; k < this.tileRows; k++)
                for (int m = 0; m < this.tileColumns; m++)
                    paramCanvas.drawBitmap(this.tileBitmap, m * this.tileBitmap.getWidth(), k * this.tileBitmap.getHeight(), null);
            paramCanvas.restore();
            // The tile bitmap is recycled after each render, so every save decodes it again.
            recycleBitmap(this.tileBitmap);
            return;
        case 2:
            // The blurred photo covers the canvas, as the background view shows it.
            this.tileBitmap = this.collageHolder.backgroundView.getBlurBitmap();
            if (this.tileBitmap != null)
                drawTiledOrFit(paramCanvas, false);
            return;
        case 4:
        {
            String str = AppConfig.getInstance().getBackgroundImage();
            if (str == null)
                loadTileResource(this.backgroundStyle, this.colorA, new int[] { this.colorB, this.colorC });
            else
                loadBackground(str, true);
            paramCanvas.save();
            drawTiledOrFit(paramCanvas, true);
            paramCanvas.restore();
            recycleBitmap(this.tileBitmap);
            return;
        }
        case 3:
        case 5:
        {
            String str = AppConfig.getInstance().getBackgroundImage();
            if (str == null)
                loadTileResource(this.backgroundStyle, this.colorA, new int[] { this.colorB, this.colorC });
            else
                loadBackground(str, false);
            paramCanvas.save();
            drawTiledOrFit(paramCanvas, false);
            paramCanvas.restore();
            recycleBitmap(this.tileBitmap);
            return;
        }
        default:
            return;
        }
    }

    /**
     * Doodle coordinates are mapped from the doodle view to the output size with separate x and y
     * factors. For example, a 720x960 view on a 1440x1920 canvas gives 2.0 and 2.0. A null or
     * empty list draws nothing.
     */
    private void drawDoodles(Canvas paramCanvas, float paramFloat)
    {
        ArrayList localArrayList = this.doodleHolder.getDoodleList();
        if ((localArrayList != null) && (localArrayList.size() > 0))
        {
            float f1 = (float)this.canvasWidth / this.doodleHolder.getViewWidth();
            float f2 = (float)this.canvasHeight / this.doodleHolder.getViewHeight();
            Paint localPaint = new Paint();
            localPaint.setAntiAlias(true);
            localPaint.setStyle(Paint.Style.FILL);
            // Flag 31 is ALL_SAVE_FLAG. The doodles are drawn into an offscreen layer that is
            // composited onto the canvas at restore().
            paramCanvas.saveLayer(null, localPaint, 31);
            Iterator localIterator = localArrayList.iterator();
            while (localIterator.hasNext())
                ((Doodle)localIterator.next()).draw(paramCanvas, f1, f2, localPaint);
            paramCanvas.restore();
        }
    }

    /**
     * Reads paramArrayOfInt[0] as the row and paramArrayOfInt[1] as the column of
     * AssetTable.textures. The out-of-range reset below writes into the caller's array.
     */
    private void loadTileResource(int paramInt1, int paramInt2, int... paramArrayOfInt)
    {
        try
        {
            BitmapFactory.Options localOptions = new BitmapFactory.Options();
            localOptions.inJustDecodeBounds = false;
            // A row below 2 or past the last row is replaced by row 2, column 0.
            if ((paramArrayOfInt[0] < 2) || (paramArrayOfInt[0] > -1 + AssetTable.textures.length))
            {
                paramArrayOfInt[0] = 2;
                paramArrayOfInt[1] = 0;
            }
            BitmapManager localBitmapManager = BitmapManager.getInstance();
            Resources localResources = this.activity.getResources();
            int[][] arrayOfInt = AssetTable.textures;
            int i = paramArrayOfInt[0];
            int j = paramArrayOfInt[1];
            this.tileBitmap = localBitmapManager.decodeResource(localResources, arrayOfInt[i][j], localOptions);
            // A failed decode retries with the image at row 1, column 0 before the
            // OutOfMemoryError is raised.
            if (this.tileBitmap == null)
                this.tileBitmap = BitmapManager.getInstance().decodeResourceFallback(this.activity.getResources(), arrayOfInt[1][0], localOptions, this.tileBitmap);
            if (this.tileBitmap == null)
                throw new OutOfMemoryError("oom");
            this.tileBitmap = BitmapManager.getInstance().scaleBitmap(this.tileBitmap, this.bitmapScale);
            if (this.tileBitmap == null)
                throw new OutOfMemoryError("oom");
            // Columns and rows round up as in loadTileBitmap, so the grid always covers the
            // canvas.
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
        catch (OutOfMemoryError localOutOfMemoryError)
        {
            // The partially loaded tile is recycled before the error is rethrown to the save path.
            recycleBitmap(this.tileBitmap);
            throw new OutOfMemoryError("oom");
        }
    }

    private void recycleBitmap(Bitmap paramBitmap)
    {
        if ((paramBitmap != null) && (!paramBitmap.isRecycled()))
            paramBitmap.recycle();
    }

    /**
     * Runs the save off the calling thread. Each outcome is reported through messageHandler or the
     * listener.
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
                    // An interrupt only shortens the one-second delay before saving.
                    Thread.sleep(1000L);
                }
                catch (InterruptedException localInterruptedException)
                {
                }
                try
                {
                    CollageRenderTask.this.reportProgress(15);
                    String[] arrayOfString = CollageRenderTask.this.saveToDefaultDir(CollageRenderTask.this.maxSize, CollageRenderTask.this.getFormat());
                    if (arrayOfString != null)
                    {
                        // Code 0 with an empty or null path still counts as an error.
                        if ((arrayOfString[0] != null) && (arrayOfString[0].equals("0")))
                        {
                            CollageRenderTask.this.savedPath = arrayOfString[1];
                            if ((CollageRenderTask.this.savedPath == null) || (CollageRenderTask.this.savedPath.equals("")))
                                CollageRenderTask.this.listener.notifyError(144);
                            else
                                CollageRenderTask.this.onSaveSuccess(CollageRenderTask.this.activity, CollageRenderTask.this.savedPath);
                        }
                        else if ((arrayOfString[0] != null) && (arrayOfString[0].equals("1")))
                        {
                            Message localMessage2 = Message.obtain();
                            localMessage2.what = 1792;
                            localMessage2.obj = arrayOfString[1];
                            CollageRenderTask.this.messageHandler.sendMessage(localMessage2);
                        }
                        else if ((arrayOfString[0] != null) && (arrayOfString[0].equals("2")))
                        {
                            Message localMessage1 = Message.obtain();
                            localMessage1.what = 1793;
                            localMessage1.obj = arrayOfString[1];
                            CollageRenderTask.this.messageHandler.sendMessage(localMessage1);
                        }
                        else if ((arrayOfString[0] != null) && (arrayOfString[0].equals("3")))
                        {
                            CollageRenderTask.this.messageHandler.sendEmptyMessage(1794);
                        }
                        else
                        {
                            Message localMessage3 = Message.obtain();
                            localMessage3.what = 1792;
                            localMessage3.obj = arrayOfString[1];
                            CollageRenderTask.this.messageHandler.sendMessage(localMessage3);
                        }
                    }
                    else
                    {
                        CollageRenderTask.this.listener.notifyError(145);
                    }
                }
                catch (OutOfMemoryError localOutOfMemoryError)
                {
                    // Each output size steps down one size and posts message 1 to the handler:
                    // 2048, 1920, 1660, 1080, 1024, 720, 540, 480, 320. Anything above 2048 drops
                    // to 2048. Any size outside this ladder, including 320, reports error 146
                    // without a retry.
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
                catch (Exception localException)
                {
                    // Uses the same "No space" matching as saveCollageImage.
                    if ((localException.getMessage() + "").contains("No space"))
                    {
                        CollageRenderTask.this.messageHandler.sendEmptyMessage(1794);
                    }
                    else
                    {
                        CollageRenderTask.this.messageHandler.sendEmptyMessage(1792);
                        ErrorReporter.report(CollageRenderTask.this.activity, CollageRenderTask.this.messageHandler, localException, "FreeP/3");
                    }
                }
            }
        }).start();
    }

    /**
     * With paramBoolean true, the tiles are laid as a grid from the top-left corner. With false,
     * the image is scaled to cover the canvas and centred, cropping the overflow. tileBitmap must
     * be loaded first.
     */
    public void drawTiledOrFit(Canvas paramCanvas, boolean paramBoolean)
    {
        if (paramBoolean)
        {
            // Matching the canvas density stops drawBitmap from rescaling each tile by density.
            this.tileBitmap.setDensity(paramCanvas.getDensity());
            for (int i = 0; i < this.tileRows; i++)
                for (int j = 0; j < this.tileColumns; j++)
                    paramCanvas.drawBitmap(this.tileBitmap, j * this.tileBitmap.getWidth(), i * this.tileBitmap.getHeight(), null);
        }
        else
        {
            Matrix localMatrix = new Matrix();
            int k = this.tileBitmap.getWidth();
            int m = this.tileBitmap.getHeight();
            int i1 = this.canvasWidth;
            int i2 = this.canvasHeight;
            float f1;
            // The cover scale is the larger of the two side ratios. For example, a 1000x1000 image
            // on a 1440x1920 canvas gives 1.92 and a 1920x1920 draw shifted by (-240, 0).
            if ((float)i1 / i2 > (float)k / m)
                f1 = 1.0F * i1 / k;
            else
                f1 = 1.0F * i2 / m;
            localMatrix.postScale(f1, f1);
            localMatrix.postTranslate(-0.5F * k * f1 + this.canvasWidth / 2.0F, -0.5F * m * f1 + this.canvasHeight / 2.0F);
            paramCanvas.drawBitmap(this.tileBitmap, localMatrix, new Paint());
        }
    }

    /**
     * true loads a tiled background, false a fit background; a null path loads nothing.
     */
    public void loadBackground(String paramString, boolean paramBoolean)
    {
        if (paramBoolean)
        {
            loadTileBitmap(paramString);
            return;
        }
        loadFullBitmap(paramString);
    }

    private void reportProgress(int paramInt)
    {
        this.listener.notifyProgress(paramInt, 1);
    }

    /**
     * Always saves to the default directory, not the alternate one.
     */
    private String[] saveToDefaultDir(int paramInt1, int paramInt2)
    {
        return saveCollageImage(paramInt1, paramInt2, false);
    }
}
