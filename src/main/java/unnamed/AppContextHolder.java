/*
 * Hands AppContext's application context to static helpers that have none of their own.
 */
package unnamed;

import android.content.Context;

import com.lanlavo.base.AppContext;

/**
 * The application context for code that has no context of its own.
 */
public class AppContextHolder {

    public static Context getContext() {
        return AppContext.getAppContext();
    }
}
