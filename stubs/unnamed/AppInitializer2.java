package unnamed;

import android.content.Context;

/**
 * Stand-in for the ad and remote-config SDK start-up: nothing to start.
 */
public class AppInitializer2 {

    public static void init(Context context, Object callback) {
    }
}
