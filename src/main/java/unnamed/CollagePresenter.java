/*
 * Lays out a photo collage on one canvas. The constructor pulls settings from the AppConfig
 * singleton and the activity preferences, then picks the layout table for the photo count.
 * onFinish sizes and inflates the canvas, fills the shared pieces list through BitmapManager,
 * computes each cell's region and clip path, and starts a worker thread that renders the bitmaps
 * and reports through messageHandler or handler. attachLayout needs pieces to match photos in
 * count; it puts the bitmaps into the piece views, found by id index + 1, and stacks the doodle
 * and sticker overlays on top. The render thread, detach and recycleBitmaps all synchronize on
 * pieces, and isEditing stops attachLayout.
 */
package unnamed;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.Region;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.lanlavo.collage.activities.CollageActivity;
import com.lanlavo.collage.activities.ParentActivity;
import com.lanlavo.collage.view.PhotoView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParserException;

import photoeditorfree.photoeditorpro.photoeditor.R;

/**
 * Builds the collage canvas from the shared AppConfig, loads one piece per photo, renders their
 * bitmaps on a worker thread and restores stickers and doodles on top.
 */
public class CollagePresenter extends BaseCollagePresenter {

    /**
     * With needDraw set, AppConfig's customization, background, scale and rounding settings are
     * reset and the mode is chosen anew; otherwise AppConfig's existing values are kept. The
     * fields are copied from AppConfig only after the preference step, so they see the values just
     * written there.
     */
    public CollagePresenter(boolean needDraw, ParentActivity activity, ImageItem[] photos, CollageListener messageHandler,
                            PhotoView stickerView, DoodleHolder pageController) {

        this.isDirty = needDraw;
        this.activity = activity;
        this.photos = photos;
        this.messageHandler = messageHandler;
        this.photoView = stickerView;
        this.pageController = pageController;

        activity.getWindow().setFormat(PixelFormat.OPAQUE);

        AppConfig config = AppConfig.getInstance();
        if( needDraw ) {
            config.setCustomized( false );
            config.setBackgroundIndex( 0 );
            config.setScale( 1.0f );
            config.setRounded( false );

            if( config.isRandomLayout() ) {
                // Indexed by photo count minus one, so three photos read defaultLayouts[2]; an
                // empty photos array throws ArrayIndexOutOfBoundsException here.
                int count = LayoutCounts.defaultLayouts[ this.photos.length - 1 ];

                config.setLayoutGroup( 0 );
                config.setMode( count );
                config.setLastMode( count );

            } else {
                config.setMode( 0 );
                config.setLastMode( 0 );
            }

        }

        // A null sticker list in AppConfig leaves the stickers field as it was.
        if( config.getStickers() != null ) {
            this.stickers = config.getStickers();
        }

        // Read before the preference step because the spacing default depends on it: shape 0
        // defaults to 0.64, any other shape to 1.45.
        this.shapeIndex = config.getShapeIndex();

        // Type 4 keeps whatever ratios and save scale AppConfig already holds.
        if( config.getType() != 4 ) {
            SharedPreferences pref = activity.getPreferences(Activity.MODE_PRIVATE);
            // A stored value wins over the default, which applies only when the key is absent; the
            // preferences are private to this activity.
            config.setPadding( pref.getFloat( "00xNH0oR", 0.64f ) );

            if( this.shapeIndex == 0 ) {
                config.setSpacing( pref.getFloat( "KGny5FJI", 0.64f ) );

            } else {
                config.setSpacing( pref.getFloat( "KGny5FJI", 1.45f ) );
            }

            // Save scale falls back to 0 when nothing is stored.
            config.setSaveScale( pref.getFloat( "ZYTE4Nms", 0 ) );
        }

        this.mode = config.getMode();
        this.colorIndex = config.getColorIndex();
        this.shapeIndex = config.getShapeIndex();
        this.patternRow = config.getPatternRow();
        this.patternColumn = config.getPatternColumn();
        this.texts = config.getTexts();

        // Must follow the read of mode, since it resets mode to 0 when the chosen table has no
        // entry at that index.
        selectLayoutCounts();
    }

    /**
     * Turns the parallel path and transform lists in AppConfig into StickerItems on the sticker
     * view; both lists must be non-null and equal in length or nothing is added. Transform values
     * are percentages: x 50 and scale 120 become relativeX 0.5 and relativeScale 1.2, while angle
     * is used as is. Null paths are skipped, and each map needs all four keys, since a missing one
     * unboxes null and throws NullPointerException.
     */
    private void addStickers() {
        List<String> pics = AppConfig.getInstance().getStickerPaths();
        List<Map<String, Float>> maps = AppConfig.getInstance().getStickerTransforms();

        if( pics == null || maps == null || pics.size() != maps.size() )
            return;

        for( int i = 0; i < pics.size(); ++i ) {
            StickerItem item = new StickerItem( this.activity );
            item.sourceType = 2;
            item.path = pics.get(i);
            if( item.path == null )
                continue;

            Map<String, Float> map = maps.get(i);
            item.relativeX = map.get("x") / 100.0f;
            item.relativeY = map.get("y") / 100.0f;
            item.angle = map.get("angle");
            item.relativeScale = map.get("scale") / 100.0f;

            this.photoView.addItem( item );
        }
    }

    private void reset() {
    }

    /**
     * Creates the bitmaps on a new thread, pairing pieces.get(i) with photos[i], so the list must
     * be in photo order and no longer than photos. The loop holds the pieces lock so detach and
     * recycleBitmaps cannot clear the list mid-render. The first null or recycled bitmap stops the
     * loop, recycles everything and sends 1795 to handler with that photo's source. Full success
     * sends 2755 to messageHandler, and an OutOfMemoryError recycles and sends error 141.
     */
    private void renderBitmapsAsync( final int width, final int height ) {
        new Thread( new Runnable() {
            public void run() {
                try {

                    // count doubles as the progress counter: after piece 0 succeeds progress is
                    // 25, after piece 3 it is 40. On failure count still indexes the failing
                    // photo, because break skips the increment.
                    int count = 0;
                    boolean pieceFailed = false;
                    synchronized( pieces ) {
                        for( ; count < pieces.size(); ++count ) {
                            Bitmap finalBitmap = null;

                            //创建拼图位图
                            CollageBitmapTask piece = pieces.get( count );
                            finalBitmap =
                                    piece.createBitmap( activity, photos[ count ],
                                            width, height, shapeIndex );

                            if( finalBitmap == null || finalBitmap.isRecycled() ) {
                                pieceFailed = true;
                                break;//判断是否内存不足
                            }

                            //设置初始化的成功进度
                            messageHandler.updateProgress( ( count * 5 ) + 25, 0 );
                        }
                    }//synchronized

                    //根据结果发送一个消息
                    if( pieceFailed ) {
                        // Runs after the synchronized block has ended; recycleBitmaps takes the
                        // same lock itself.
                        recycleBitmaps();

                        Message msg = Message.obtain();
                        msg.what = 1795;
                        msg.obj = photos[ count ].source;
                        handler.sendMessage( msg );

                    } else {
                        messageHandler.sendEmptyMessage( 2755 );
                    }

                } catch( OutOfMemoryError e ) {
                    recycleBitmaps();
                    sendErrorMessage( 141 );
                }
            }
        } ).start();
    }

    /**
     * Picks where the pieces come from, in priority order. A custom layout loads by photo count.
     * Otherwise a pending cell list saved by recycleBitmaps rebuilds the previous geometry.
     * Otherwise the pieceSizes entry at mode is laid out on the given canvas size.
     */
    private void exportCollage( int width, int height ) {
        if( AppConfig.getInstance().isCustomLayout() ) {
            BitmapManager.getInstance().loadPiecesForCount( activity, pieces, photos.length );

        } else {
            if( AppConfig.getInstance().getPendingLayout() != null ) {
                BitmapManager.getInstance().loadPiecesFromLayout( activity, pieces, AppConfig.getInstance().getPendingLayout() );

                // Cleared so the saved cells shape only this one build; the next build falls back
                // to the table.
                AppConfig.getInstance().setPendingLayout( null );

            } else {
                BitmapManager.getInstance().loadPieces( activity, pieces, pieceSizes, mode, width, height, photos.length );
            }
        }
    }

    /**
     * With touch enabled, each piece's cell is stored in AppConfig before recycling so the
     * geometry survives; cells are stored only if there was at least one non-null piece. Otherwise
     * the flag is only turned on, so the next call stores cells. Both paths empty the list under
     * its lock.
     */
    private void recycleBitmaps() {
        if( this.pieces == null )
            return;

        if( isTouchEnabled ) {
            List<CollageCell> cells = new ArrayList<>();
            synchronized( pieces ) {
                for( CollageBitmapTask piece : pieces ) {
                    if( piece == null )
                        continue;

                    cells.add( piece.cell );

                    piece.recycle();
                }

                if( cells.size() > 0 )
                    AppConfig.getInstance().setPendingLayout( cells );

                pieces.clear();
            }

        } else {
            isTouchEnabled = true;

            synchronized( pieces ) {
                for( CollageBitmapTask piece : pieces ) {
                    if( piece == null )
                        continue;

                    piece.recycle();
                }
                pieces.clear();
            }
        }
    }

    /**
     * Reads backgroundLayout's current layout params, so in onFinish it runs after the layout is
     * inflated.
     */
    private void updateLayoutSize() {
        canvasWidth = backgroundLayout.getLayoutParams().width;
        canvasHeight = backgroundLayout.getLayoutParams().height;

        onCanvasSizeChanged();
    }

    /**
     * Converts each photo's cell from percentages to pixels, fills its hit region and builds its
     * clip path. On a canvas 1000 px wide, originX 10 and width 40 give left 100 and right 500.
     * Polygon cells get a region traced from their local points offset by left and top;
     * rectangular cells get the plain rectangle. Every cell needs at least one local point, since
     * point 0 is read for both shapes.
     */
    private void computeClipPaths( int width, int height ) {
        float sx, sy;
        float dx0, dy0;
        float dx1, dy1;
        float px0, py0;
        float px1, py1;

        for( ImageItem item : photos ) {
            CollageCell cell = item.cell;
            if( cell == null ) {
                // onFinish catches this like any OutOfMemoryError; its message matches neither
                // retry string, so scale returns to 1 and error 143 is sent.
                throw new OutOfMemoryError( "oom" );
            }

            int left = Math.round( cell.originX * width / 100f );
            int top = Math.round( cell.originY * height / 100f );
            int right = Math.round( cell.width * width / 100f ) + left;
            int bottom = Math.round( cell.height * height / 100f ) + top;

            if( cell.polygon ) {
                Path path = new Path();

                sx = cell.localPoints.get(0).x * width / 100f;
                sy = cell.localPoints.get(0).y * height / 100f;
                dx0 = sx + left;
                dy0 = sy + top;
                path.moveTo( dx0, dy0 );

                for( int i = 1; i < cell.localPoints.size(); ++i ) {
                    sx = cell.localPoints.get(i).x * width / 100f;
                    sy = cell.localPoints.get(i).y * height / 100f;
                    dx1 = sx + left;
                    dy1 = sy + top;
                    path.lineTo( dx1, dy1 );
                }

                path.close();

                RectF rect = new RectF();
                path.computeBounds( rect, true );

                // Region.setPath keeps only the part of the path inside the clip region, here the
                // path's own bounds truncated to ints.
                cell.region.setPath( path, new Region(
                        (int)(rect.left), (int)(rect.top),
                        (int)(rect.right), (int)(rect.bottom)) );
            } else {
                cell.region.set( left, top, right, bottom );
            }

            //let's clip the scale bounds now
            Path clipPath = new Path();
            // The clip path stays in cell-local pixels with no left/top offset, and each point
            // moves one pixel away from the cell center on each axis. Center and points are
            // compared in percent before scaling: on a canvas 400 wide, x 0 below center 50 gives
            // -1, which is clamped to 0, and x 100 gives 401. Only the lower bound is clamped.
            int size = cell.localPoints.size();

            //get the center for later use
            float centerX = cell.center.x;
            float centerY = cell.center.y;

            sx = cell.localPoints.get(0).x;
            sy = cell.localPoints.get(0).y;
            if( sx < centerX )
                px0 = sx * width / 100f - 1;
            else
                px0 = sx * width / 100f + 1;

            if( sy < centerY )
                py0 = sy * height / 100f - 1;
            else
                py0 = sy * height / 100f + 1;

            if( px0 < 0 ) px0 = 0;
            if( py0 < 0 ) py0 = 0;

            clipPath.moveTo( px0, py0 );

            for( int i = 1; i < size; ++i ) {
                sx = cell.localPoints.get(i).x;
                sy = cell.localPoints.get(i).y;

                if( sx < centerX )
                    px1 = sx * width / 100f - 1;
                else
                    px1 = sx * width / 100f + 1;

                if( sy < centerY )
                    py1 = sy * height / 100f - 1;
                else
                    py1 = sy * height / 100f + 1;

                if( px1 < 0 ) px1 = 0;
                if( py1 < 0 ) py1 = 0;

                clipPath.lineTo( px1, py1 );
            }

            clipPath.close();
            cell.clipPath = clipPath;
        }
    }

    /**
     * The sticker view and the doodle controller share backgroundLayout's params so they overlay the
     * canvas exactly; the controller also gets the size explicitly.
     */
    private void applyLayoutParams() {
        RelativeLayout.LayoutParams params =
                (RelativeLayout.LayoutParams) backgroundLayout.getLayoutParams();

        if( this.photoView != null )
            this.photoView.setLayoutParams( params );

        if( this.pageController != null ) {
            this.pageController.setLayoutParams( params );

            this.pageController.setViewWidth( params.width );
            this.pageController.setViewHeight( params.height );
        }
    }

    /**
     * Sizes and inflates a fresh canvas container. The screen is treated as portrait, and the
     * canvas gets the height left after the button, offset, scroll, icon and type-view heights. It
     * is fitted to the ratio from getHorizontalSpacing, taken as width over height. Example: 1080
     * wide with 1300 left; ratio 1.0 exceeds 1080/1300 ≈ 0.83, so height becomes 1080 and the
     * canvas is 1080x1080, or 810x810 at scale 0.75. Ratio 0.5 instead gives width 650 and height
     * 1300.
     */
    public void buildLayout() {
        if (this.container != null ) {
            this.container.removeAllViews();
        }

        float canvasRatio = AppConfig.getInstance().getHorizontalSpacing();

        viewHeight = this.activity.getResources().getDisplayMetrics().heightPixels;
        viewWidth = this.activity.getResources().getDisplayMetrics().widthPixels;
        // Swaps so viewHeight is the longer side whatever the current orientation.
        if( viewHeight < viewWidth ) {
            int h = viewHeight;
            viewHeight = viewWidth;
            viewWidth = h;
        }

        //计算尺寸先可用的宽高
        float availWidth = viewWidth;
        float availHeight = viewHeight;
        float buttonHeight = this.activity.getResources().getDimension(R.dimen.e_);
        float bottomoffset = this.activity.getResources().getDimension(R.dimen.bi);
        float scrollHeight = this.activity.getScrollHeight();
        float iconLayoutHeight = this.activity.getResources().getDimension(R.dimen.ds);

        //计算下方操作的按钮是否显示的情况下 在进行主题屏 的布局
        View imgbutton = this.activity.findViewById(R.id.ih);
        // The button bar is hidden when AdRemovalState reports removal or AppConfig.buttonsHidden
        // is set. When it is shown, a pending refresh on CollageActivity runs once and its flag is
        // cleared.
        if( imgbutton != null ) {
            if (AdRemovalState.isRemoved()) {
                imgbutton.setVisibility(View.GONE);
            } else {
                if (AppConfig.buttonsHidden) {
                    imgbutton.setVisibility(View.GONE);
                } else {
                    imgbutton.setVisibility(View.VISIBLE);
                    if (this.activity instanceof CollageActivity) {
                        if ( ( (CollageActivity) this.activity).pendingRefresh ) {
                            ( (CollageActivity) activity).pendingRefresh = false;
                            ( (CollageActivity) activity).refreshButtons();
                        }
                    }
                }
            }
        }

        // A visible bar reserves its inner container's explicit height when that is positive, else
        // the activity's scroll height. A hidden bar reserves nothing, which gives that space to
        // the canvas.
        if( imgbutton != null && imgbutton.getVisibility() == View.VISIBLE ) {
            View btviewcontainer = imgbutton.findViewById( R.id.ii);
            if( btviewcontainer != null ) {
                int height = btviewcontainer.getLayoutParams().height;
                if( height > 0 )
                    scrollHeight = height;
            }

        } else {
            scrollHeight = 0f;
        }
        float typeViewHeight = AppConfig.typeViewHeight;

        //高宽比>gap:设置宽=可用高度*比例   反之设置高=可用宽度/比例
        int w = (int) availWidth;
        int h = (int) ( availHeight - buttonHeight - bottomoffset - scrollHeight - iconLayoutHeight - typeViewHeight );
        availHeight = h;
        if( canvasRatio < availWidth / availHeight ) {
            w = (int) (availHeight * canvasRatio);
        } else {
            h = (int) (availWidth / canvasRatio);
        }

        // onFinish lowers scale to 0.75 or 0.5 after specific OutOfMemoryErrors, which shrinks the
        // canvas and so its bitmaps.
        int layoutWidth = (int) ( w * this.scale );
        int layoutHeight = (int) ( h * this.scale );
        // Inflated without a parent, so its size comes only from the params set below.
        this.container = (ViewGroup) LayoutInflater.from( this.activity ).inflate( R.layout.ae, null);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT );
        params.width = layoutWidth;
        params.height = layoutHeight;
        this.container.setLayoutParams( params );

        this.rootLayout = (RelativeLayout) this.container.findViewById( R.id.in );
        this.backgroundLayout = (LinearLayout) this.container.findViewById( R.id.bn );

        // attachLayout re-adds backgroundView only when it is non-null and backgroundLayout is empty.
        this.backgroundLayout.removeAllViews();
        this.backgroundView = null;
    }

    /**
     * Chooses the layout table for photo counts 1 to 20; any other count gets an empty table,
     * which then forces mode to 0. With null photos the error is reported and pieceSizes and mode
     * stay unchanged.
     */
    public void selectLayoutCounts() {
        if( this.photos == null ) {
            ErrorReporter.report("i", this.activity, true );
            return;
        }

        switch( this.photos.length ) {
            case 1:
                this.pieceSizes = LayoutCounts.layouts1;
                break;

            case 2:
                this.pieceSizes = LayoutCounts.layouts2;
                break;

            case 3:
                this.pieceSizes = LayoutCounts.layouts3;
                break;

            case 4:
                this.pieceSizes = LayoutCounts.layouts4;
                break;

            case 5:
                this.pieceSizes = LayoutCounts.layouts5;
                break;

            case 6:
                this.pieceSizes = LayoutCounts.layouts6;
                break;

            case 7:
                this.pieceSizes = LayoutCounts.layouts7;
                break;

            case 8:
                this.pieceSizes = LayoutCounts.layouts8;
                break;

            case 9:
                this.pieceSizes = LayoutCounts.layouts9;
                break;

            case 10:
                this.pieceSizes = LayoutCounts.layouts10;
                break;

            case 11:
                this.pieceSizes = LayoutCounts.layouts11;
                break;

            case 12:
                this.pieceSizes = LayoutCounts.layouts12;
                break;

            case 13:
                this.pieceSizes = LayoutCounts.layouts13;
                break;

            case 14:
                this.pieceSizes = LayoutCounts.layouts14;
                break;

            case 15:
                this.pieceSizes = LayoutCounts.layouts15;
                break;

            case 16:
                this.pieceSizes = LayoutCounts.layouts16;
                break;

            case 17:
                this.pieceSizes = LayoutCounts.layouts17;
                break;

            case 18:
                this.pieceSizes = LayoutCounts.layouts18;
                break;

            case 19:
                this.pieceSizes = LayoutCounts.layouts19;
                break;

            case 20:
                this.pieceSizes = LayoutCounts.layouts20;
                break;

            default:
                this.pieceSizes = new int[0];
                break;

        }

        // Clamps an out-of-range mode; for example, mode 7 with a five-entry table becomes 0.
        if( pieceSizes != null && this.mode >= pieceSizes.length ) {
            this.mode = 0;
        }
    }

    @Override
    public void destroy() {
        // Setting isEditing makes any later attachLayout return without touching views.
        isEditing = true;

        if( this.container != null ) {
            this.container.removeAllViews();
        }

        recycleBitmaps();
    }

    @Override
    public void detach() {
        // Clears the list without recycling the bitmaps, under the lock the render thread holds.
        isEditing = true;

        if( this.pieces != null  )
            synchronized( pieces ) {
                this.pieces.clear();
            }
    }

    //交换
    @Override
    public void swapPhotos( int from, int to ) {
        // Exchanges the two ImageItems while each position keeps its cell geometry. With A at 0 in
        // cell C0 and B at 1 in C1, swap(0, 1) leaves B at 0 with a copy of C0, and a copy of A at
        // 1 with C1. Both items save their state first, the cell at from is cloned before it is
        // overwritten, and handler then receives msgSwap with from and to.
        this.photos[ from ].saveState();
        this.photos[ to ].saveState();

        ImageItem temp = this.photos[ from ].clone();

        CollageCell fromCell = this.photos[ from ].cell.clone();

        this.photos[ from ] = this.photos[ to ];

        this.photos[ to ] = temp;

        // each position keeps its own cell
        temp.cell = this.photos[ from ].cell;
        this.photos[ from ].cell = fromCell;

        Message msg = Message.obtain();
        msg.what = msgSwap;
        msg.arg1 = from;
        msg.arg2 = to;
        handler.sendMessage( msg );
    }

    //调换2个View的图片
    @Override
    public void swapBitmaps( int pos1, int pos2 ) {
        // Exchanges the two positions' bitmaps, starting from what the views currently show, then
        // rebuilds each with createBitmap from the photo now at that position, so after swapPhotos
        // each view gets the item moved into it. Views are found by id position + 1. An
        // OutOfMemoryError sends 44053 and error 161 and skips the re-layout; success re-lays and
        // sets both views, then sends 44053.
        if( this.pieces == null || this.pieces.size() == 0 )
            return;

        Logger.log("59");
        CollageBitmapTask bitmapTask1 = this.pieces.get( pos1 );
        CollageBitmapTask bitmapTask2 = this.pieces.get( pos2 );

        CollageImageView imageView1 = (CollageImageView) this.container.findViewById( pos1 + 1 );
        CollageImageView imageView2 = (CollageImageView) this.container.findViewById( pos2 + 1 );

        //交换图片
        Bitmap temp = imageView1.bitmap;
        bitmapTask1.bitmap = imageView2.bitmap;
        bitmapTask2.bitmap = temp;

        //暂存图片上的对象
        ImageItem photo1 = imageView1.imageItem = this.photos[ pos1 ];
        ImageItem photo2 = imageView2.imageItem = this.photos[ pos2 ];

        imageView1.original = imageView1.imageItem.original;
        imageView2.original = photo2.original;

        try {
            bitmapTask1.createBitmap( this.activity, photo1, bitmapTask1.width, bitmapTask1.height, this.shapeIndex );
            bitmapTask2.createBitmap( this.activity, this.photos[ pos2 ], bitmapTask2.width, bitmapTask2.height, this.shapeIndex );

        } catch( OutOfMemoryError e ) {
            messageHandler.sendEmptyMessage( 44053 );
            sendErrorMessage( 161 );

            return;
        }

        //预览重绘
        imageView1.layoutBitmap( imageView1.viewWidth, imageView1.viewHeight, bitmapTask1.bitmap );
        imageView1.setBitmap( bitmapTask1.bitmap );

        imageView2.layoutBitmap( imageView2.viewWidth, imageView2.viewHeight, bitmapTask2.bitmap );
        imageView2.setBitmap( bitmapTask2.bitmap );

        messageHandler.sendEmptyMessage( 44053 );
    }

    /**
     * Re-inflates the piece views and recomputes clip paths from rootLayout's size. If pieces
     * still match photos in count, each view's bitmap is re-laid at its cell's pixel size: a
     * parent 1000 wide and cell width 40 give 400. Only type 1 highlights the pieces, and a
     * missing view triggers a full onFinish rebuild and ends the loop.
     */
    @Override
    public void refreshLayout( int type ) {
        loadCollageLayout( this.rootLayout );

        computeClipPaths( rootLayout.getLayoutParams().width, rootLayout.getLayoutParams().height );

        float sx, sy;

        // A count mismatch, such as after detach emptied the list, skips the re-layout.
        if( pieces.size() != photos.length ) {
            return;
        }

        for (int i=0; i<photos.length; ++i) {
            CollageImageView piece = (CollageImageView) this.rootLayout.findViewById( i + 1 );
            if (piece == null) {
                onFinish();
                break;
            }

            sx = piece.parentWidth * piece.cell.width / 100f;
            sy = piece.parentHeight * piece.cell.height / 100f;
            piece.layoutBitmap( sx, sy, piece.bitmap );

            piece.highlighted = ( type == 1 );
            piece.invalidate();
        }
    }

    /**
     * Appends the on-screen items to the stored lists and publishes them to AppConfig. Items
     * already stored are not added again, and the doodle list is cleared afterwards, so a repeated
     * call adds nothing twice.
     */
    @Override
    public void saveItems() {
        if( this.texts == null )
            this.texts = new ArrayList<Doodle>();

        if( this.photoView != null ) {
            if( this.stickers == null )
                this.stickers = new ArrayList<>();
            this.stickers.removeAll( this.photoView.getItems() );
            this.stickers.addAll( this.photoView.getItems() );

            AppConfig.getInstance().setStickers( this.stickers );
        }

        if( this.pageController != null && this.pageController.getDoodleList().size() > 0 ) {
            this.texts.addAll( this.pageController.getDoodleList() );
            AppConfig.getInstance().setTexts( this.texts );

            this.pageController.getDoodleList().clear();
        }
    }

    /**
     * Returns the photo at pos to its untransformed state: scale 1, no offset, rotation 0, no flip
     * and both directions 1. It records the origin flag and rebinds the view to the piece's
     * existing bitmap without recreating it. Nothing happens while pieces is null or empty.
     */
    @Override
    public void resetPhoto( int pos, boolean origin ) {
        if( this.pieces == null || this.pieces.size() == 0 )
            return;

        ImageViewBase imageView = (CollageImageView) this.container.findViewById( pos + 1 );
        CollageBitmapTask piece = this.pieces.get( pos );

        // get the photo
        ImageItem photo = this.photos[ pos ];
        photo.original = origin;

        // reset scale and position
        photo.scale = 1.0f;
        photo.translateX = 0.0f;
        photo.translateY = 0.0f;

        // set rotation to 0
        photo.rotation = 0;

        photo.flip = 0;

        photo.directionX = 1;
        photo.directionY = 1;

        // set the new image wrapper on the image
        imageView.imageItem = photo;

        // assign the bitmap back to the image
        imageView.setBitmap( piece.bitmap );
    }

    /**
     * Rebuilds the whole collage, reporting progress 11 to 21. The order is required: recycling
     * runs first so the old cells can be saved as a pending layout, and buildLayout creates the
     * container and rootLayout that the later steps read. Pieces are loaded at rootLayout's size,
     * views are inflated before their params are read, and clip paths need every photo to have a
     * cell. Rendering then continues on the worker thread at the container's size.
     */
    @Override
    public void onFinish() {
        try {
            // Cells are saved only once isTouchEnabled is set, and the first recycle without it
            // turns it on; exportCollage consumes the saved cells.
            recycleBitmaps();
            messageHandler.updateProgress( 11, 0 );

            // get layout first
            buildLayout();
            messageHandler.updateProgress( 12, 0 );

            // check for null
            if( rootLayout == null ) {
                ErrorReporter.report("j", activity, true );
                return;
            }

            exportCollage( rootLayout.getLayoutParams().width, rootLayout.getLayoutParams().height );
            messageHandler.updateProgress( 13, 0 );

            // load collage layout
            loadCollageLayout( rootLayout );
            messageHandler.updateProgress( 14, 0 );

            // update the size of the layouts
            updateLayoutSize();
            messageHandler.updateProgress( 15, 0 );

            messageHandler.updateProgress( 16, 0 );
            messageHandler.updateProgress( 17, 0 );

            // apply new layout params to sticker/doodle view
            applyLayoutParams();
            messageHandler.updateProgress( 18, 0 );

            // setup the editor
            setupEditor();
            messageHandler.updateProgress( 19, 0 );
            computeClipPaths(rootLayout.getLayoutParams().width, rootLayout.getLayoutParams().height);
            messageHandler.updateProgress( 20, 0 );

            // render the photos
            renderBitmapsAsync(container.getLayoutParams().width, container.getLayoutParams().height);
            messageHandler.updateProgress( 21, 0 );

        } catch( OutOfMemoryError e ) {
            // For the two known messages, scale steps from 1 to 0.75 to 0.5, and each step posts
            // msgRefresh for another build. A failure at 0.5 restores scale 1 and sends error 142.
            // Any other message, or none, restores scale 1 and sends error 143.
            recycleBitmaps();

            if( e.getMessage() != null && ( e.getMessage().equals("iwekdlapxpaka") || e.getMessage().equals("podjfawof3cxc") ) ) {
                if( this.scale == 1.0f ) {
                    this.scale = 0.75f;

                    handler.sendEmptyMessage(msgRefresh);

                } else if( this.scale == 0.75f ) {
                    this.scale = 0.5f;

                    handler.sendEmptyMessage(msgRefresh);

                } else {
                    this.scale = 1.0f;
                    sendErrorMessage( 142 );
                }

            } else {
                this.scale = 1.0f;
                sendErrorMessage( 143 );
            }
        }
    }

    /**
     * Puts the rendered bitmaps into the piece views and mounts the canvas into layout. It does
     * nothing once destroy or detach has set isEditing, and it sends 2759 instead if pieces no
     * longer match photos in count. Progress runs 74, 75, then i*2 + 76 per piece, so piece 4
     * reports 84.
     */
    @Override
    public void attachLayout( RelativeLayout layout, View.OnTouchListener touchListener, View.OnClickListener clickListener ) {
        if( this.isEditing )
            return;

        messageHandler.updateProgress( 74, 0 );

        if( this.backgroundView != null && this.backgroundLayout.getChildCount() == 0 ) {
            this.backgroundLayout.addView( this.backgroundView );
        }

        messageHandler.updateProgress( 75, 0 );

        if( this.pieces.size() != photos.length ) {
            messageHandler.sendEmptyMessage( 2759 );
            return;
        }

        for( int i=0; i < photos.length; ++i ) {
            CollageImageView piece = (CollageImageView) this.rootLayout.findViewById( ( i + 1 ) );
            if( piece == null ) {
                onFinish();
                break;
            }

            // Each view is sized to its cell's share of the piece size in pixels.
            piece.layoutBitmap(pieces.get(i).width * pieces.get(i).cell.width / 100f,
                    pieces.get(i).height * pieces.get(i).cell.height / 100f,
                    pieces.get(i).bitmap);
            piece.setBitmap( pieces.get(i).bitmap );

            messageHandler.updateProgress( ( i * 2 ) + 76, 0 );
        }

        // A view can have only one parent, so each overlay is detached from its old one first. The
        // doodle layer is added before the sticker layer, so stickers draw above doodles.
        if( this.pageController != null ) {
            ViewGroup parent = (ViewGroup) this.pageController.getParent();
            if( parent != null ) {
                parent.removeView( this.pageController );
            }

            this.container.addView( this.pageController );
        }
        //裁减框文字贴纸的view
        if( this.photoView != null ) {
            ViewGroup parent = (ViewGroup) this.photoView.getParent();
            if( parent != null ) {
                parent.removeView( photoView );
            }
            container.addView( photoView );
        }

        // Sets only a bottom margin on the host, then replaces all of its children with the
        // container.
        RelativeLayout.LayoutParams layParams = (RelativeLayout.LayoutParams) layout.getLayoutParams();
        layParams.setMargins( 0, 0, 0, (int) this.activity.getResources().getDimension( R.dimen.eu ));
        layout.setLayoutParams( layParams );

        layout.removeAllViews();
        layout.addView( this.container );

        this.rootLayout.setOnTouchListener( touchListener );
    }

    //设置贴图与文字的缩放比例
    @Override
    public void setupEditor() {
        // Fills the overlays and rescales their items to the current sticker view size. For a new
        // collage of type 4 with no stored stickers, the AppConfig stickers are added first.
        // Stored items are copied into the sticker view and doodle controller only when those are
        // empty, with PicItems excluded, and the stored lists are then cleared. Both branches cast
        // the activity to CollageActivity, so it must be one.
        if( this.photoView == null )
            return;

        //新建拼图的时候第一次保存 设置贴图
        if( this.isDirty && ( this.stickers == null || this.stickers.size() == 0 ) ){
            int type = AppConfig.getInstance().getType();
            if( type == 4 ) {
                addStickers();
                reset();
            }
        }

        if( this.stickers != null && this.stickers.size() > 0 ) {
            if( photoView.getItems().size() == 0 ) {
                for( CollageItem item : this.stickers ) {
                    if( item instanceof PicItem ) {
                        continue;
                    }
                    item.editing = false;
                    photoView.addItem( item );
                }

                ( (CollageActivity) activity ).onItemsRestored();
            }
            this.stickers.clear();

        } else {
            ( (CollageActivity) activity ).onItemsRestored();
        }

        if( this.texts != null && this.texts.size() > 0 ) {
            if( pageController != null ) {
                if( this.pageController.getDoodleList().size() == 0 )
                    pageController.getDoodleList().addAll(this.texts);
            }
            this.texts.clear();
        }

        // The new size that existing items are scaled to.
        int w = this.photoView.getLayoutParams().width;
        int h = this.photoView.getLayoutParams().height;

        //设置文字及贴纸的缩放大小
        for( CollageItem item : this.photoView.getItems() ) {
            if( item instanceof TextSticker ) {
                TextSticker e = ( (TextSticker) item );

                //设置为 新的显示大小
                float sclW = (float) w / (float) e.canvasWidth;
                float sclH = (float) h / (float) e.canvasHeight;
                e.canvasWidth = w;
                e.canvasHeight = h;

                float oldX = e.positionX;
                float oldY = e.positionY;//初始化当前的位置

                e.resetMatrix();

                //location the center of the bounds
                e.translate( -oldX, -oldY );

                e.setTransform( e.currentScale * sclW, e.angle, oldX * sclW, oldY * sclH );

                e.updateBounds();
                item.editing = false;
                continue;

            } else if(item instanceof StickerItem ) {
                StickerItem e = ((StickerItem) item);

                // A zero or negative stored size skips the scaling, avoiding division by zero; the
                // item then just adopts the new size.
                if (e.canvasWidth > 0 && e.canvasHeight > 0) {
                    float sclW = (float) w / (float) e.canvasWidth;
                    float sclH = (float) h / (float) e.canvasHeight;


                    e.positionX *= sclW;
                    e.positionY *= sclH;
                }
                e.canvasWidth = w;
                e.canvasHeight = h;
                e.updateMatrix();
            }
        }
    }

    /**
     * Has BitmapManager inflate the piece views into the container, root and background layouts
     * for the current photos and pieces.
     */
    private void loadCollageLayout( RelativeLayout rootLayout ) {
        try {
            BitmapManager.getInstance().inflateLayout(
                    this.container, rootLayout, this.backgroundLayout,this.activity,
                    this.photos, false, this.pieces);

        } catch( XmlPullParserException | IOException e ) {}
    }
}
