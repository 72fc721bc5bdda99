/*
 * Keeps a width x height box under an affine matrix and tracks where its nine reference points
 * land. rotate, scale and translate each post onto the matrix and then remap srcPoints into
 * dstPoints, so dstPoints matches the current matrix. Rotation and scaling pivot on the mapped
 * centre at dstPoints[16] and dstPoints[17]. Only scale and translate keep positionX, positionY
 * and currentScale in step with the matrix. updateBounds must run after width and height are set,
 * because srcPoints starts as zeros.
 */
package unnamed;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Point;
import android.view.View;

/**
 * Base of every item laid over the collage (text, sticker, free picture). The item is a
 * width x height box placed by matrix; dstPoints holds its nine mapped points (corners, edge
 * midpoints, centre at 16/17). The export task knows it as the layer item.
 */
public abstract class CollageItem {

    protected Context context;
    public Matrix matrix = new Matrix();
    public Matrix tempMatrix = new Matrix();
    /**
     * Nine x,y pairs, in the order updateBounds fills them: top-left, top-middle, top-right,
     * right-middle, bottom-right, bottom-middle, bottom-left, left-middle and centre.
     */
    public float[] srcPoints = new float[18];
    public float[] dstPoints = new float[18];

    public int width, height;
    public int viewWidth, viewHeight;
    public int canvasWidth, canvasHeight;
    public int initialWidth;
    // top-left of the displayed (scaled, unrotated) box
    public float positionX, positionY;
    public float currentScale = 1.0f;
    // applied rotation, and the raw gesture angle it follows
    public float rotation;
    public float angle;
    public boolean angleSnapped;

    public float savedWidth, savedHeight;
    public float[] savedLocation;
    public int restoreX, restoreY;
    public Object category;

    public boolean selected, locked, top, bottom, editing, outOfView, outOfViewNotified;
    public Point anchor = new Point();
    // the view told about an item leaving it; while null the item does not track it
    public View listener;

    public CollageItem(Context context) {
        this.context = context;
    }

    public abstract void draw(Canvas canvas);

    public abstract CollageItem copy(Context context);

    public void releaseBitmaps() {
    }

    public void release() {
        releaseBitmaps();
    }

    public void reapplyOffset() {
    }

    public void prepare() {
    }

    public void startEditing() {
        editing = true;
    }

    public void rotate(float deg) {
        rotation += deg;
        // The rotation is posted about the centre in view coordinates, so the centre stays where
        // it is; remapping keeps the pivot current for the next call.
        matrix.postRotate(deg, dstPoints[16], dstPoints[17]);
        matrix.mapPoints(dstPoints, srcPoints);
    }

    /**
     * Scales about the centre; the centre stays, so the top-left position moves by half the change.
     */
    public boolean scale(float f) {
        float w = getDisplayWidth(), h = getDisplayHeight();
        currentScale *= f;
        matrix.postScale(f, f, dstPoints[16], dstPoints[17]);
        matrix.mapPoints(dstPoints, srcPoints);
        // For example, a width of 100 scaled by 1.2 becomes 120, so positionX drops by 10.
        positionX += (w - getDisplayWidth()) / 2.0f;
        positionY += (h - getDisplayHeight()) / 2.0f;
        return true;
    }

    public void translate(float dx, float dy) {
        // Posted after any earlier rotation or scale, so dx and dy are in view coordinates.
        matrix.postTranslate(dx, dy);
        positionX += dx;
        positionY += dy;
        matrix.mapPoints(dstPoints, srcPoints);
    }

    public void moveTo(float x, float y) {
        // Shifts the matrix and the tracked top-left by the same offset, so that the top-left
        // lands at (x, y).
        translate(x - positionX, y - positionY);
    }

    public void resetMatrix() {
        // dstPoints, the position, the scale and the rotation are left as they were.
        matrix.reset();
    }

    public void setCanvasSize(int w, int h) {
        // Only the view size is set here; canvasWidth and canvasHeight are untouched.
        viewWidth = w;
        viewHeight = h;
    }

    public void updateBounds() {
        srcPoints = new float[]{0, 0, width / 2f, 0, width, 0, width, height / 2f, width, height,
                width / 2f, height, 0, height, 0, height / 2f, width / 2f, height / 2f};
        // New arrays are made, so any array returned earlier by getCorners no longer tracks the
        // item.
        dstPoints = new float[18];
        matrix.mapPoints(dstPoints, srcPoints);
    }

    public float[] getCenter() {
        return new float[]{dstPoints[16], dstPoints[17]};
    }

    public float[] getCorners() {
        // The live array is returned, not a copy, so writes to it change the tracked points.
        return dstPoints;
    }

    public float getDisplayWidth() {
        return width * currentScale;
    }

    public float getDisplayHeight() {
        return height * currentScale;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public boolean containsPoint(float x, float y) {
        Matrix inverse = new Matrix();
        // A matrix that cannot be inverted, such as one scaled to zero, counts as a miss.
        if (!matrix.invert(inverse)) {
            return false;
        }
        float[] p = {x, y};
        inverse.mapPoints(p);
        // The point is mapped back into the box's own coordinates, so hits follow rotation and
        // scale; points on the edges count as inside.
        return p[0] >= 0 && p[0] <= width && p[1] >= 0 && p[1] <= height;
    }

    public float distance(float x1, float y1, float x2, float y2) {
        return (float) Math.hypot(x1 - x2, y1 - y2);
    }
}
