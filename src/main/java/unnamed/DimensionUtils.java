/*
 * Converts dp to pixels by the screen density, rounded; 10 dp at density 2.5 gives 25.
 */
package unnamed;

import android.content.Context;

public class DimensionUtils {

    public static int dpToPx(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
