/*
 * The activity and listener arguments are ignored, and resume, pause and destroy do nothing here.
 */
package unnamed;

import android.app.Activity;
import android.util.Log;

/**
 * Stand-in for the rewarded-video ad: showing it only logs the request.
 */
public class VideoAdController {

    private final String screen;

    public VideoAdController(Activity activity, AdEventListener listener, String screen) {
        this.screen = screen;
    }

    public void show() {
        Log.d("VideoAd", "show on " + screen);
    }

    public void resume() {
    }

    public void pause() {
    }

    public void destroy() {
    }
}
