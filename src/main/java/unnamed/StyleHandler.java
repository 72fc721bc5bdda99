/*
 * Two hooks: one takes a bare style value, the other a theme for a context.
 */
package unnamed;

import android.content.Context;

public interface StyleHandler {

    void applyStyle(int value);

    void applyTheme(Context context, int value);
}
