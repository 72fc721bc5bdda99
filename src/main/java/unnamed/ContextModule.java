/*
 * Each call asks AppContext's application context for its package name; nothing is cached.
 */
package unnamed;

import com.lanlavo.base.AppContext;

/**
 * Provides the string of StringProvider: the application's package name.
 */
public final class ContextModule {

    public static String provideString() {
        return AppContext.getAppContext().getPackageName();
    }
}
