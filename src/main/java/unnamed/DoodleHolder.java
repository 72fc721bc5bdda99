/*
 * A touch view that, while editing is on, opens a new Doodle on each finger-down, appends every
 * touch position to the newest one, and draws all strokes at 1:1 scale. Its owner switches editing
 * on and off and reads the stroke list, which is returned live rather than copied. The view width
 * and height fields are only stored and returned here; nothing in this class uses them.
 */
package unnamed;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

/**
 * The doodle layer over the collage: while editing is on, each finger stroke becomes a Doodle.
 */
public class DoodleHolder extends View {
    private final ArrayList<Doodle> doodles = new ArrayList<Doodle>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean canEdit;
    private int viewWidth, viewHeight;
    public int brushColor = Color.RED;
    public float brushWidth;

    public DoodleHolder(Context context) {
        super(context);
        // The default brush is 6 dp converted to pixels, e.g. 18 pixels at density 3.
        brushWidth = 6 * context.getResources().getDisplayMetrics().density;
    }

    public ArrayList<Doodle> getDoodleList() {
        return doodles;
    }

    public void setCanEdit(boolean canEdit) {
        this.canEdit = canEdit;
    }

    public boolean canEdit() {
        return canEdit;
    }

    public void setViewWidth(int w) {
        viewWidth = w;
    }

    public void setViewHeight(int h) {
        viewHeight = h;
    }

    public int getViewWidth() {
        return viewWidth;
    }

    public int getViewHeight() {
        return viewHeight;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!canEdit) {
            return false;
        }
        // Only ACTION_DOWN opens a stroke; move and up events add points to the last one.
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            doodles.add(new Doodle(brushColor, brushWidth));
        }
        // With an empty list there is no stroke to extend, so the point is dropped.
        if (!doodles.isEmpty()) {
            doodles.get(doodles.size() - 1).points.add(new float[]{event.getX(), event.getY()});
            invalidate();
        }
        // Returning true while editing keeps the rest of the gesture coming to this view;
        // returning false when editing is off lets touches reach the views beneath.
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        for (Doodle d : doodles) {
            // Scale 1 draws strokes in the view's own pixels.
            d.draw(canvas, 1f, 1f, paint);
        }
    }
}
