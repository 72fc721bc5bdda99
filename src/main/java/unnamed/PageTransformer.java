/*
 * Draws a straight edge: transformPage adds one line to (length, 0) on the path, and isRtl reports
 * false.
 */
package unnamed;

import com.google.android.material.shape.ShapePath;

public class PageTransformer {
    public void transformPage(float length, float center, float interpolation, ShapePath shapePath) {
        shapePath.lineTo(length, 0.0F);
    }

    boolean isRtl() {
        return false;
    }
}
