/*
 * Draws a bitmap scaled to fit and centred in the view, dims everything outside a crop rectangle,
 * and lets touches move or resize that rectangle. The rectangle lives in bitmap pixels. The matrix
 * maps bitmap to view for drawing, and its inverse maps each touch back, so the frame stays on the
 * same part of the photo when the view resizes. setupCrop must run first, since drawing and touch
 * both return early while bitmap is null.
 */
package com.lanlavo.image.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * Shows a photo fitted to the view with a crop frame over it. Dragging inside the frame moves it,
 * dragging a corner resizes it (keeping the aspect when one is set). The frame is kept in the
 * photo's pixel coordinates.
 */
public class PhotoCropView extends ImageView {
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint dimPaint = new Paint();
    private final Matrix matrix = new Matrix();
    private final RectF crop = new RectF();
    private Bitmap bitmap;
    private int aspectX, aspectY;
    private boolean cropEnabled = true;
    // 0 none, 1 move, 2..5 the corner left-top, right-top, right-bottom, left-bottom
    private int dragMode;
    private float lastX, lastY;

    public PhotoCropView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
        framePaint.setColor(Color.WHITE);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(2 * context.getResources().getDisplayMetrics().density);
        dimPaint.setColor(0x99000000);
    }

    /** Shows bitmap with the frame over all of it. */
    public void setupCrop(Bitmap bitmap, boolean showFrame) {
        this.bitmap = bitmap;
        this.cropEnabled = showFrame;
        // The frame is reset to the whole bitmap. A stored aspect is not reapplied until setAspect
        // runs again, though the next corner drag obeys it.
        crop.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
        updateMatrix();
        invalidate();
    }

    public void setCropEnabled(boolean cropEnabled) {
        this.cropEnabled = cropEnabled;
        invalidate();
    }

    /** The largest centred frame of aspect x:y; 0:0 is free and takes the whole photo. */
    public void setAspect(int x, int y) {
        aspectX = x;
        aspectY = y;
        if (bitmap == null) {
            return;
        }
        float bw = bitmap.getWidth(), bh = bitmap.getHeight();
        float w = bw, h = bh;
        if (x > 0 && y > 0) {
            // Width leads and height follows; if that is too tall, height is capped and width is
            // derived from it. For a 1000x800 photo at 1:1, h = 1000 exceeds 800, so the frame
            // becomes 800x800 at (100, 0, 900, 800).
            h = bw * y / x;
            if (h > bh) {
                h = bh;
                w = bh * x / y;
            }
        }
        crop.set((bw - w) / 2, (bh - h) / 2, (bw + w) / 2, (bh + h) / 2);
        invalidate();
    }

    public RectF getCropRect() {
        return new RectF(crop);
    }

    /** Ends a drag in progress. */
    public void finishCrop() {
        dragMode = 0;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateMatrix();
    }

    private void updateMatrix() {
        if (bitmap == null || getWidth() == 0) {
            return;
        }
        // The smaller ratio fits the whole bitmap inside the view. A 2000x1000 bitmap in a
        // 1000x800 view gets s = min(0.5, 0.8) = 0.5, shows as 1000x500 and is shifted down by
        // (800 - 500) / 2 = 150.
        float s = Math.min((float) getWidth() / bitmap.getWidth(), (float) getHeight() / bitmap.getHeight());
        matrix.setScale(s, s);
        matrix.postTranslate((getWidth() - bitmap.getWidth() * s) / 2, (getHeight() - bitmap.getHeight() * s) / 2);
        setImageMatrix(matrix);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap == null || !cropEnabled) {
            return;
        }
        RectF image = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        RectF frame = new RectF(crop);
        matrix.mapRect(image);
        matrix.mapRect(frame);
        // Four bands surround the frame: full-width strips above and below it, then left and right
        // strips only between its top and bottom, so no area is dimmed twice.
        canvas.drawRect(image.left, image.top, image.right, frame.top, dimPaint);
        canvas.drawRect(image.left, frame.bottom, image.right, image.bottom, dimPaint);
        canvas.drawRect(image.left, frame.top, frame.left, frame.bottom, dimPaint);
        canvas.drawRect(frame.right, frame.top, image.right, frame.bottom, dimPaint);
        canvas.drawRect(frame, framePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null || !cropEnabled) {
            return false;
        }
        float[] p = {event.getX(), event.getY()};
        Matrix inverse = new Matrix();
        matrix.invert(inverse);
        inverse.mapPoints(p);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The 24 dp grab radius is converted to bitmap pixels by dividing by the matrix
                // scale: at density 2 and scale 0.5 it is 48 / 0.5 = 96 bitmap pixels.
                float slop = 24 * getResources().getDisplayMetrics().density / matrix.mapRadius(1);
                float[][] corners = {{crop.left, crop.top}, {crop.right, crop.top}, {crop.right, crop.bottom}, {crop.left, crop.bottom}};
                dragMode = crop.contains(p[0], p[1]) ? 1 : 0;
                // A corner hit overrides a move, and a later corner overrides an earlier one when
                // a small frame puts several corners within reach.
                for (int i = 0; i < 4; i++) {
                    if (Math.abs(p[0] - corners[i][0]) < slop && Math.abs(p[1] - corners[i][1]) < slop) {
                        dragMode = 2 + i;
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (dragMode == 1) {
                    // The step is clamped so the frame stops at the bitmap's edges. With left 10
                    // and right 990 on a 1000-wide bitmap, a drag of -50 moves by max(-10, min(10,
                    // -50)) = -10.
                    float dx = Math.max(-crop.left, Math.min(bitmap.getWidth() - crop.right, p[0] - lastX));
                    float dy = Math.max(-crop.top, Math.min(bitmap.getHeight() - crop.bottom, p[1] - lastY));
                    crop.offset(dx, dy);
                } else if (dragMode > 1) {
                    resize(p[0], p[1]);
                }
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                finishCrop();
                break;
        }
        lastX = p[0];
        lastY = p[1];
        // Returning false for a down outside the frame and its corners lets the rest of that
        // gesture go elsewhere; once a drag has started, every later event is claimed.
        return dragMode != 0 || event.getActionMasked() != MotionEvent.ACTION_DOWN;
    }

    /** Moves the dragged corner to x,y; the opposite corner stays. */
    private void resize(float x, float y) {
        // Modes 2 and 5 drag a left corner, and modes 2 and 3 a top one; (ax, ay) is the opposite
        // corner, which stays fixed.
        boolean left = dragMode == 2 || dragMode == 5, top = dragMode == 2 || dragMode == 3;
        float ax = left ? crop.right : crop.left, ay = top ? crop.bottom : crop.top;
        float min = 32;
        // Size is the distance from the anchor, floored at 32 and capped by the room between the
        // anchor and the bitmap edge on the dragged side. Because it is an absolute distance,
        // dragging past the anchor grows the frame on the same side instead of flipping it.
        float w = Math.max(min, Math.min(left ? ax : bitmap.getWidth() - ax, Math.abs(x - ax)));
        float h = Math.max(min, Math.min(top ? ay : bitmap.getHeight() - ay, Math.abs(y - ay)));
        // With an aspect set, the dragged y is ignored: height follows width and, if it runs out
        // of room, is capped and then sets the width. Dragging the right-bottom corner from anchor
        // (100, 100) to (700, 700) at 4:3 on a 1000x800 bitmap gives w 600, h 450 and frame (100,
        // 100, 700, 550).
        if (aspectX > 0 && aspectY > 0) {
            float maxH = top ? ay : bitmap.getHeight() - ay;
            h = w * aspectY / aspectX;
            if (h > maxH) {
                h = maxH;
                w = h * aspectX / aspectY;
            }
        }
        crop.set(left ? ax - w : ax, top ? ay - h : ay, left ? ax : ax + w, top ? ay : ay + h);
    }
}
