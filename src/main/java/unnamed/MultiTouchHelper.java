/*
 * A shared, lazily created instance. Both methods read pointer indexes 0 and 1, so the event must
 * carry at least two pointers.
 */
package unnamed;

import android.view.MotionEvent;

/**
 * Geometry of the line between the first two pointers of a gesture.
 */
public class MultiTouchHelper {

    private static MultiTouchHelper instance;

    public static synchronized MultiTouchHelper getInstance() {
        if (instance == null) {
            instance = new MultiTouchHelper();
        }
        return instance;
    }

    public float getDistance(MotionEvent event) {
        return (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
    }

    /**
     * Angle of the line from pointer 0 to pointer 1, in degrees.
     */
    public float getAngle(MotionEvent event) {
        // Screen y grows downward, so pointer 1 ten pixels directly below pointer 0 gives
        // atan2(10, 0) = 90 degrees; results run from -180 to 180.
        return (float) Math.toDegrees(Math.atan2(event.getY(1) - event.getY(0), event.getX(1) - event.getX(0)));
    }
}
