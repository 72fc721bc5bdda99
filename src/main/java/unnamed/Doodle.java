/*
 * Keeps one stroke as ordered x,y points and draws them as a round-capped polyline, scaling every
 * point from view pixels to output pixels.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import java.util.ArrayList;

/**
 * One finger stroke drawn over the collage, in the doodle view's pixels.
 */
public class Doodle {
    /**
     * Each entry is a two-element array {x, y}; the first point starts the path and each later one
     * adds a straight segment to it.
     */
    public final ArrayList<float[]> points = new ArrayList<float[]>();
    public int color;
    public float width;

    public Doodle(int color, float width) {
        this.color = color;
        this.width = width;
    }

    /**
     * Draws the stroke scaled by sx, sy (view pixels to output pixels).
     */
    public void draw(Canvas canvas, float sx, float sy, Paint paint) {
        if (points.isEmpty()) {
            return;
        }
        Path path = new Path();
        path.moveTo(points.get(0)[0] * sx, points.get(0)[1] * sy);
        for (int i = 1; i < points.size(); i++) {
            path.lineTo(points.get(i)[0] * sx, points.get(i)[1] * sy);
        }
        // The caller's style is saved and restored so the shared Paint keeps its fill mode;
        // colour, width, cap and join are left as set here.
        Paint.Style style = paint.getStyle();
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setColor(color);
        // Width follows the smaller factor, e.g. sx 2 and sy 3 turn a 6-pixel stroke into 12
        // pixels.
        paint.setStrokeWidth(width * Math.min(sx, sy));
        canvas.drawPath(path, paint);
        paint.setStyle(style);
    }
}
