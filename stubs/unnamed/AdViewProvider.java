package unnamed;

import android.view.View;
import android.view.ViewGroup;

/**
 * Stand-in for the native-ad view factory: there is no ad, so no view.
 */
public class AdViewProvider {

    public AdViewProvider(boolean large) {
    }

    public View createView(ViewGroup container) {
        return null;
    }
}
