package unnamed;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

/**
 * Stand-in for the ad network's banner loader: the banner is an empty placeholder.
 */
public class AdManager {

    private static final AdManager instance = new AdManager();

    public static AdManager getInstance() {
        return instance;
    }

    public BannerAd loadBanner(Context context, ViewGroup container) {
        return new BannerAd();
    }

    public void destroyBanner(Activity activity, BannerAd banner) {
    }
}
