/*
 * Singleton with two jobs. readCells parses a template into CollageCell lists, and loadPieces
 * turns them, or a fallback grid, into one CollageBitmapTask per cell in the shared pieces list.
 * inflateLayout then sizes each piece to the canvas and binds it to a numbered CollageImageView
 * and its ImageItem. The decode helpers pick power-of-two samples, the scale helpers return the
 * source untouched at 1:1, and the two allocation paths rethrow out-of-memory errors with fixed
 * messages.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Bitmap decoding and scaling, and the collage layouts: templates are res/xml files whose cells
 * hold percent corners, either as a box (l, t, r, b) or as four p points (TL, TR, BR, BL).
 */
public class BitmapManager {
    private static BitmapManager instance;

    /**
     * Created lazily under the class lock, so concurrent first calls share one instance.
     */
    public static synchronized BitmapManager getInstance() {
        if (instance == null) {
            instance = new BitmapManager();
        }
        return instance;
    }

    public boolean exists(String path) {
        return path != null && new File(path).isFile();
    }

    /**
     * The cells of one template, in reading order.
     */
    public List<CollageCell> readCells(Resources res, int xmlId) throws XmlPullParserException, IOException {
        List<CollageCell> cells = new ArrayList<CollageCell>();
        XmlResourceParser parser = res.getXml(xmlId);
        try {
            ArrayList<PointF> pts = null;
            boolean polygon = false;
            // A box cell (attribute l present) also needs t, r and b, and starts with its corners
            // TL, TR, BR, BL; any p children are appended after them. A missing x, y, t, r or b
            // makes parseFloat throw, and loadPieces catches that.
            for (int ev = parser.getEventType(); ev != XmlPullParser.END_DOCUMENT; ev = parser.next()) {
                if (ev == XmlPullParser.START_TAG && "cell".equals(parser.getName())) {
                    polygon = parser.getAttributeBooleanValue(null, "polygon", false);
                    pts = new ArrayList<PointF>();
                    String l = parser.getAttributeValue(null, "l");
                    if (l != null) {
                        float x0 = Float.parseFloat(l), y0 = Float.parseFloat(parser.getAttributeValue(null, "t"));
                        float x1 = Float.parseFloat(parser.getAttributeValue(null, "r"));
                        float y1 = Float.parseFloat(parser.getAttributeValue(null, "b"));
                        pts.add(new PointF(x0, y0));
                        pts.add(new PointF(x1, y0));
                        pts.add(new PointF(x1, y1));
                        pts.add(new PointF(x0, y1));
                    }
                } else if (ev == XmlPullParser.START_TAG && "p".equals(parser.getName()) && pts != null) {
                    // pts is non-null only between a cell's start and end tags, so p tags outside
                    // a cell are skipped.
                    pts.add(new PointF(Float.parseFloat(parser.getAttributeValue(null, "x")),
                            Float.parseFloat(parser.getAttributeValue(null, "y"))));
                } else if (ev == XmlPullParser.END_TAG && "cell".equals(parser.getName())) {
                    cells.add(new CollageCell(pts, polygon));
                    pts = null;
                }
            }
        } finally {
            parser.close();
        }
        return cells;
    }

    /**
     * One piece per cell of template tpl[mode]; an unknown template gives the default grid.
     */
    public void loadPieces(Activity act, ArrayList<CollageBitmapTask> pieces, int[] tpl, int mode, int w, int h, int count) {
        if (tpl == null || tpl.length == 0) {
            loadPiecesForCount(act, pieces, count);
            return;
        }
        try {
            // A mode beyond the list falls back to the first template. A negative mode passes the
            // test and throws ArrayIndexOutOfBoundsException, which ends in the plain grid like
            // any parse error.
            loadPiecesFromLayout(act, pieces, readCells(act.getResources(), tpl[mode < tpl.length ? mode : 0]));
        } catch (XmlPullParserException | IOException | RuntimeException e) {
            loadPiecesForCount(act, pieces, count);
        }
    }

    /**
     * A plain grid: as many columns as the square root rounds up to, the last row shared by the
     * photos left over.
     */
    public void loadPiecesForCount(Activity act, ArrayList<CollageBitmapTask> pieces, int count) {
        // With count 5, cols = 3 and rows = 2: row 0 holds three cells 33.3% wide, row 1 the two
        // left over at 50%, and each row is 50% high. A count of 0 gives no cells.
        int cols = (int) Math.ceil(Math.sqrt(count));
        int rows = (int) Math.ceil(count / (float) cols);
        List<CollageCell> cells = new ArrayList<CollageCell>();
        for (int i = 0; i < count; i++) {
            int row = i / cols;
            // Only the last row divides the width by the leftover count, so it is filled edge to
            // edge.
            int inRow = row == rows - 1 ? count - cols * (rows - 1) : cols;
            float x0 = 100f * (i % cols) / inRow, x1 = 100f * (i % cols + 1) / inRow;
            float y0 = 100f * row / rows, y1 = 100f * (row + 1) / rows;
            ArrayList<PointF> pts = new ArrayList<PointF>();
            pts.add(new PointF(x0, y0));
            pts.add(new PointF(x1, y0));
            pts.add(new PointF(x1, y1));
            pts.add(new PointF(x0, y1));
            cells.add(new CollageCell(pts, false));
        }
        loadPiecesFromLayout(act, pieces, cells);
    }

    public void loadPiecesFromLayout(Activity act, ArrayList<CollageBitmapTask> pieces, List<CollageCell> cells) {
        // The list is cleared and refilled under its own lock, so other users of pieces must lock
        // the same list to see a whole layout. Each piece gets a clone of its cell rather than the
        // cell passed in.
        synchronized (pieces) {
            pieces.clear();
            for (CollageCell cell : cells) {
                pieces.add(new CollageBitmapTask(cell.clone()));
            }
        }
    }

    /**
     * Places one CollageImageView (id i+1) per piece over the whole canvas and hands each photo
     * its piece's cell. root and bg get the canvas size of container as explicit params.
     */
    public void inflateLayout(ViewGroup container, RelativeLayout root, LinearLayout bg, Activity act, ImageItem[] photos,
                              boolean animate, ArrayList<CollageBitmapTask> pieces) throws XmlPullParserException, IOException {
        // Relies on explicit pixel sizes in the container's layout params; MATCH_PARENT or
        // WRAP_CONTENT there are negative constants.
        int w = container.getLayoutParams().width;
        int h = container.getLayoutParams().height;
        root.setLayoutParams(new RelativeLayout.LayoutParams(w, h));
        bg.setLayoutParams(new RelativeLayout.LayoutParams(w, h));
        // The loop stops at the shorter of photos and pieces, and views with higher ids from an
        // earlier layout are left in place.
        for (int i = 0; i < photos.length && i < pieces.size(); i++) {
            CollageBitmapTask piece = pieces.get(i);
            // The photo and the view below share this one cell object, so both see the computed
            // geometry.
            piece.cell.computeGeometry();
            piece.width = w;
            piece.height = h;
            photos[i].cell = piece.cell;
            // Views are looked up by id i + 1 and reused; a new view is created only when none
            // exists.
            CollageImageView view = (CollageImageView) root.findViewById(i + 1);
            if (view == null) {
                view = new CollageImageView(act);
                view.setId(i + 1);
                root.addView(view, new RelativeLayout.LayoutParams(w, h));
            } else {
                view.setLayoutParams(new RelativeLayout.LayoutParams(w, h));
            }
            view.cell = piece.cell;
            view.imageItem = photos[i];
            view.parentWidth = w;
            view.parentHeight = h;
        }
    }

    /**
     * Allocation failures are thrown with the message the presenter's retry at a smaller scale
     * looks for.
     */
    public Bitmap createBitmap(int w, int h, Bitmap.Config config) {
        try {
            // A null config means ARGB_8888.
            return Bitmap.createBitmap(w, h, config == null ? Bitmap.Config.ARGB_8888 : config);
        } catch (OutOfMemoryError e) {
            throw new OutOfMemoryError("iwekdlapxpaka");
        }
    }

    public Bitmap scaleBitmap(Bitmap src, float f) {
        return scale(src, f);
    }

    public Bitmap scale(Bitmap src, float f) {
        return resize(src, f, f);
    }

    public Bitmap resize(Bitmap src, float sx, float sy) {
        // For null or a 1:1 scale, src itself comes back rather than a copy. Otherwise a new
        // filtered bitmap is made, and src is left for the caller to manage.
        if (src == null || (sx == 1f && sy == 1f)) {
            return src;
        }
        Matrix m = new Matrix();
        m.postScale(sx, sy);
        return Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), m, true);
    }

    public Bitmap decodeWithOptions(Activity act, String path, BitmapFactory.Options opts, Bitmap old) {
        // Asset paths ignore opts and go through AssetUtils with 0, 0 as the last two arguments;
        // other paths use opts as given.
        if (AssetUtils.isAsset(path)) {
            return AssetUtils.decodeAsset(act, AssetUtils.toAssetPath(path), 0, 0);
        }
        return BitmapFactory.decodeFile(path, opts);
    }

    /**
     * Decodes with the largest power-of-two sample that still covers w x h.
     */
    public Bitmap decodeScaled(String path, int w, int h) {
        if (path == null) {
            return null;
        }
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, opts);
        // If the bounds cannot be read, outWidth is non-positive, the sample stays 1, and the
        // decode returns null.
        opts.inSampleSize = sampleSize(opts.outWidth, opts.outHeight, w, h);
        opts.inJustDecodeBounds = false;
        try {
            return BitmapFactory.decodeFile(path, opts);
        } catch (OutOfMemoryError e) {
            throw new OutOfMemoryError("podjfawof3cxc");
        }
    }

    /**
     * Largest power of two that keeps both sides at or above the target: 4000x3000 for 360x360
     * goes 2, 4, 8 (500x375) and stops, since 250 < 360. A zero or negative target keeps sample 1,
     * full size.
     */
    static int sampleSize(int srcW, int srcH, int w, int h) {
        int sample = 1;
        while (w > 0 && h > 0 && srcW / (sample * 2) >= w && srcH / (sample * 2) >= h) {
            sample *= 2;
        }
        return sample;
    }

    /**
     * A resource decoded so that its longer side is about size pixels.
     */
    public Bitmap decodeResourceToSize(Activity act, int id, float size) {
        Bitmap b = BitmapFactory.decodeResource(act.getResources(), id);
        if (b == null) {
            return null;
        }
        // The longer side becomes size: a 200x100 image with size 50 scales by 0.25 to 50x25.
        return scale(b, size / Math.max(b.getWidth(), b.getHeight()));
    }

    /**
     * Static pass-through usable without the instance; the resource decoders below forward to
     * BitmapFactory the same way.
     */
    public static Bitmap decodeResource(Resources res, int id, BitmapFactory.Options opts) {
        return BitmapFactory.decodeResource(res, id, opts);
    }

    public Bitmap decodeResourceFallback(Resources res, int id, BitmapFactory.Options opts, Bitmap old) {
        return BitmapFactory.decodeResource(res, id, opts);
    }

    public Bitmap decodeResource(Context ctx, int id, BitmapFactory.Options opts, Bitmap old) {
        return BitmapFactory.decodeResource(ctx.getResources(), id, opts);
    }
}
