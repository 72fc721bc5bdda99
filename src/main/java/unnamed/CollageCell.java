/*
 * Keeps a cell's corners as percentages and derives its box from them. computeGeometry finds the
 * bounding box, rewrites the corners relative to the box's top-left into localPoints, and places
 * center at the middle of the box or, with useCentroid, at the average of the corners. clone
 * deep-copies the points, region and path and then recomputes, so a copy can be edited without
 * changing the original.
 */
package unnamed;

import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Region;

import java.util.ArrayList;

/**
 * One cell of a collage layout. All values are percentages (0-100) of the canvas: points are the
 * absolute corners TL, TR, BR, BL; localPoints and center are relative to (originX, originY).
 */
public class CollageCell implements Cloneable {
    public ArrayList<PointF> points = new ArrayList<PointF>();
    public ArrayList<PointF> localPoints = new ArrayList<PointF>();
    /**
     * Never filled here; clone resets it to null in the copy.
     */
    public ArrayList<PointF> pendingPoints;
    public ArrayList<PointF> innerPoints;
    public ArrayList<PointF> outerPoints;
    public float originX, originY;
    public float width, height;
    public PointF center = new PointF();
    public boolean useCentroid;
    public boolean polygon;
    public Region region = new Region();
    public Path clipPath = new Path();

    public CollageCell(ArrayList<PointF> points, boolean polygon) {
        this.points = points;
        this.polygon = polygon;
        // useCentroid is still false at this point, so center is the middle of the box until the
        // flag is set and computeGeometry runs again.
        computeGeometry();
    }

    /**
     * A fresh copy of the corners, so a drag can stage changes without touching the cell.
     */
    public ArrayList<PointF> getCorners() {
        ArrayList<PointF> copy = new ArrayList<PointF>();
        for (PointF p : points) {
            copy.add(new PointF(p.x, p.y));
        }
        return copy;
    }

    /**
     * Box, local points and center from the corners, by the rule of CollageBitmapItem.updateCells.
     * innerPoints and outerPoints are the corners themselves.
     */
    public void computeGeometry() {
        // The bounds start at opposite ends of 0-100 so that in-range corners replace them. An
        // empty list leaves the origin at 100 and the width and height at -100.
        float minX = 100, minY = 100, maxX = 0, maxY = 0;
        for (PointF p : points) {
            minX = Math.min(minX, p.x);
            minY = Math.min(minY, p.y);
            maxX = Math.max(maxX, p.x);
            maxY = Math.max(maxY, p.y);
        }
        originX = minX;
        originY = minY;
        // Corners (10,20), (60,20), (60,80) and (10,80) give origin (10,20), width 50, height 60,
        // and local points (0,0), (50,0), (50,60) and (0,60).
        width = maxX - minX;
        height = maxY - minY;
        localPoints.clear();
        float cx = 0, cy = 0;
        for (PointF p : points) {
            localPoints.add(new PointF(p.x - minX, p.y - minY));
            cx += p.x - minX;
            cy += p.y - minY;
        }
        // The two centres differ for non-rectangles: the triangle (0,0), (60,0), (0,30) has a box
        // centre of (30,15) but a corner average of (20,10).
        if (useCentroid) {
            center = new PointF(cx / points.size(), cy / points.size());
        } else {
            center = new PointF(width / 2f, height / 2f);
        }
        // Both fields share the same list object as points, so a change made through either one
        // changes the corners.
        innerPoints = points;
        outerPoints = points;
    }

    @Override
    public CollageCell clone() {
        try {
            CollageCell c = (CollageCell) super.clone();
            // super.clone copies references only, so each mutable list, the region and the path
            // are replaced to give the copy its own; computeGeometry then rebuilds center,
            // innerPoints and outerPoints.
            c.points = getCorners();
            c.localPoints = new ArrayList<PointF>();
            c.pendingPoints = null;
            c.region = new Region(region);
            c.clipPath = new Path(clipPath);
            c.computeGeometry();
            return c;
        } catch (CloneNotSupportedException e) {
            // This cannot be reached, since the class implements Cloneable.
            throw new AssertionError(e);
        }
    }
}
