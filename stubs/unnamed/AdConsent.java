package unnamed;

import android.app.Activity;

/**
 * Stand-in for the ad network's consent form: no consent is asked.
 */
public class AdConsent {

    public void init(Activity activity) {
    }
}
