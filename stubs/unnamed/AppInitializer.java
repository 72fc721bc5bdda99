package unnamed;

import android.content.Context;

/**
 * Stand-in for the ad and remote-config SDK start-up: nothing to start.
 */
public class AppInitializer {

    public static void init(Context context, Object callback) {
    }
}
