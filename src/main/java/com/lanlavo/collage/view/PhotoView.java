/*
 * Draws a collage's layered items (pictures, text stickers and decoration stickers) plus the four
 * edge handles of a selected cell, and turns touches into selecting, dragging, rotating, scaling,
 * deleting or reordering them. Every item sits in the draw-order list items, and most also sit in
 * one of three per-type lists that are handed to ItemManager; selectedIndex points into items and
 * must stay in step whenever that list is reordered or shrinks. On ACTION_DOWN, onTouchEvent picks
 * a handle first, then the rotate or delete button that onDraw last painted, then an item;
 * ACTION_MOVE goes to the grabbed handle, to transformItem for one finger or to the pinch branch
 * for two. updateHandles must run before a handle drag, because it records the layout size and
 * margins that positioning and drag bounds read.
 */
package com.lanlavo.collage.view;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DrawFilter;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AlertDialog;

import com.lanlavo.collage.activities.CollageActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import photoeditorfree.photoeditorpro.photoeditor.R;
import unnamed.AdjustFragment;
import unnamed.AppConfig;
import unnamed.CollageBitmapItem;
import unnamed.CollageCell;
import unnamed.CollageImageView;
import unnamed.CollageItem;
import unnamed.CollageUtil;
import unnamed.DecoManager;
import unnamed.PicOptionsFragment;
import unnamed.ImageItem;
import unnamed.ItemManager;
import unnamed.MotionUtil;
import unnamed.MultiTouchHelper;
import unnamed.PicItem;
import unnamed.StickerItem;
import unnamed.TextSticker;

public class PhotoView extends View {

    /**
     * False after ACTION_DOWN hits an item; a two-finger move while it is true first replays a
     * synthetic ACTION_DOWN, and transformItem sets it back to true on a one-finger drag.
     */
    private boolean allowDrag = true;
    /**
     * Sticker items; each one is also in items.
     */
    private List<CollageItem> decoItems = new ArrayList();
    /**
     * True while the delete confirmation is open; onTouchEvent then hands every event to the
     * default handler, and moves do not transform the item.
     */
    public boolean dialogShowing;
    /**
     * Draw and hit order: onDraw paints from the last index down to 0, so index 0 ends up above
     * the rest and is hit-tested first.
     */
    private List<CollageItem> items = new ArrayList();
    private Paint markerPaint;
    /**
     * deleteButton and rotateButton are decoded lazily in onDraw and recycled when the view is
     * detached.
     */
    private Bitmap imageBitmap, deleteButton, rotateButton, overlayBitmap;

    private List<CollageItem> picItems = new ArrayList();
    private List<CollageItem> textItems = new ArrayList();
    /**
     * Distance from the last move (finger to item centre, or between two fingers); the next scale
     * factor is the new distance divided by this, and 0 means there is no baseline yet.
     */
    private float previousSpan = 1.0f;
    private final int defaultMode = 2;
    private float currentAngle = 0;
    private float previousAngle = 0;

    /**
     * True while a selected item is being moved; onDraw then hides the buttons and may draw the
     * snap cross, and ACTION_UP clears it.
     */
    private boolean multiTouch = false;
    /**
     * Non-null only while the rotate button is held; it switches transformItem from dragging to
     * rotate-and-scale.
     */
    private Point touchDownPoint = null;
    /**
     * deleteRect and rotateRect hold where onDraw last painted the buttons, so hit tests use the
     * most recent frame.
     */
    private RectF deleteRect = new RectF();
    private RectF rotateRect = new RectF();
    private RectF extraRect = new RectF();

    /**
     * Index into items, or -1 for no selection.
     */
    public int selectedIndex = -1;
    /**
     * At most one pulse timer exists; it is cancelled before a new one starts and whenever a
     * handle is grabbed, hidden or cleared.
     */
    private Timer timer;
    /**
     * Index in activity.images of the picture last selected by a tap, or -1 after a tap that hits
     * nothing.
     */
    private int freePicSelectId = -1;
    private CollageActivity activity;

    /**
     * The layout and frame margins and size are copied in updateHandles; positionHandle and the
     * handle-drag bounds in ACTION_MOVE read them.
     */
    private int layoutLeftMargin;
    private int layoutTopMargin;
    private int layoutWidth;
    private int layoutHeight;
    private int frameMarginLeft;
    private int frameMarginTop;

    /**
     * The handle grabbed on the latest ACTION_DOWN; while it is set, moves drive the handle
     * instead of an item.
     */
    private CollageBitmapItem activeHandle;
    /**
     * Remembered only when updateHandles runs with animate, so a failed handle drag can lay the
     * handles out again for the same cell.
     */
    private CollageImageView overlayFrame;
    private RelativeLayout overlayLayout;

    /**
     * Set to 2 when an item is hit; transformItem drags only in that mode.
     */
    private int touchMode;
    /**
     * Time of an ACTION_DOWN on an already selected item, or 0 for a newly selected one; an
     * ACTION_UP within 300 ms of it counts as a tap on the selected item.
     */
    private long lastDownTime;

    // set when a drag snaps the item onto the x / y origin
    private boolean snappedX, snappedY;
    /**
     * Set on each ACTION_DOWN that reaches item handling and on every ACTION_UP; it gives a second
     * 300 ms tap window for items that were not selected before.
     */
    private long lastClickTime = 0;
    private boolean moved = false;

    /**
     * Replaced in the main constructor by 2 dp with a 2 px floor; it is also the dash length in
     * drawGrid.
     */
    private float strokeWidth = 3f; //线宽
    private Paint borderPaint = new Paint();
    private Paint fillPaint = new Paint();
    /**
     * Read once when the view is built. When it is true, no buttons are drawn, only item 0 can be
     * selected, moves do not transform, and a quick tap on a selected text sticker opens text
     * editing.
     */
    private boolean specialMode = AppConfig.editMode == 8;

    /**
     * Turns on anti-aliasing, bitmap filtering and dithering for every draw on the canvas.
     */
    private DrawFilter drawFilter = new PaintFlagsDrawFilter(0,
            Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);

    /**
     * True until the first two-finger move records the baseline span and angle; a lifted finger
     * sets it again.
     */
    private boolean firstPointer = true;
    /**
     * True during a two-finger transform; transformItem returns early then, so one-finger logic
     * cannot fight the pinch.
     */
    private boolean pinching = false;

    /**
     * Clears both snap flags and redraws, unless the activity is already finishing.
     */
    private Runnable clearSnapRunnable = new Runnable() {
        @Override
        public void run() {
            if (PhotoView.this.activity.isFinishing()) {
                return;
            }
            PhotoView.this.snappedX = PhotoView.this.snappedY = false;
            PhotoView.this.invalidate();
        }
    };

    /**
     * The four edge handles, created on the first updateHandles; index 0 is top, 1 right, 2 bottom
     * and 3 left.
     */
    private List<CollageBitmapItem> handles = new ArrayList();
    /**
     * Set by hideHandles(true) and cleared by updateHandles with animate; while it is set, handle
     * drags are refused.
     */
    private boolean handlesHidden = false;

    /**
     * Main constructor. The border stroke is 2 dp, so a density of 1.5 gives 3 px, while 0.75
     * would give 1.5 and is raised to 2.
     */
    public PhotoView(CollageActivity activity) {
        super(activity);
        this.activity = activity;
        initPaint();
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(0xC0D7D7D7);
        fillPaint.setAntiAlias(true);
        fillPaint.setStyle(Paint.Style.FILL);
        strokeWidth = activity.getResources().getDisplayMetrics().density * 2.0f;
        if (strokeWidth < 2) {
            strokeWidth = 2;
        }
        borderPaint.setStrokeWidth(strokeWidth);
        // Gives ItemManager the three typed lists that addItem and the delete dialog fill and
        // empty.
        ItemManager.getInstance().attachLists(this.picItems, this.textItems, this.decoItems);
    }

    /**
     * Only initPaint runs here; the activity, the border stroke and the ItemManager lists are set
     * only by the other constructor.
     */
    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    // 确保回收资源，防止内存泄漏
    private synchronized void releaseResources() {
        // Frees each item's bitmaps but leaves the items in their lists; clearAll empties them
        // afterwards.
        for (CollageItem item : items) {
            item.releaseBitmaps();
        }
        if (imageBitmap != null && !imageBitmap.isRecycled()) {
            imageBitmap.recycle();
        }
    }

    /**
     * Pulses only the first enabled handle, then returns; the first step runs after 600 ms and
     * then every 200 ms. With no enabled handle it does nothing.
     */
    public void startPulse() {
        for (CollageBitmapItem handle : handles) {
            if (!handle.enabled) {
                continue;
            }
            if (timer != null) {
                timer.cancel();
                timer = null;
            }
            timer = new Timer();
            PulseTask pulseTask = new PulseTask();
            pulseTask.handle = handle;
            timer.schedule(pulseTask, 600, 200);
            return;
        }
    }

    public void addSticker(StickerItem state) {
        // The sticker goes into decoItems and items, moves to index 0 and is selected there, then
        // deselect drops the selection, so it ends up unselected at index 0.
        this.decoItems.add(state);
        this.items.add(state);
        moveToBottom(state);
        deselect();
    }

    /**
     * Sorts the item into its typed list (other types go only into items), sets this view as its
     * listener and appends it, so it is drawn first, under the others.
     */
    public synchronized void addItem(CollageItem item) {
        if (item instanceof StickerItem) {
            this.decoItems.add(item);
        } else if (item instanceof PicItem) {
            this.picItems.add(item);
        } else if (item instanceof TextSticker) {
            this.textItems.add(item);
        }
        item.listener = this;
        this.items.add(item);
        clearOtherSelections();
    }

    /**
     * Keeps only the item at selectedIndex selected; with no selection it changes nothing.
     */
    private synchronized void clearOtherSelections() {
        if (this.selectedIndex != -1) {
            for (int i = 0; i < this.items.size(); i++) {
                if (i != this.selectedIndex) {
                    this.items.get(i).selected = false;
                }
            }
        }
    }

    /**
     * 旋转吸附逻辑 - 0/90/180/270度
     */
    private void snapRotation(CollageItem item) {
        if (item == null) return;

        if (!(item instanceof TextSticker)) {
            // Java's % keeps the sign. Rotation 182 gives 2 and becomes 180; 268 gives 88 and
            // becomes 270; -88 gives -88, and subtracting 2 makes it -90.
            float y = item.rotation % 90.0f;
            if (Math.abs(y) < 3.0f) {
                item.rotation -= y;
            } else if (Math.abs(y) > 87.0f) {
                if (y > 0.0f) {
                    item.rotation += 90.0f - y;
                } else {
                    item.rotation -= y + 90.0f;
                }
            }
        } else {
            // Text stickers get the same correction as a delta passed to rotate instead of a
            // direct write to rotation.
            float y = item.rotation % 90.0f;
            if (Math.abs(y) < 3.0f) {
                item.rotate(-y);
            } else if (Math.abs(y) > 87.0f) {
                if (y > 0.0f) {
                    item.rotate(90.0f - y);
                } else {
                    item.rotate((-y) - 90.0f);
                }
            }
        }
    }

    // dashed cross centered on the given point
    private void drawGrid(Canvas canvas, PointF center, int width, Paint paint) {
        // Each arm is cut into strokeWidth-long pieces and only the even ones are drawn; width 120
        // with stroke 3 gives 40 pieces, 20 of them visible. width / 2 is integer division, so 121
        // gives 60.
        int count = (int) (width / strokeWidth);
        float half = width / 2;
        float gridLeft = center.x - half;
        for (int i = 0; i < count; i++) {
            if (i % 2 == 0) {
                canvas.drawLine(gridLeft + (i * strokeWidth), center.y, gridLeft + ((i + 1) * strokeWidth), center.y, paint);
            }
        }
        float gridTop = center.y - half;
        for (int i = 0; i < count; i++) {
            if (i % 2 == 0) {
                canvas.drawLine(center.x, gridTop + (i * strokeWidth), center.x, gridTop + ((i + 1) * strokeWidth), paint);
            }
        }
    }

    private float distance(float x1, float y1, float x2, float y2) {
        float dx = x1 - x2;
        float dy = y1 - y2;
        return (float) Math.sqrt((dx * dx) + (dy * dy));
    }

    /**
     * Centres a button bitmap on the point, using the delete button's size for both buttons; a
     * 48×48 button at (100, 200) is drawn from (76, 176).
     */
    private float[] computeHandleCoords(CollageItem item, float posX, float posY) {
        float offsetX = posX - (deleteButton.getWidth() / 2);
        float offsetY = posY - (deleteButton.getHeight() / 2);
        return new float[]{offsetX, offsetY};
    }

    private void initPaint() {
        Paint paint = new Paint();
        this.markerPaint = paint;
        paint.setColor(Color.BLUE);
        this.markerPaint.setAntiAlias(true);
    }

    private void transformItem(MotionEvent event, CollageItem item) {
        if (this.touchDownPoint != null && !pinching) {
            // One-finger rotate-and-scale around the item centre. The free angle collects each
            // change; within 3° of a multiple of 90 it rotates by the change and snaps, otherwise
            // it turns to the collected angle. For example, an angle of 88.5 is 1.5 from 90, so it
            // snaps to 90.
            this.currentAngle = angleBetween(new PointF((int) event.getX(), (int) event.getY()), new PointF(item.getCenter()[0], item.getCenter()[1]));
            float rotationDiff = this.previousAngle - this.currentAngle;
            item.angle += rotationDiff;
            item.angleSnapped = false;
            // abs of the remainder covers negative angles too: -91 % 90 is -1, which is within 3°
            // of the axis.
            float angleMod = Math.abs(item.angle % 90.0f);
            if (angleMod < 3.0f || Math.abs(angleMod - 90.0f) < 3.0f) {
                item.angleSnapped = true;
            }
            if (item.angleSnapped) {
                item.rotate(rotationDiff);
                snapRotation(item);
            } else {
                item.rotate(item.angle - item.rotation);
            }
            this.previousAngle = this.currentAngle;
            float currentDiagonal = distance(event.getX(), event.getY(), item.getCenter()[0], item.getCenter()[1]);
            // Right after the rotate button is pressed the span is 0, so the first move only
            // records the distance. Growth always applies (150 after 100 scales by 1.5); shrinking
            // only applies while both displayed sides are at least 10.
            if (this.previousSpan != 0.0f) {
                float scaleRatio = currentDiagonal / this.previousSpan;
                if (scaleRatio > 1.0f) {
                    item.scale(scaleRatio);
                } else {
                    if (item.getDisplayWidth() >= 10 && item.getDisplayHeight() >= 10) {
                        item.scale(currentDiagonal / this.previousSpan);
                    }
                }
            }
            this.previousSpan = currentDiagonal;
        } else if (this.touchMode == 2) {
            if (pinching) {
                return;
            }
            this.allowDrag = true;
            if (item.anchor != null) {
                boolean isTextSticker = item instanceof TextSticker;
                if (!isTextSticker || !((TextSticker) item).isSuspended()) {
                    int nextX = (int) event.getX();
                    int nextY = (int) event.getY();
                    int dx = nextX - item.anchor.x;
                    int dy = nextY - item.anchor.y;
                    // Pictures in edit mode 1 move without snapping.
                    boolean noSnap = AppConfig.editMode == 1 && (item instanceof PicItem);
                    if (!noSnap) {
                        float axisX = item.positionX;
                        float axisY = item.positionY;
                        // Pictures and decoration stickers measure the snap from positionX and
                        // positionY.
                        if (!(item instanceof PicItem)) {
                            if (isTextSticker) {
                                // Text stickers measure the snap from their first corner minus
                                // half their size, not from positionX/positionY.
                                axisX = item.getCorners()[0] - (item.width / 2.0f);
                                axisY = item.getCorners()[1] - (item.height / 2.0f);
                            }
                        }
                        // Snaps the item's origin onto 0 when this move would bring it within
                        // snapThreshold. For example, with positionX 5, dx -3 and a threshold of 10,
                        // dx becomes -5.
                        if (Math.abs(axisX + dx) < activity.snapThreshold) {
                            dx = (int) (-axisX);
                            // When snapped, the anchor does not move, so the item stays at 0 until
                            // the finger gets snapThreshold past the old anchor; with a threshold
                            // of 10, a finger 7 px past stays snapped and one 12 px past breaks
                            // free.
                            nextX = item.anchor.x;
                            snappedX = true;
                        }
                        if (Math.abs(axisY + dy) < activity.snapThreshold) {
                            dy = (int) (-axisY);
                            nextY = item.anchor.y;
                            snappedY = true;
                        }
                    }
                    item.translate(dx, dy);
                    item.anchor.set(nextX, nextY);
                }
            }
        }
        // Redraws on every path except the early return during a pinch.
        invalidate();
    }

    public CollageItem getSelectedItem() {
        CollageItem item = null;
        // Both the index and the item's own selected flag must agree, otherwise null is returned.
        if (this.selectedIndex != -1 && this.items.size() > 0) {
            CollageItem candidate = this.items.get(this.selectedIndex);
            if (candidate.selected) {
                item = candidate;
            }
        }
        return item;
    }

    /**
     * True when the point is on the delete or rotate button of the selected item; the buttons
     * reach past the item's own box.
     */
    public boolean isOnButton(float x, float y) {
        CollageItem item = getSelectedItem();
        return item != null && !item.locked && (deleteRect.contains(x, y) || rotateRect.contains(x, y));
    }

    public int getFreePicSelectId() {
        return this.freePicSelectId;
    }

    /**
     * Angle of p1 around p2 in degrees, taken from asin of dx over the distance and then mapped by
     * quadrant. Straight up gives 360, left 90, down 180, right 270, and down-right at 45° gives
     * 225. The clamp keeps rounding from pushing asin out of its domain.
     */
    private float angleBetween(PointF p1, PointF p2) {
        float dx = p1.x - p2.x;
        float dy = p1.y - p2.y;
        double ratio = dx / Math.sqrt((dx * dx) + (dy * dy));
        if (ratio > 1.0d) {
            ratio = 1.0d;
        } else if (ratio < -1.0d) {
            ratio = -1.0d;
        }
        double angleRad = Math.asin(ratio);
        float angle = (float) (((180.0d * angleRad) / Math.PI));
        if (dx >= 0.0f && dy <= 0.0f) {
            return 360.0f - angle;
        }
        if (dx <= 0.0f && dy <= 0.0f) {
            return -angle;
        }
        if (dx <= 0.0f && dy >= 0.0f) {
            return 180.0f + angle;
        }
        if (dx < 0.0f || dy < 0.0f) {
            return 0.0f;
        }
        return 180.0f + angle;
    }

    /**
     * Runs on the Timer thread, which is why it uses postInvalidate. The scale swings back and
     * forth, starting at index 4: 1.1, 1.2, 1.3, 1.2, 1.1, 1.0, 0.9, 0.8, 0.7, 0.8, and so on.
     */
    class PulseTask extends TimerTask {
        CollageBitmapItem handle;
        int scaleIndex = 4;
        boolean ascending = true;
        float[] scales = new float[]{0.7f, 0.8f, 0.9f, 1.0f, 1.1f, 1.2f, 1.3f};

        PulseTask() {
        }

        @Override
        public void run() {

            if (handle != null) {
                handle.scaleBitmap(scales[scaleIndex]);
            } else {
                cancel();
            }
            if (ascending) {
                scaleIndex++;
            } else {
                scaleIndex--;
            }
            // Stepping past either end turns the direction around and skips the end value that was
            // just used: 7 becomes 5, and -1 becomes 1.
            if (scaleIndex == scales.length) {
                scaleIndex -= 2;
                ascending = false;
            } else if (scaleIndex < 0) {
                scaleIndex = 1;
                ascending = true;
            }
            postInvalidate();
        }
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        canvas.setDrawFilter(drawFilter);
        // Paints from the last index to 0, so index 0 ends up on top, matching the hit order in
        // onTouchEvent.
        for (int i = this.items.size() - 1; i >= 0; i--) {
            CollageItem item = this.items.get(i);
            if (item instanceof TextSticker) {
                TextSticker textItem = (TextSticker) item;
                try {
                    textItem.drawText(canvas);
                    textItem.keepPosition = false;
                    textItem.dirty = false;
                    textItem.hidden = false;
                } catch (OutOfMemoryError e) {
                    textItem.keepPosition = true;
                    textItem.dirty = true;
                    selectedIndex = i;
                    items.get(i).selected = true;
                    if (!textItem.isSuspended()) {
                        this.activity.onOutOfMemory("PhotoView");
                    }
                }
                // tag records the text only after a draw that succeeded.
                if (textItem.dirty != true) {
                    textItem.tag = textItem.getText();
                }
            } else {
                item.draw(canvas);
            }
            // While a selected unlocked item is being moved with a snapped angle, a dashed cross
            // 1.2 times its longer span is drawn around the point in dstPoints 16/17; spans of 200
            // and 150 give 240.
            if (item.selected && multiTouch && !item.locked && item.angleSnapped) {
                int widthSpan = (int) distance(item.dstPoints[14], item.dstPoints[15], item.dstPoints[6], item.dstPoints[7]);
                int heightSpan = (int) distance(item.dstPoints[2], item.dstPoints[3], item.dstPoints[10], item.dstPoints[11]);
                int longer = widthSpan > heightSpan ? widthSpan : heightSpan;
                int crossSize = (int) (longer * 1.2f);
                PointF center = new PointF(item.dstPoints[16], item.dstPoints[17]);
                drawGrid(canvas, center, crossSize, borderPaint);
            }
            // Buttons appear only outside the special mode, on a selected, unlocked, non-suspended
            // item that is not being moved.
            if (!specialMode && item.selected) {
                if (!multiTouch) {
                    if (!item.locked) {
                        if (!(item instanceof TextSticker) || !((TextSticker) item).isSuspended()) {
                            // Decoded again if missing or recycled, since onDetachedFromWindow
                            // recycles them.
                            if (this.deleteButton == null || this.deleteButton.isRecycled()) {
                                this.deleteButton = BitmapFactory.decodeResource(getResources(), R.drawable.iv);
                            }
                            if (this.rotateButton == null || this.rotateButton.isRecycled()) {
                                this.rotateButton = BitmapFactory.decodeResource(getResources(), R.drawable.q7);
                            }
                            int buttonWidth = this.deleteButton.getWidth();
                            int buttonHeight = this.deleteButton.getHeight();
                            float[] topLeft = computeHandleCoords(item, item.dstPoints[0], item.dstPoints[1]);
                            float[] bottomRight = computeHandleCoords(item, item.dstPoints[8], item.dstPoints[9]);
                            // By default the buttons sit on dstPoints 0/1 and 8/9. A sticker with
                            // anchorIndex -1 or a picture with startIndex -1 uses 4/5 and 12/13;
                            // the endIndex check runs last and overrides both, swapping those two
                            // points.
                            if (item instanceof StickerItem && ((StickerItem) item).anchorIndex == -1) {
                                topLeft = computeHandleCoords(item, item.dstPoints[4], item.dstPoints[5]);
                                bottomRight = computeHandleCoords(item, item.dstPoints[12], item.dstPoints[13]);
                            } else if (item instanceof PicItem && ((PicItem) item).startIndex == -1) {
                                topLeft = computeHandleCoords(item, item.dstPoints[4], item.dstPoints[5]);
                                bottomRight = computeHandleCoords(item, item.dstPoints[12], item.dstPoints[13]);
                            }
                            if (item instanceof PicItem && ((PicItem) item).endIndex == -1) {
                                topLeft = computeHandleCoords(item, item.dstPoints[12], item.dstPoints[13]);
                                bottomRight = computeHandleCoords(item, item.dstPoints[4], item.dstPoints[5]);
                            }
                            // Text stickers that are not kept in place draw their border bitmap
                            // through the item's matrix, rebuilding it once when it is missing or
                            // recycled.
                            if (item instanceof TextSticker && !((TextSticker) item).keepPosition) {
                                Bitmap bitmap = ((TextSticker) item).borderBitmap;
                                if (bitmap != null && !bitmap.isRecycled()) {
                                    canvas.drawBitmap(bitmap, item.matrix, null);
                                } else {
                                    ((TextSticker) item).rebuildBorderBitmap();
                                    if (((TextSticker) item).borderBitmap != null && !((TextSticker) item).borderBitmap.isRecycled()) {
                                        canvas.drawBitmap(((TextSticker) item).borderBitmap, item.matrix, null);
                                    }
                                }
                            }
                            canvas.drawBitmap(this.deleteButton, topLeft[0], topLeft[1], null);
                            canvas.drawBitmap(this.rotateButton, bottomRight[0], bottomRight[1], null);
                            // Both rectangles take the delete button's size; they feed the hit
                            // tests in isOnButton and onTouchEvent.
                            this.deleteRect.set(topLeft[0], topLeft[1], topLeft[0] + buttonWidth, topLeft[1] + buttonHeight);
                            this.rotateRect.set(bottomRight[0], bottomRight[1], bottomRight[0] + buttonWidth, bottomRight[1] + buttonHeight);
                        }
                    }
                }
            }
        }
        // Handles are drawn after all items, so they stay above them.
        Iterator it = this.handles.iterator();
        while (it.hasNext()) {
            CollageBitmapItem handle = (CollageBitmapItem) it.next();
            if (handle.enabled) {
                handle.draw(canvas);
            }
        }
    }

    /**
     * Moves the item to index 0, keeps the others in order and selects it. For example, [A, B, C,
     * D] with C becomes [C, A, B, D]. The item must already be in items.
     */
    public synchronized void moveToBottom(CollageItem item) {
        ArrayList<CollageItem> tmp = new ArrayList();
        CollageItem[] array = new CollageItem[this.items.size()];
        int foundIndex = this.items.indexOf(item);
        tmp.addAll(this.items);
        this.selectedIndex = 0;
        for (int i = 0; i < tmp.size(); i++) {
            if (i < foundIndex) {
                array[i + 1] = tmp.get(i);
                tmp.get(i).selected = false;
            } else if (i > foundIndex) {
                array[i] = tmp.get(i);
                tmp.get(i).selected = false;
            } else {
                array[0] = tmp.get(i);
                tmp.get(i).selected = true;
                tmp.get(i).bottom = true;
                tmp.get(i).top = false;
            }
        }
        // A lone item is both top and bottom.
        if (array.length == 1) {
            array[0].top = true;
            array[0].bottom = true;
        }
        this.items.clear();
        this.items.addAll(Arrays.asList(array));
        clearOtherSelections();
        invalidate();
    }

    /**
     * Keeps the order and selects the item at its current index; top is set only at the last index
     * and bottom only at index 0, and a lone item gets both.
     */
    public synchronized void selectItem(CollageItem item) {
        ArrayList<CollageItem> tmp = new ArrayList();
        CollageItem[] array = new CollageItem[this.items.size()];
        int foundIndex = this.items.indexOf(item);
        tmp.addAll(this.items);
        this.selectedIndex = foundIndex;
        for (int i = 0; i < tmp.size(); i++) {
            if (i == foundIndex) {
                if (i == 0) {
                    tmp.get(i).top = false;
                    tmp.get(i).bottom = true;
                } else if (i == tmp.size() - 1) {
                    tmp.get(i).top = true;
                    tmp.get(i).bottom = false;
                } else {
                    tmp.get(i).top = false;
                    tmp.get(i).bottom = false;
                }
                tmp.get(i).selected = true;
            } else {
                tmp.get(i).selected = false;
            }
            array[i] = tmp.get(i);
        }
        if (array.length == 1) {
            array[0].top = true;
            array[0].bottom = true;
        }
        this.items.clear();
        this.items.addAll(Arrays.asList(array));
        clearOtherSelections();
        invalidate();
    }

    /**
     * Releases each handle, stops the pulse and empties the list, so the next updateHandles
     * creates four new handles.
     */
    public void clearHandles() {
        for (CollageBitmapItem handle : this.handles) {
            handle.release();
        }
        if (this.timer != null) {
            this.timer.cancel();
            this.timer = null;
        }
        this.handles.clear();
    }

    public void deselect() {
        // Does nothing when the list is empty or nothing is selected.
        if (this.items.size() > 0) {
            if (this.selectedIndex != -1) {
                this.items.get(this.selectedIndex).selected = false;
                this.selectedIndex = -1;
                invalidate();
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Item bitmaps, button and overlay bitmaps are freed; the buttons are set to null so a
        // later onDraw decodes them again.
        releaseResources();
        if (this.deleteButton != null && !this.deleteButton.isRecycled()) {
            this.deleteButton.recycle();
            this.deleteButton = null;
        }
        if (this.rotateButton != null && !this.rotateButton.isRecycled()) {
            this.rotateButton.recycle();
            this.rotateButton = null;
        }
        if (this.overlayBitmap != null && !this.overlayBitmap.isRecycled()) {
            this.overlayBitmap.recycle();
            this.overlayBitmap = null;
        }
        clearHandles();
    }

    public synchronized void clearAll() {
        // Bitmaps are released first, then the selection is dropped and every list is emptied, so
        // no released item stays reachable.
        releaseResources();
        this.selectedIndex = -1;
        this.items.clear();
        this.picItems.clear();
        this.textItems.clear();
        this.decoItems.clear();
    }

    public synchronized void removePicItems() {
        // The selection is dropped because removing pictures shifts the indexes in items.
        this.selectedIndex = -1;
        this.items.removeAll(this.picItems);
        this.picItems.clear();
    }

    public synchronized void removeTextItem(TextSticker item) {
        // Removing the selected sticker clears the selection and closes the panel. Removing one
        // before it shifts the index down, so selection 3 with removal at 1 becomes 2.
        if (item.selected) {
            item.selected = false;
            this.selectedIndex = -1;
            this.activity.closeEditPanel();
        } else if (this.selectedIndex != -1) {
            int index = this.items.indexOf(item);
            if (index >= 0) {
                if (index < this.selectedIndex) {
                    this.selectedIndex = this.selectedIndex - 1;
                }
            }
        }
        this.textItems.remove(item);
        this.items.remove(item);
        invalidate();
    }

    /**
     * getDecoItemsCount and getDecoItemsSize both return the sticker count.
     */
    public int getDecoItemsCount() {
        return this.decoItems.size();
    }

    /**
     * Returns the live list, not a copy.
     */
    public List<CollageItem> getDeconItems() {
        return this.decoItems;
    }

    public int getDecoItemsSize() {
        return this.decoItems.size();
    }

    public int getSelectId() {
        return this.selectedIndex;
    }

    /**
     * Not checked; callers must pass a valid index into items or -1.
     */
    public void setSelectId(int index) {
        this.selectedIndex = index;
    }

    /**
     * The live draw-order list; a caller that changes it must keep selectedIndex valid.
     */
    public List<CollageItem> getItems() {
        return this.items;
    }

    public List<CollageItem> getPicItems() {
        return this.picItems;
    }

    /** The border handles of the selected cell (the editor tells cell touches from handle drags). */
    public List<CollageBitmapItem> getHandles() {
        return this.handles;
    }

    /**
     * Lays out the 4 edge handles of the given cell; handles on an outer edge are disabled.
     */
    public void updateHandles(CollageImageView target, RelativeLayout targetLayout, boolean animate) {
        // The layout's margins and size are stored for positionHandle and for the drag bounds in
        // ACTION_MOVE.
        RelativeLayout.LayoutParams parentParams = (RelativeLayout.LayoutParams) targetLayout.getLayoutParams();
        this.layoutLeftMargin = parentParams.leftMargin;
        this.layoutTopMargin = parentParams.topMargin;
        this.layoutWidth = parentParams.width;
        this.layoutHeight = parentParams.height;
        // Only an animated layout remembers the cell for later re-layout and shows the handles
        // again.
        if (animate) {
            this.handlesHidden = false;
            this.overlayFrame = target;
            this.overlayLayout = targetLayout;
        }
        RelativeLayout.LayoutParams targetParams = (RelativeLayout.LayoutParams) target.getLayoutParams();
        this.frameMarginLeft = targetParams.leftMargin;
        this.frameMarginTop = targetParams.topMargin;

        // Spacing is a percent of the layout size; 2 on a 1000 px width gives 20 px.
        float spacingX = AppConfig.getInstance().getHorizontalSpacing() / 100.0f * this.layoutWidth;
        float spacingY = AppConfig.getInstance().getVerticalSpacing() / 100.0f * this.layoutHeight;

        if (this.handles.size() == 0) {
            this.handles.add(new CollageBitmapItem(this.activity, 0));
            this.handles.add(new CollageBitmapItem(this.activity, 1));
            this.handles.add(new CollageBitmapItem(this.activity, 2));
            this.handles.add(new CollageBitmapItem(this.activity, 3));
        }

        // Cell points are in percent of the layout, 0 to 100. A handle is enabled only when both
        // inner points of its edge lie strictly inside that range, so an edge on the frame border
        // (inner y 0 for the top) cannot be dragged.
        CollageCell cell = target.cell;
        PointF topLeft = cell.outerPoints.get(0);
        PointF topRight = cell.outerPoints.get(1);
        PointF bottomRight = cell.outerPoints.get(2);
        PointF bottomLeft = cell.outerPoints.get(3);
        PointF innerTopLeft = cell.innerPoints.get(0);
        PointF innerTopRight = cell.innerPoints.get(1);
        PointF innerBottomRight = cell.innerPoints.get(2);
        PointF innerBottomLeft = cell.innerPoints.get(3);

        // TOP handle
        CollageBitmapItem topHandle = this.handles.get(0);
        topHandle.setEndpoints(innerTopLeft, innerTopRight);
        topHandle.setMargins(this.layoutWidth, this.layoutHeight, this.layoutLeftMargin, this.layoutTopMargin);
        topHandle.setTouchOffset(spacingX, spacingY);
        if (!((innerTopLeft.y <= 0.0f) || (innerTopRight.y <= 0.0f))) {
            topHandle.enabled = true;
            positionHandle(topLeft, topRight, topHandle, animate);
        } else {
            topHandle.enabled = false;
        }

        // RIGHT handle
        CollageBitmapItem rightHandle = this.handles.get(1);
        rightHandle.setEndpoints(innerTopRight, innerBottomRight);
        rightHandle.setMargins(this.layoutWidth, this.layoutHeight, this.layoutLeftMargin, this.layoutTopMargin);
        rightHandle.setTouchOffset(spacingX, spacingY);
        if (!((innerTopRight.x >= 100.0f) || (innerBottomRight.x >= 100.0f))) {
            rightHandle.enabled = true;
            positionHandle(topRight, bottomRight, rightHandle, animate);
        } else {
            rightHandle.enabled = false;
        }

        // BOTTOM handle
        CollageBitmapItem bottomHandle = this.handles.get(2);
        bottomHandle.setEndpoints(innerBottomLeft, innerBottomRight);
        bottomHandle.setMargins(this.layoutWidth, this.layoutHeight, this.layoutLeftMargin, this.layoutTopMargin);
        bottomHandle.setTouchOffset(spacingX, spacingY);
        if (!((innerBottomLeft.y >= 100.0f) || (innerBottomRight.y >= 100.0f))) {
            bottomHandle.enabled = true;
            positionHandle(bottomLeft, bottomRight, bottomHandle, animate);
        } else {
            bottomHandle.enabled = false;
        }

        // LEFT handle
        CollageBitmapItem leftHandle = this.handles.get(3);
        leftHandle.setEndpoints(innerTopLeft, innerBottomLeft);
        leftHandle.setMargins(this.layoutWidth, this.layoutHeight, this.layoutLeftMargin, this.layoutTopMargin);
        leftHandle.setTouchOffset(spacingX, spacingY);
        if (!((innerTopLeft.x <= 0.0f) || (innerBottomLeft.x <= 0.0f))) {
            leftHandle.enabled = true;
            positionHandle(topLeft, bottomLeft, leftHandle, animate);
        } else {
            leftHandle.enabled = false;
        }

        invalidate();
    }

    /**
     * Places a handle at the midpoint of the edge between two corners (given in percent of the layout).
     */
    private void positionHandle(PointF corner1, PointF corner2, CollageBitmapItem handle, boolean animate) {
        // Every edit mode except 4 shifts the midpoint by 1 percent. For example, corners at x 0
        // and 50 give 24, which on a 1000 px layout is 240 px plus both left margins.
        float offset = AppConfig.editMode == 4 ? 0 : 1;
        float midX = ((corner1.x + corner2.x) / 2.0f) - offset;
        float midY = ((corner1.y + corner2.y) / 2.0f) - offset;

        float x = this.layoutLeftMargin + this.frameMarginLeft + (midX / 100.0f) * this.layoutWidth;
        float y = this.layoutTopMargin + this.frameMarginTop + (midY / 100.0f) * this.layoutHeight;
        handle.setPosition(x, y, animate);
    }

    /**
     * Hide all handles and stop pulsing.
     * @param invalidateView true to also mark the handles hidden and redraw
     */
    public void hideHandles(boolean invalidateView) {
        // Stops the pulse as well; without invalidateView the handles are only disabled and the
        // hidden flag is left unchanged.
        for (CollageBitmapItem handle : this.handles) {
            handle.enabled = false;
        }
        if (this.timer != null) {
            this.timer.cancel();
            this.timer = null;
        }
        if (invalidateView) {
            this.handlesHidden = true;
            invalidate();
        }
    }

    @Override
    public synchronized boolean onTouchEvent(MotionEvent event) {
        // With nothing to act on, or while the delete dialog is open, the default handler takes
        // the event.
        if ((items.size() == 0 && handles.size() == 0) || dialogShowing) {
            return super.onTouchEvent(event);
        }

        // Masking drops the pointer index, so ACTION_POINTER_UP matches whichever finger lifts.
        int action = event.getAction() & MotionEvent.ACTION_MASK;

        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                // When the activity claims the touch, the current selection (unless it is a
                // suspended text sticker) is dropped and the event is consumed.
                if (activity.interceptTouch(false)) {
                    CollageItem oldItem = getSelectedItem();
                    if (oldItem != null && (!(oldItem instanceof TextSticker) || !((TextSticker) oldItem).isSuspended())) {
                        oldItem.selected = false;
                        deselect();
                    }
                    return true;
                }

                float eventX = event.getX();
                float eventY = event.getY();
                // A new touch lets go of the previously grabbed handle's cells.
                if (activeHandle != null) {
                    activeHandle.clearCells();
                    activeHandle = null;
                }

                // Handles are checked before items, so a handle over an item wins; grabbing one
                // stops the pulse.
                for (CollageBitmapItem handle : handles) {
                    if (handle.enabled) {
                        RectF handleBounds = handle.bounds;
                        if (handleBounds.contains(eventX, eventY)) {
                            if (timer != null) {
                                timer.cancel();
                                timer = null;
                            }
                            activeHandle = handle;
                            return true;
                        }
                    }
                }

                lastClickTime = System.currentTimeMillis();
                if (this.selectedIndex != -1 && !specialMode) {
                    CollageItem selectedItem = items.get(selectedIndex);
                    if (selectedItem != null && (!(selectedItem instanceof TextSticker) || !((TextSticker) selectedItem).isSuspended()) && selectedItem.selected) {
                        // The rotate button starts rotate-and-scale: the zero span makes the first
                        // move only a baseline, and the starting angle is measured around the item
                        // centre.
                        if (rotateRect.contains(eventX, eventY) && !selectedItem.locked) {
                            touchDownPoint = new Point((int) eventX, (int) eventY);
                            previousSpan = 0.0f;
                            previousAngle = angleBetween(new PointF((int) event.getX(), (int) event.getY()), new PointF(selectedItem.getCenter()[0], selectedItem.getCenter()[1]));
                            return true;
                        }
                        // The delete button opens a confirmation; dialogShowing blocks touches
                        // until a button or cancel clears it.
                        if (deleteRect.contains(eventX, eventY) && !selectedItem.locked) {
                            dialogShowing = true;
                            CollageActivity act = activity;
                            if (act == null || act.isFinishing()) {
                                return false;
                            }

                            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                            final CollageItem toDelete = selectedItem;
                            String message;
                            if (toDelete instanceof StickerItem) {
                                message = getContext().getResources().getString(R.string.ch);
                            } else {
                                message = getContext().getResources().getString(R.string.ch);
                            }
                            builder.setMessage(message);
                            builder.setPositiveButton(R.string.h8, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Each type leaves its typed list with its own side effects,
                                    // then the item leaves items and the selection is cleared.
                                    PhotoView.this.dialogShowing = false;
                                    CollageItem removing = toDelete;
                                    if (removing instanceof TextSticker) {
                                        PhotoView.this.activity.closeEditPanel();
                                        PhotoView.this.textItems.remove(toDelete);
                                    } else if (removing instanceof StickerItem) {
                                        PhotoView.this.activity.closeEditPanel();
                                        PhotoView.this.decoItems.remove(toDelete);
                                        DecoManager.getInstance().remove((StickerItem) toDelete);
                                    } else if (removing instanceof PicItem) {
                                        ImageItem removedImage = ((PicItem) removing).imageItem;
                                        PhotoView.this.picItems.remove(toDelete);
                                        CollageUtil.deleteImage(PhotoView.this.activity, removedImage);
                                        // Copies activity.images without the removed image: [a, b,
                                        // c] without b fills slot 1 with b, finds the match, then
                                        // overwrites it with c, giving [a, c].
                                        ImageItem[] oldImageArray = PhotoView.this.activity.images;
                                        if (oldImageArray != null) {
                                            int len = oldImageArray.length;
                                            if (len > 0) {
                                                ImageItem[] newImageArray = new ImageItem[(len - 1)];
                                                int index = -1;
                                                for (int i = 0; i < newImageArray.length; i++) {
                                                    if (index < 0) {
                                                        newImageArray[i] = oldImageArray[i];
                                                        if (removedImage.equals(oldImageArray[i])) {
                                                            index = i;
                                                        }
                                                    }
                                                    if (index >= 0) {
                                                        newImageArray[i] = oldImageArray[i + 1];
                                                    }
                                                }
                                                PhotoView.this.activity.setImages(newImageArray);
                                                AppConfig.getInstance().setImages(newImageArray);
                                                PhotoView.this.activity.closeEditPanel();
                                            }
                                        }
                                    }
                                    PhotoView.this.items.remove(toDelete);
                                    PhotoView.this.selectedIndex = -1;
                                    PhotoView.this.invalidate();
                                }
                            });
                            builder.setNegativeButton(R.string.e_, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    PhotoView.this.dialogShowing = false;
                                }
                            });
                            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                                @Override
                                public void onCancel(DialogInterface dialog) {
                                    PhotoView.this.dialogShowing = false;
                                }
                            });
                            builder.create().show();
                            this.dialogShowing = true;
                            return true;
                        }
                    }
                }

                // Not on a button, so hit-test the items; the old index decides whether a miss
                // needs a redraw.
                int oldIndex = this.selectedIndex;
                this.selectedIndex = -1;
                if (specialMode) {
                    // The special mode only tests item 0.
                    CollageItem item = items.isEmpty() ? null : items.get(0);
                    if (item != null && item.containsPoint(event.getX(), event.getY())) {
                        item.selected = true;
                        this.selectedIndex = 0;
                        this.lastDownTime = System.currentTimeMillis();
                        return true;
                    } else {
                        this.selectedIndex = -1;
                        this.lastDownTime = 0;
                        return false;
                    }
                }

                boolean hit = false;
                boolean wasSelected = false;
                // Tests from index 0, the topmost drawn, and stops at the first hit; wasSelected
                // holds the hit item's state before selectItem changes it.
                for (CollageItem item : this.items) {
                    wasSelected = item.selected;
                    if (item.containsPoint(event.getX(), event.getY())) {
                        // anchor is the drag start for transformItem; a cleared allowDrag sends a
                        // following two-finger move straight to the pinch branch.
                        item.anchor.set((int) event.getX(), (int) event.getY());
                        selectItem(item);
                        this.touchMode = 2;
                        this.previousAngle = 0.0f;
                        this.allowDrag = false;
                        if (item instanceof TextSticker) {
                            // Panels open only when the item was not already selected.
                            if (!wasSelected) {
                                activity.showTab(0, false);
                                activity.showTextPanel();
                            }
                        } else if (item instanceof StickerItem) {
                            if (!wasSelected) {
                                activity.showTab(0, false);
                                activity.showStickerPanel();
                            }
                        } else if (item instanceof PicItem) {
                            // Position of the picture's image in activity.images, or -1 if it is
                            // not there.
                            ImageItem[] imageItems = activity.images;
                            int index = -1;
                            if (imageItems != null) {
                                for (int i = 0; i < imageItems.length; i++) {
                                    if (imageItems[i].equals(((PicItem) item).imageItem)) {
                                        index = i;
                                        break;
                                    }
                                }
                            }
                            activity.selectTab(activity.currentTab);
                            // For an already selected picture, the editor opens only if the
                            // "Doozyxg" fragment is active; single mode passes 0 and otherwise 1.
                            if (wasSelected) {
                                PicOptionsFragment optionsFragment = (PicOptionsFragment) activity.findFragment("Doozyxg");
                                if (optionsFragment != null && optionsFragment.isActive()) {
                                    if (activity.isSingleMode()) {
                                        activity.openImageEditor(index, 0, 0, false);
                                    } else {
                                        activity.openImageEditor(index, 1, 0, false);
                                    }
                                }
                            } else {
                                // For a newly selected picture, the editor opens if "Doozyxi" is
                                // active; otherwise "Doozyxg" is added, or reset and refreshed if
                                // it is already added.
                                AdjustFragment adjustFragment = (AdjustFragment) activity.findFragment("Doozyxi");
                                if (adjustFragment != null && adjustFragment.isActive()) {
                                    if (activity.isSingleMode()) {
                                        activity.openImageEditor(index, 0, 0, false);
                                    } else {
                                        activity.openImageEditor(index, 1, 0, false);
                                    }
                                } else if (!activity.isFragmentAdded("Doozyxg")) {
                                    PicOptionsFragment frag = new PicOptionsFragment();
                                    activity.addFragment(R.id.gc, frag, "Doozyxg");
                                } else {
                                    PicOptionsFragment optionsFragment = (PicOptionsFragment) activity.findFragment("Doozyxg");
                                    optionsFragment.resetSelection();
                                    optionsFragment.refresh();
                                }
                                freePicSelectId = index;
                            }
                        }
                        hit = true;
                        break;
                    } else {
                        item.selected = false;
                    }
                }
                // A miss clears the picture id; if something was selected it redraws and, in edit
                // mode 0 without either fragment, closes the panel. Returning false from
                // ACTION_DOWN means the rest of this gesture is not delivered to the view.
                if (!hit) {
                    this.freePicSelectId = -1;
                    if (oldIndex != -1) {
                        invalidate();
                        if (activity.editMode == 0 && !activity.isFragmentAdded("Doozyxi") && !activity.isFragmentAdded("Doozyxe")) {
                            activity.closeEditPanel();
                        }
                    }
                    return false;
                }

                // A newly selected item gets 0, so its release falls to the lastClickTime window
                // instead of the one for already selected items.
                if (!wasSelected) {
                    this.lastDownTime = 0;
                } else {
                    this.lastDownTime = System.currentTimeMillis();
                }
                break;
            }

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                long now = System.currentTimeMillis();
                CollageItem item = selectedIndex != -1 ? items.get(selectedIndex) : null;

                // A quick release on an already selected item. In the special mode a text sticker
                // opens for editing; otherwise a selected, non-suspended item is deselected and
                // the panel closed, and failing that an unlocked item moves to index 0.
                if (now - lastDownTime <= 300L) {
                    if (item != null) {
                        if (item.containsPoint(event.getX(), event.getY())) {
                            if (specialMode && item.selected && (item instanceof TextSticker)) {
                                activity.editText((TextSticker) item);
                                ((TextSticker) item).startEditing();
                            } else if (item.selected && (!(item instanceof TextSticker) || !((TextSticker) item).isSuspended())) {
                                item.selected = false;
                                this.selectedIndex = -1;
                                activity.closeEditPanel();
                            } else if (!item.locked) {
                                moveToBottom(item);
                                if (item instanceof StickerItem) {
                                    activity.showStickerPanel();
                                } else if (item instanceof PicItem) {
                                    if (activity.findFragment("Doozyxg") != null) {
                                        PicOptionsFragment optionsFragment = (PicOptionsFragment) activity.findFragment("Doozyxg");
                                        if (optionsFragment != null) {
                                            optionsFragment.resetSelection();
                                            optionsFragment.refresh();
                                        }
                                    }
                                }
                            }
                        }
                        if (item.outOfView) {
                            item.reapplyOffset();
                        }
                    }
                } else if (System.currentTimeMillis() - lastClickTime <= 300L) {
                    if (item != null) {
                        if (item.containsPoint(event.getX(), event.getY()) && !item.locked) {
                            moveToBottom(item);
                            if (item instanceof StickerItem) {
                                activity.showStickerPanel();
                            } else if (item instanceof PicItem) {
                                if (activity.findFragment("Doozyxg") != null) {
                                    PicOptionsFragment optionsFragment = (PicOptionsFragment) activity.findFragment("Doozyxg");
                                    if (optionsFragment != null) {
                                        optionsFragment.resetSelection();
                                        optionsFragment.refresh();
                                    }
                                }
                            }
                        }
                        if (item.outOfView) {
                            item.reapplyOffset();
                        }
                    }
                }

                lastClickTime = System.currentTimeMillis();
                if (item != null) {
                    // Finishes any angle snap on release and puts back items that went out of
                    // view.
                    if (item.angleSnapped) {
                        snapRotation(item);
                        item.angleSnapped = false;
                    }
                    if (item.outOfView) {
                        item.reapplyOffset();
                    }
                }

                // Resets the gesture state so the next touch starts clean.
                this.multiTouch = false;
                this.previousAngle = 0.0f;
                this.touchDownPoint = null;
                firstPointer = true;
                allowDrag = true;
                if (pinching) {
                    pinching = false;
                }
                invalidate();

                // activeHandle stays set until the next ACTION_DOWN; a release after a handle drag
                // sets the guide view's state to 2.
                if (activeHandle != null) {
                    activity.guideView.setState(2);
                }
                break;
            }

            case MotionEvent.ACTION_POINTER_UP: {
                // After a finger lifts, the next two-finger move takes a new baseline and first
                // replays a synthetic down.
                firstPointer = true;
                allowDrag = true;
                break;
            }

            case MotionEvent.ACTION_MOVE: {
                if (activeHandle != null) {
                    // Handles cannot be dragged while hidden.
                    if (handlesHidden) {
                        return false;
                    }
                    float touchX = event.getX();
                    float touchY = event.getY();
                    // Only positions strictly inside the layout size count. Modes 0 and 2 keep
                    // posX and follow the finger vertically; modes 1 and 3 keep posY and follow it
                    // horizontally.
                    if (!((touchX <= 0.0f) || (touchX >= this.layoutWidth) || (touchY <= 0.0f) || (touchY >= this.layoutHeight))) {
                        boolean changed = false;
                        switch (activeHandle.mode) {
                            case 0:
                                changed = activeHandle.dragTo(activeHandle.posX, touchY, false);
                                break;
                            case 1:
                                changed = activeHandle.dragTo(touchX, activeHandle.posY, false);
                                break;
                            case 2:
                                changed = activeHandle.dragTo(activeHandle.posX, touchY, false);
                                break;
                            case 3:
                                changed = activeHandle.dragTo(touchX, activeHandle.posY, false);
                                break;
                        }
                        // When dragTo reports no change, the handles are laid out again from the
                        // remembered cell.
                        if (!changed) {
                            updateHandles(overlayFrame, overlayLayout, false);
                        }
                        return true;
                    }
                    return false;
                }

                if (selectedIndex != -1) {
                    CollageItem item = items.get(selectedIndex);
                    if (!specialMode && item != null && !dialogShowing) {
                        if (item.selected && !item.locked) {
                            // Marking the gesture as moving hides the buttons in onDraw until
                            // release.
                            this.multiTouch = true;
                            switch (MotionUtil.getPointerCount(event)) {
                                case 1:
                                    transformItem(event, item);
                                    break;
                                case 2:
                                    if (allowDrag) {
                                        // The first two-finger move replays ACTION_DOWN at the
                                        // first pointer's position, so hit testing and selection
                                        // run again before the pinch begins.
                                        MotionEvent actionDown = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, event.getX(), event.getY(), 0);
                                        onTouchEvent(actionDown);
                                        actionDown.recycle();
                                        allowDrag = false;
                                    } else {
                                        pinching = true;
                                        // The first pinch move only stores the finger distance and
                                        // angle. Later moves rotate with the same 3° snapping as
                                        // transformItem and scale by the distance ratio, with the
                                        // same 10 px limit on shrinking.
                                        if (firstPointer) {
                                            firstPointer = false;
                                            previousSpan = MultiTouchHelper.getInstance().getDistance(event);
                                            previousAngle = MultiTouchHelper.getInstance().getAngle(event);
                                        } else {
                                            currentAngle = MultiTouchHelper.getInstance().getAngle(event);
                                            float diff = previousAngle - currentAngle;
                                            item.angle += diff;
                                            item.angleSnapped = false;
                                            float rem = Math.abs(item.angle % 90.0f);
                                            if (rem < 3.0f || Math.abs(rem - 90.0f) < 3.0f) {
                                                item.angleSnapped = true;
                                            }
                                            if (item.angleSnapped) {
                                                item.rotate(diff);
                                                snapRotation(item);
                                            } else {
                                                item.rotate(item.angle - item.rotation);
                                            }
                                            previousAngle = currentAngle;
                                            float currentDiagonal = MultiTouchHelper.getInstance().getDistance(event);
                                            if (previousSpan != 0) {
                                                float scaleDiff = currentDiagonal / previousSpan;
                                                if (scaleDiff > 1.0f) {
                                                    item.scale(currentDiagonal / previousSpan);
                                                } else {
                                                    if (item.getDisplayWidth() >= 10 && item.getDisplayHeight() >= 10) {
                                                        item.scale(currentDiagonal / previousSpan);
                                                    }
                                                }
                                            }
                                            previousSpan = currentDiagonal;
                                            invalidate();
                                        }
                                    }
                                    break;
                            }
                        }
                    }
                    // Moves are consumed whenever an item is selected, even if nothing changed, so
                    // the gesture keeps coming to this view.
                    super.onTouchEvent(event);
                    return true;
                }
                return false;
            }

            // never matched: the action is masked to its low byte above
            case MotionEvent.ACTION_POINTER_2_DOWN: {
                firstPointer = true;
                allowDrag = true;
                break;
            }
        }

        // Other actions are consumed after the default handling.
        super.onTouchEvent(event);
        return true;
    }
}
