/*
 * Forwards a theme resource id to Context.setTheme, which should come before views are inflated.
 */
package unnamed;

import android.content.Context;

/**
 * Sets a theme resource on a context.
 */
public class ThemeApplier {

    public void apply(Context context, int themeResId) {
        context.setTheme(themeResId);
    }
}
