/*
 * A bare View that holds one photo item and its bitmap; setBitmap stores the bitmap and calls
 * invalidate to schedule a redraw.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;

/**
 * A view showing one photo of the collage.
 */
public class ImageViewBase extends View {
    public ImageItem imageItem;
    public Bitmap bitmap;

    public ImageViewBase(Context context) {
        super(context);
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        invalidate();
    }
}
