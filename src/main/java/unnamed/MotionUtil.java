/*
 * Returns the number of pointers in a MotionEvent.
 */
package unnamed;

import android.view.MotionEvent;

public class MotionUtil {

    public static int getPointerCount(MotionEvent event) {
        return event.getPointerCount();
    }
}
