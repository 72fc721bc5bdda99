/*
 * Draws a draggable handle bitmap for a divider line in a collage grid and, as it is dragged,
 * moves the corners of the collage cells that meet that line. dragTo turns a touch into grid
 * percentages, picks a direction from mode, and calls one of four finders: findSnapAtX or
 * findSnapAtY for an axis-aligned divider, findSnapOnSlope or findSnapOnSlopeAlt for a slanted
 * one. On the first step of a drag a finder gathers the affected cells into selectedCells, and
 * later steps reuse that set until setPosition(..., true) or clearCells empties it. Each step
 * stages new corners in pendingPoints, and applyCells commits them, rebuilds cell geometry and
 * asks the presenter to refresh, unless a corner would land within snapDistance of its partner, in
 * which case dragTo returns true.
 */
package unnamed;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;

import com.lanlavo.collage.activities.CollageActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

import photoeditorfree.photoeditorpro.photoeditor.R;

public class CollageBitmapItem {
  /**
   * Top-left of the bitmap in view pixels, set by setPosition so that the bitmap is centered on
   * the given point.
   */
  public float posX, posY;
  public RectF bounds = new RectF();
  public boolean enabled;
  private float touchOffsetX, touchOffsetY;
  protected Bitmap bitmap;
  /**
   * Cells moved by the current drag, cached across dragTo calls; an empty set makes the next
   * finder call gather cells again.
   */
  protected HashSet<CollageCell> selectedCells = new HashSet<>();
  /**
   * Result of the last finder call; dragTo returns it unchanged when mode is not 0 to 3.
   */
  protected boolean snapped = false;
  private float lineDx, lineDy;
  private int gridWidth, gridHeight;
  private int marginLeft, marginTop;
  public int mode;
  private int bitmapWidth, bitmapHeight;
  /**
   * Starts at -1 against -2 for lastDirection, so the two differ until applyCells copies one into
   * the other.
   */
  private int direction = -1;
  private int lastDirection = -2;
  /**
   * Compared with distances between cell points, so it is in percent units, not pixels;
   * setPosition resets it to the configured offset plus 12.
   */
  private float snapDistance = 12f;
  private boolean pressed;
  private BaseCollagePresenter controller;
  /**
   * Endpoints of the dragged divider in the same percent units as cell points; the finders seed
   * cell connection from them.
   */
  protected PointF startPoint, endPoint;
  private float snapOffset;
  private Matrix scaleMatrix = new Matrix();
  private boolean needsTransform;
  private CollageActivity activity;
  private boolean initialized = false;

  /**
   * Modes 1 and 3 use drawable j1 and the rest j2. act must be a CollageActivity, since the cast
   * below throws otherwise, and its collagePresenter becomes the controller whose pieces the
   * finders search.
   */
  public CollageBitmapItem(Activity act, int mode) {
    int drawableId;
    if (mode == 1 || mode == 3) {
      drawableId = R.drawable.j1;
    } else {
      drawableId = R.drawable.j2;
    }

    // A failed load, OutOfMemoryError included, is swallowed and leaves bitmap null, so
    // bitmapWidth and bitmapHeight stay 0 and draw paints nothing.
    try {
      BitmapDrawable drawable = (BitmapDrawable) act.getResources().getDrawable(drawableId);

      if (drawable != null) {
        bitmap = drawable.getBitmap();
      }
    } catch (OutOfMemoryError | Exception e) {
    }

    if (bitmap != null && !bitmap.isRecycled()) {
      bitmapWidth = bitmap.getWidth();
      bitmapHeight = bitmap.getHeight();
    }

    this.mode = mode;
    this.activity = (CollageActivity) act;
    controller = this.activity.collagePresenter;
  }

  /**
   * Moves point to x = targetX while keeping it on the line through point and origin. Example:
   * point (20, 10), origin (50, 40) gives slope 1 and intercept -10, so targetX 25 puts point at
   * (25, 15); 50 - 25 = 25 is not below 12, so it returns false.
   */
  private boolean snapPointAlongX(PointF point, PointF origin, float targetX) {
    float dx = origin.x - point.x;
    float dy = origin.y - point.y;
    float slope = dy / dx;
    float intercept = point.y - point.x * slope;

    point.x = targetX;

    // Float division does not throw, so the slope is infinite or NaN when dx is zero; it is used
    // only when both deltas are nonzero, and otherwise only x changes.
    if (dx != 0 && dy != 0) {
      point.y = slope * targetX + intercept;
    }

    // True when the new x is within snapDistance of origin, or past it, on origin's side: origin.x
    // 50, targetX 40 and snapDistance 12 give 10 < 12.
    if (dx > 0) {
      return (origin.x - targetX < snapDistance);
    } else {
      return (targetX - origin.x < snapDistance);
    }
  }

  /**
   * Mirror of snapPointAlongX along y: point gets y = targetY and, on a slanted edge, the x that
   * keeps it on the line through origin; closeness is tested in y.
   */
  private boolean snapPointAlongY(PointF point, PointF origin, float targetY) {
    float dx = origin.x - point.x;
    float dy = origin.y - point.y;
    float slope = dy / dx;
    float intercept = point.y - point.x * slope;

    point.y = targetY;

    if (dx != 0 && dy != 0) {
      point.x = (targetY - intercept) / slope;
    }

    if (dy > 0) {
      return (origin.y - targetY < snapDistance);
    } else {
      return (targetY - origin.y < snapDistance);
    }
  }

  /**
   * Moves point to where its edge toward origin meets the line y = slope·x + intercept. Example:
   * point (0, 0), origin (10, 20) give edge slope 2 and intercept 0; against slope 1, intercept 5,
   * x = (0 - 5) / (1 - 2) = 5 and y = 10, and 10 - 5 = 5 < 12 returns true.
   */
  private boolean snapPointToLineByX(PointF point, PointF origin, float slope, float intercept) {
    float dx = origin.x - point.x;
    float dy = origin.y - point.y;

    // A vertical edge keeps x and takes the line's y there; a horizontal edge keeps y and solves
    // the line for x.
    if (dx == 0) {
      point.y = slope * point.x + intercept;
    } else if (dy == 0) {
      point.x = (point.y - intercept) / slope;
    } else {
      float lineSlope = dy / dx;
      float lineIntercept = point.y - point.x * lineSlope;
      float snappedX = (lineIntercept - intercept) / (slope - lineSlope);
      point.x = snappedX;
      point.y = slope * snappedX + intercept;
    }

    if (dx > 0) {
      return (origin.x - point.x < snapDistance);
    } else {
      return (point.x - origin.x < snapDistance);
    }
  }

  /**
   * Places point exactly as snapPointToLineByX does, but the closeness test against origin uses y
   * instead of x.
   */
  private boolean snapPointToLineByY(PointF point, PointF origin, float slope, float intercept) {
    float dx = origin.x - point.x;
    float dy = origin.y - point.y;

    if (dx == 0) {
      point.y = slope * point.x + intercept;
    } else if (dy == 0) {
      point.x = (point.y - intercept) / slope;
    } else {
      float lineSlope = dy / dx;
      float lineIntercept = point.y - point.x * lineSlope;
      float snappedX = (lineIntercept - intercept) / (slope - lineSlope);
      point.x = snappedX;
      point.y = slope * snappedX + intercept;
    }

    if (dy > 0) {
      return (origin.y - point.y < snapDistance);
    } else {
      return (point.y - origin.y < snapDistance);
    }
  }

  /**
   * Records the bounding box and rebuilds localPoints relative to its top-left. Example: corners
   * (10, 20), (30, 20), (30, 50), (10, 50) give width 20, height 30, local points (0, 0) to (20,
   * 30) and center (10, 15).
   */
  private void computeCellGeometry(
      CollageCell c, float maxX, float minX, float maxY, float minY) {
    c.width = maxX - minX;
    c.height = maxY - minY;
    c.originX = minX;
    c.originY = minY;

    // useCentroid cells center on the mean of their local points, the others on the box middle.
    if (c.useCentroid) {
      float cx = 0;
      float cy = 0;

      for (PointF p : c.points) {
        float lx = p.x - minX;
        float ly = p.y - minY;
        cx += lx;
        cy += ly;
        c.localPoints.add(new PointF(lx, ly));
      }

      // With no points, the float division gives NaN center coordinates instead of throwing.
      int size = c.points.size();
      c.center = new PointF(cx / size, cy / size);
    } else {
      for (PointF p : c.points) {
        c.localPoints.add(new PointF(p.x - minX, p.y - minY));
      }

      c.center = new PointF(c.width / 2f, c.height / 2f);
    }
  }

  /**
   * Rebuilds each given cell's box and local geometry after its points change; localPoints is
   * cleared first because computeCellGeometry only appends to it.
   */
  private void updateCells(HashSet<CollageCell> cells) {
    for (CollageCell c : cells) {
      c.localPoints.clear();
      // Coordinates are percentages, so 0..100 bounds the search.
      float maxX = 0;
      float minX = 100;
      float maxY = 0;
      float minY = 100;

      for (PointF p : c.points) {
        if (p.x > maxX) {
          maxX = p.x;
        }
        if (p.x < minX) {
          minX = p.x;
        }
        if (p.y > maxY) {
          maxY = p.y;
        }
        if (p.y < minY) {
          minY = p.y;
        }
      }

      computeCellGeometry(c, maxX, minX, maxY, minY);
    }

    // Only this item's first update marks the layout as edited in the shared AppConfig.
    if (!initialized) {
      initialized = true;
      AppConfig.getInstance().setLayoutEdited(true);
    }
  }

  /**
   * Moves the corners that lie on the vertical divider at targetX to inputX, both in percent.
   * Returns true at the first corner that would come within snapDistance of its partner; otherwise
   * applies the staged corners and returns false.
   */
  private boolean findSnapAtX(float targetX, float inputX) {
    // Cells are gathered only when the cached set is empty, normally on the first step of a drag.
    if (selectedCells.size() == 0) {
      HashMap<Float, Integer> yCounts = new HashMap<>();

      // Any cell with a point within 0.5 of targetX is a candidate; yCounts tallies the points on
      // the divider by exact float y, so values differing even slightly count separately.
      for (CollageBitmapTask piece : controller.pieces) {
        CollageCell c = piece.cell;

        for (PointF p : c.points) {
          if (Math.abs(p.x - targetX) < 0.5f) {
            selectedCells.add(c);

            if (yCounts.containsKey(p.y)) {
              int count = yCounts.get(p.y) + 1;
              yCounts.put(p.y, count);
            } else {
              yCounts.put(p.y, 1);
            }
          }
        }
      }

      // Keep only the cells connected to the dragged line through shared corners.
      HashSet<CollageCell> linked = new HashSet<>();
      HashSet<PointF> pts = new HashSet<>();
      pts.add(startPoint);
      pts.add(endPoint);
      // Each pass links the cells that touch a known point, then adds their points, so connection
      // spreads corner to corner from the endpoints. It stops once every candidate is linked or a
      // pass links nothing new; linked cells leave the candidate set so later passes skip them.
      int last = selectedCells.size();
      int prev;

      do {
        prev = linked.size();

        for (CollageCell c : selectedCells) {
          boolean found = false;

          for (PointF p : c.points) {
            if (!found) {
              for (PointF q : pts) {
                if (Math.abs(p.x - q.x) < 0.5f && Math.abs(p.y - q.y) < 0.5f) {
                  linked.add(c);
                  found = true;

                  break;
                }
              }
            }
          }

          if (found) {
            for (PointF p : c.points) {
              pts.add(p);
            }
          }
        }

        int current = linked.size();
        selectedCells.removeAll(linked);

        if (current == last) {
          break;
        }

        if (prev == current) {
          break;
        }
      } while (true);

      // Candidates that never linked are dropped here.
      selectedCells = linked;

      // A y shared by four corners on the divider is a junction. For one at or above startPoint,
      // non-centroid cells with a corner at a smaller y are dropped; for one at or below endPoint,
      // those with a corner at a larger y are dropped.
      for (float key : yCounts.keySet()) {
        if (yCounts.get(key) == 4) {
          for (float another : yCounts.keySet()) {
            if (key <= startPoint.y && another < key) {
              Iterator<CollageCell> it = selectedCells.iterator();
              HashSet<CollageCell> toRemove = new HashSet<>();

              while (it.hasNext()) {
                CollageCell c = it.next();
                if (!c.useCentroid) {
                  for (PointF p : c.points) {
                    if (Math.abs(p.y - another) < 0.5f) {
                      toRemove.add(c);
                      break;
                    }
                  }
                }
              }

              selectedCells.removeAll(toRemove);
            }

            if (key >= endPoint.y && another > key) {
              Iterator<CollageCell> it = selectedCells.iterator();
              HashSet<CollageCell> toRemove = new HashSet<>();

              while (it.hasNext()) {
                CollageCell c = it.next();

                if (!c.useCentroid) {
                  for (PointF p : c.points) {
                    if (Math.abs(p.y - another) < 0.5f) {
                      toRemove.add(c);
                      break;
                    }
                  }
                }
              }

              selectedCells.removeAll(toRemove);
            }
          }
        }
      }
    }

    // Each corner within 0.5 of targetX moves to inputX, with a paired with b and d with e as the
    // fixed partner. An early true return skips applyCells, so no cell's points list is replaced
    // on that step.
    for (CollageCell c : selectedCells) {
      ArrayList<PointF> adjusted = c.getCorners();
      PointF a = adjusted.get(0);
      PointF b = adjusted.get(1);
      PointF d = adjusted.get(2);
      PointF e = adjusted.get(3);

      if (Math.abs(a.x - targetX) < 0.5f) {
        if (snapPointAlongX(a, b, inputX)) {
          return true;
        }
      }

      if (Math.abs(b.x - targetX) < 0.5f) {
        if (snapPointAlongX(b, a, inputX)) {
          return true;
        }
      }

      if (Math.abs(d.x - targetX) < 0.5f) {
        if (snapPointAlongX(d, e, inputX)) {
          return true;
        }
      }

      if (Math.abs(e.x - targetX) < 0.5f) {
        if (snapPointAlongX(e, d, inputX)) {
          return true;
        }
      }

      // Only staged here; applyCells swaps the staged lists in for all selected cells together.
      c.pendingPoints = adjusted;
    }

    applyCells();
    return false;
  }

  /**
   * Mirror of findSnapAtX for a horizontal divider at targetY: candidates share that y, xCounts
   * tallies their x, junction trimming runs along x, and corners move to inputY.
   */
  private boolean findSnapAtY(float targetY, float inputY) {
    if (selectedCells.size() == 0) {
      HashMap<Float, Integer> xCounts = new HashMap<>();

      for (CollageBitmapTask piece : controller.pieces) {
        CollageCell c = piece.cell;

        for (PointF p : c.points) {
          if (Math.abs(p.y - targetY) < 0.5f) {
            selectedCells.add(c);

            if (xCounts.containsKey(p.x)) {
              int count = xCounts.get(p.x) + 1;
              xCounts.put(p.x, count);
            } else {
              xCounts.put(p.x, 1);
            }
          }
        }
      }

      HashSet<CollageCell> linked = new HashSet<>();
      HashSet<PointF> pts = new HashSet<>();
      pts.add(startPoint);
      pts.add(endPoint);
      int last = selectedCells.size();
      int prev;

      do {
        prev = linked.size();

        for (CollageCell c : selectedCells) {
          boolean found = false;

          for (PointF p : c.points) {
            if (!found) {
              for (PointF q : pts) {
                if (Math.abs(p.x - q.x) < 0.5f && Math.abs(p.y - q.y) < 0.5f) {
                  linked.add(c);
                  found = true;

                  break;
                }
              }
            }
          }

          if (found) {
            for (PointF p : c.points) {
              pts.add(p);
            }
          }
        }

        int current = linked.size();
        selectedCells.removeAll(linked);

        if (current == last) {
          break;
        }

        if (prev == current) {
          break;
        }
      } while (true);

      selectedCells = linked;

      // Same junction rule as in findSnapAtX, using x against the endpoints' x values.
      for (float key : xCounts.keySet()) {
        if (xCounts.get(key) == 4) {
          for (float another : xCounts.keySet()) {
            if (key <= startPoint.x && another < key) {
              Iterator<CollageCell> it = selectedCells.iterator();
              HashSet<CollageCell> toRemove = new HashSet<>();

              while (it.hasNext()) {
                CollageCell c = it.next();

                if (!c.useCentroid) {
                  for (PointF p : c.points) {
                    if (Math.abs(p.x - another) < 0.5f) {
                      toRemove.add(c);
                      break;
                    }
                  }
                }
              }

              selectedCells.removeAll(toRemove);
            }

            if (key >= endPoint.x && another > key) {
              Iterator<CollageCell> it = selectedCells.iterator();
              HashSet<CollageCell> toRemove = new HashSet<>();

              while (it.hasNext()) {
                CollageCell c = it.next();
                if (!c.useCentroid) {
                  for (PointF p : c.points) {
                    if (Math.abs(p.x - another) < 0.5f) {
                      toRemove.add(c);
                      break;
                    }
                  }
                }
              }

              selectedCells.removeAll(toRemove);
            }
          }
        }
      }
    }

    // Here a pairs with e and b with d, and closeness is measured in y.
    for (CollageCell c : selectedCells) {
      ArrayList<PointF> adjusted = c.getCorners();
      PointF a = adjusted.get(0);
      PointF b = adjusted.get(1);
      PointF d = adjusted.get(2);
      PointF e = adjusted.get(3);

      if (Math.abs(a.y - targetY) < 0.5f) {
        if (snapPointAlongY(a, e, inputY)) {
          return true;
        }
      }

      if (Math.abs(b.y - targetY) < 0.5f) {
        if (snapPointAlongY(b, d, inputY)) {
          return true;
        }
      }

      if (Math.abs(d.y - targetY) < 0.5f) {
        if (snapPointAlongY(d, b, inputY)) {
          return true;
        }
      }

      if (Math.abs(e.y - targetY) < 0.5f) {
        if (snapPointAlongY(e, a, inputY)) {
          return true;
        }
      }

      c.pendingPoints = adjusted;
    }

    applyCells();
    return false;
  }

  /**
   * Moves a slanted divider y = slope·x + intercept to the parallel line with intercept2. A cell
   * is a candidate only when at least two of its points lie within 0.5 of the line in y, though
   * yCounts counts every such point, even from cells with only one.
   */
  private boolean findSnapOnSlope(float slope, float intercept, float intercept2) {
    if (selectedCells.size() == 0) {
      HashMap<Float, Integer> yCounts = new HashMap<>();

      for (CollageBitmapTask piece : controller.pieces) {
        CollageCell c = piece.cell;
        int hits = 0;

        for (PointF p : c.points) {
          float lineY = slope * p.x + intercept;

          if (Math.abs(p.y - lineY) < 0.5f) {
            hits++;

            if (hits == 2) {
              selectedCells.add(c);
            }

            if (yCounts.containsKey(p.y)) {
              int count = yCounts.get(p.y) + 1;
              yCounts.put(p.y, count);
            } else {
              yCounts.put(p.y, 1);
            }
          }
        }
      }

      HashSet<CollageCell> linked = new HashSet<>();
      HashSet<PointF> pts = new HashSet<>();
      pts.add(startPoint);
      pts.add(endPoint);
      int last = selectedCells.size();
      int prev;

      do {
        prev = linked.size();

        for (CollageCell c : selectedCells) {
          boolean found = false;

          for (PointF p : c.points) {
            if (!found) {
              for (PointF q : pts) {
                if (Math.abs(p.x - q.x) < 0.5f && Math.abs(p.y - q.y) < 0.5f) {
                  linked.add(c);
                  found = true;

                  break;
                }
              }
            }
          }

          if (found) {
            for (PointF p : c.points) {
              pts.add(p);
            }
          }
        }

        int current = linked.size();
        selectedCells.removeAll(linked);

        if (current == last) {
          break;
        }

        if (prev == current) {
          break;
        }
      } while (true);

      selectedCells = linked;
      Iterator<Float> it = yCounts.keySet().iterator();
      // Endpoints are ordered by y so that start has the smaller y, whatever order setEndpoints
      // received them in.
      PointF start = startPoint;
      PointF end = endPoint;

      if (startPoint.y > endPoint.y) {
        start = endPoint;
        end = startPoint;
      }

      while (it.hasNext()) {
        float key = it.next();

        // Unlike the axis-aligned finders, removal here matches y exactly and drops useCentroid
        // cells as well.
        if (yCounts.get(key) == 4) {
          for (float another : yCounts.keySet()) {
            if (key <= start.y && another < key) {
              Iterator<CollageCell> cellIt = selectedCells.iterator();
              HashSet<CollageCell> toRemove = new HashSet<>();

              while (cellIt.hasNext()) {
                CollageCell c = cellIt.next();

                for (PointF p : c.points) {
                  if (p.y == another) {
                    toRemove.add(c);

                    break;
                  }
                }
              }

              selectedCells.removeAll(toRemove);
            }

            if (key >= end.y && another > key) {
              Iterator<CollageCell> cellIt = selectedCells.iterator();
              HashSet<CollageCell> toRemove = new HashSet<>();

              while (cellIt.hasNext()) {
                CollageCell c = cellIt.next();

                for (PointF p : c.points) {
                  if (p.y == another) {
                    toRemove.add(c);

                    break;
                  }
                }
              }

              selectedCells.removeAll(toRemove);
            }
          }
        }
      }
    }

    // Each corner within 0.5 of the old line slides along its edge toward its partner, a with b
    // and d with e, onto the new line, with closeness judged in x.
    for (CollageCell c : selectedCells) {
      ArrayList<PointF> adjusted = c.getCorners();
      PointF a = adjusted.get(0);
      PointF b = adjusted.get(1);
      PointF d = adjusted.get(2);
      PointF e = adjusted.get(3);

      float lineYa = slope * a.x + intercept;
      float lineYb = slope * b.x + intercept;
      float lineYc = slope * d.x + intercept;
      float lineYd = slope * e.x + intercept;

      if (Math.abs(a.y - lineYa) < 0.5f) {
        if (snapPointToLineByX(a, b, slope, intercept2)) {
          return true;
        }
      }

      if (Math.abs(b.y - lineYb) < 0.5f) {
        if (snapPointToLineByX(b, a, slope, intercept2)) {
          return true;
        }
      }

      if (Math.abs(d.y - lineYc) < 0.5f) {
        if (snapPointToLineByX(d, e, slope, intercept2)) {
          return true;
        }
      }

      if (Math.abs(e.y - lineYd) < 0.5f) {
        if (snapPointToLineByX(e, d, slope, intercept2)) {
          return true;
        }
      }

      c.pendingPoints = adjusted;
    }

    applyCells();
    return false;
  }

  /**
   * Selects cells just as findSnapOnSlope does and is used for modes 0 and 2; corners pair a with
   * e and b with d, and closeness is judged in y through snapPointToLineByY.
   */
  private boolean findSnapOnSlopeAlt(float slope, float intercept, float intercept2) {
    if (selectedCells.size() == 0) {
      HashMap<Float, Integer> yCounts = new HashMap<>();

      for (CollageBitmapTask piece : controller.pieces) {
        CollageCell c = piece.cell;
        int hits = 0;

        for (PointF p : c.points) {
          float lineY = slope * p.x + intercept;

          if (Math.abs(p.y - lineY) < 0.5f) {
            hits++;

            if (hits == 2) {
              selectedCells.add(c);
            }

            if (yCounts.containsKey(p.y)) {
              int count = yCounts.get(p.y) + 1;
              yCounts.put(p.y, count);
            } else {
              yCounts.put(p.y, 1);
            }
          }
        }
      }

      HashSet<CollageCell> linked = new HashSet<>();
      HashSet<PointF> pts = new HashSet<>();
      pts.add(startPoint);
      pts.add(endPoint);
      int last = selectedCells.size();
      int prev;

      do {
        prev = linked.size();

        for (CollageCell c : selectedCells) {
          boolean found = false;

          for (PointF p : c.points) {
            if (!found) {
              for (PointF q : pts) {
                if (Math.abs(p.x - q.x) < 0.5f && Math.abs(p.y - q.y) < 0.5f) {
                  linked.add(c);
                  found = true;

                  break;
                }
              }
            }
          }

          if (found) {
            for (PointF p : c.points) {
              pts.add(p);
            }
          }
        }

        int current = linked.size();
        selectedCells.removeAll(linked);

        if (current == last) {
          break;
        }

        if (prev == current) {
          break;
        }
      } while (true);

      selectedCells = linked;
      Iterator<Float> it = yCounts.keySet().iterator();
      PointF start = startPoint;
      PointF end = endPoint;

      if (startPoint.y > endPoint.y) {
        start = endPoint;
        end = startPoint;
      }

      while (it.hasNext()) {
        float key = it.next();

        if (yCounts.get(key) == 4) {
          for (float another : yCounts.keySet()) {
            if (key <= start.y && another < key) {
              Iterator<CollageCell> cellIt = selectedCells.iterator();
              HashSet<CollageCell> toRemove = new HashSet<>();

              while (cellIt.hasNext()) {
                CollageCell c = cellIt.next();

                for (PointF p : c.points) {
                  if (p.y == another) {
                    toRemove.add(c);

                    break;
                  }
                }
              }

              selectedCells.removeAll(toRemove);
            }

            if (key >= end.y && another > key) {
              Iterator<CollageCell> cellIt = selectedCells.iterator();
              HashSet<CollageCell> toRemove = new HashSet<>();

              while (cellIt.hasNext()) {
                CollageCell c = cellIt.next();

                for (PointF p : c.points) {
                  if (p.y == another) {
                    toRemove.add(c);

                    break;
                  }
                }
              }

              selectedCells.removeAll(toRemove);
            }
          }
        }
      }
    }

    for (CollageCell c : selectedCells) {
      ArrayList<PointF> adjusted = c.getCorners();
      PointF a = adjusted.get(0);
      PointF b = adjusted.get(1);
      PointF d = adjusted.get(2);
      PointF e = adjusted.get(3);

      float lineYa = slope * a.x + intercept;
      float lineYb = slope * b.x + intercept;
      float lineYc = slope * d.x + intercept;
      float lineYd = slope * e.x + intercept;

      if (Math.abs(a.y - lineYa) < 0.5f) {
        if (snapPointToLineByY(a, e, slope, intercept2)) {
          return true;
        }
      }

      if (Math.abs(b.y - lineYb) < 0.5f) {
        if (snapPointToLineByY(b, d, slope, intercept2)) {
          return true;
        }
      }

      if (Math.abs(d.y - lineYc) < 0.5f) {
        if (snapPointToLineByY(d, b, slope, intercept2)) {
          return true;
        }
      }

      if (Math.abs(e.y - lineYd) < 0.5f) {
        if (snapPointToLineByY(e, a, slope, intercept2)) {
          return true;
        }
      }

      c.pendingPoints = adjusted;
    }

    applyCells();
    return false;
  }

  /**
   * Every selected cell must have pendingPoints staged, which the finders do before calling here.
   * Each cell takes its staged list as its points and the slot is cleared; geometry is then
   * rebuilt and the presenter refreshed with 1.
   */
  private void applyCells() {
    for (CollageCell c : selectedCells) {
      c.points = c.pendingPoints;
      c.pendingPoints = null;
    }

    lastDirection = direction;
    updateCells(selectedCells);
    lastDirection = direction;
    controller.onRefresh(1);
  }

  /**
   * Scales about the bitmap's center in view pixels: posX 100 with width 40 gives pivot x 120. The
   * scale lasts for one draw only, since draw resets needsTransform.
   */
  public void scaleBitmap(float scaleFactor) {
    needsTransform = true;
    scaleMatrix.reset();
    scaleMatrix.postScale(scaleFactor, scaleFactor, posX + bitmapWidth / 2f, posY + bitmapHeight / 2f);
  }

  /**
   * bounds always gets the unscaled rectangle, even after a scaled draw.
   */
  public void draw(Canvas canvas) {
    if (bitmap != null && !bitmap.isRecycled()) {
      if (needsTransform) {
        needsTransform = false;
        // save and restore keep the scale from carrying over to whatever the canvas draws next.
        canvas.save();
        canvas.concat(scaleMatrix);
        canvas.drawBitmap(bitmap, posX, posY, null);
        canvas.restore();
        bounds.set(posX, posY, posX + bitmapWidth, posY + bitmapHeight);
      } else {
        canvas.drawBitmap(bitmap, posX, posY, null);
        bounds.set(posX, posY, posX + bitmapWidth, posY + bitmapHeight);
      }
    }
  }

  /**
   * Centers the bitmap on (x, y): with width 40, x = 200 gives posX 180. snapDistance is reread on
   * every call.
   */
  public void setPosition(float x, float y, boolean clearCells) {
    posX = x - bitmapWidth / 2f;
    posY = y - bitmapHeight / 2f;
    snapOffset = AppConfig.getInstance().getSnapOffset();
    snapDistance = snapOffset + 12f;

    // Resetting the cached cells and both direction markers makes the next dragTo gather cells
    // afresh.
    if (clearCells) {
      selectedCells.clear();
      direction = -1;
      lastDirection = -2;
    }
  }

  /**
   * Frees the pixels unless already recycled, then drops the reference; draw skips a null bitmap.
   */
  public void recycleBitmap() {
    if (bitmap != null && !bitmap.isRecycled()) {
      bitmap.recycle();
    }

    bitmap = null;
  }

  /**
   * Drops the reference only: the bitmap comes from the shared drawable cache, so recycling it
   * would break handles made later.
   */
  public void release() {
    bitmap = null;
  }

  /**
   * Pixel offset applied to each touch in dragTo.
   */
  public void setTouchOffset(float x, float y) {
    touchOffsetX = x;
    touchOffsetY = y;
  }

  /**
   * Width and height are the grid size in pixels that turns positions into percentages; left and
   * top are its offset in the view. A zero width or height makes the percentages infinite or NaN.
   */
  public void setMargins(int width, int height, int left, int top) {
    gridWidth = width;
    gridHeight = height;
    marginLeft = left;
    marginTop = top;
  }

  /**
   * Both points are stored by reference, not copied.
   */
  public void setEndpoints(PointF start, PointF end) {
    startPoint = start;
    endPoint = end;
  }

  /**
   * Synchronized on the item, so two dragTo calls never interleave their updates to the cached
   * cells and direction. Returns the chosen finder's snapped result.
   */
  public synchronized boolean dragTo(float x, float y, boolean pressed) {
    this.pressed = pressed;
    float wy;
    float wx;

    // Modes 1 and 2 add the touch offset, modes 0 and 3 subtract it.
    if (mode == 1 || mode == 2) {
      // Example: x 300, touchOffsetX 10, marginLeft 50 give wx = 300 + 10 - 50 - 2 = 258; with
      // gridWidth 516, percentX is 50.
      wx = x + touchOffsetX - marginLeft - 2f;
      wy = y + touchOffsetY - marginTop - 2f;
    } else if (mode == 0 || mode == 3) {
      wx = x - touchOffsetX - marginLeft - 2f;
      wy = y - touchOffsetY - marginTop - 2f;
    } else {
      // Other modes keep the raw coordinates, and no branch below runs for them, so the previous
      // snapped value is returned.
      wx = x;
      wy = y;
    }

    float percentX = wx * 100f / gridWidth;
    float percentY = wy * 100f / gridHeight;

    // Direction codes go in pairs per mode: 0/1 for mode 0, 2/3 for mode 1, 4/5 for mode 2, 6/7
    // for mode 3, the lower code when the touch is above or left of the handle's top-left.
    if (mode != 0) {
      if (mode != 1) {
        if (mode != 2) {
          if (mode == 3) {
            if (wx < posX) {
              direction = 6;
            } else {
              direction = 7;
            }

            lineDx = endPoint.x - startPoint.x;
            lineDy = endPoint.y - startPoint.y;

            // A zero delta means an axis-aligned divider, which goes to findSnapAtX; otherwise the
            // slanted finder gets the line through startPoint and the parallel line through the
            // touch.
            if (lineDx == 0 || lineDy == 0) {
              snapped = findSnapAtX(startPoint.x, percentX);
            } else {
              // Example: start (20, 10), end (40, 50) give slope 2 and intercept -30; a touch at
              // (30, 70) gives intercept2 = 70 - 60 = 10.
              float slope = lineDy / lineDx;
              float intercept = startPoint.y - startPoint.x * slope;
              float intercept2 = percentY - percentX * slope;
              snapped = findSnapOnSlope(slope, intercept, intercept2);
            }
          }
        } else {
          if (wy < posY) {
            direction = 4;
          } else {
            direction = 5;
          }

          lineDx = endPoint.x - startPoint.x;
          lineDy = endPoint.y - startPoint.y;

          // Mode 2 moves along y like mode 0: findSnapAtY for an axis-aligned divider,
          // findSnapOnSlopeAlt for a slanted one.
          if (lineDx == 0 || lineDy == 0) {
            snapped = findSnapAtY(startPoint.y, percentY);
          } else {
            float slope = lineDy / lineDx;
            float intercept = startPoint.y - startPoint.x * slope;
            float intercept2 = percentY - percentX * slope;
            snapped = findSnapOnSlopeAlt(slope, intercept, intercept2);
          }
        }
      } else {
        if (wx < posX) {
          direction = 2;
        } else {
          direction = 3;
        }

        lineDx = endPoint.x - startPoint.x;
        lineDy = endPoint.y - startPoint.y;

        if (lineDx == 0 || lineDy == 0) {
          snapped = findSnapAtX(startPoint.x, percentX);
        } else {
          float slope = lineDy / lineDx;
          float intercept = startPoint.y - startPoint.x * slope;
          float intercept2 = percentY - percentX * slope;
          snapped = findSnapOnSlope(slope, intercept, intercept2);
        }
      }
    } else {
      if (wy < posY) {
        direction = 0;
      } else {
        direction = 1;
      }

      lineDx = endPoint.x - startPoint.x;
      lineDy = endPoint.y - startPoint.y;

      if (lineDx == 0 || lineDy == 0) {
        snapped = findSnapAtY(startPoint.y, percentY);
      } else {
        float slope = lineDy / lineDx;
        float intercept = startPoint.y - startPoint.x * slope;
        float intercept2 = percentY - percentX * slope;
        snapped = findSnapOnSlopeAlt(slope, intercept, intercept2);
      }
    }

    return snapped;
  }

  /**
   * Empties only the cached cells, so the next dragTo gathers them again; unlike setPosition(...,
   * true), the direction markers are left as they are.
   */
  public void clearCells() {
    selectedCells.clear();
  }
}
