/*
 * Static helpers that forward to a rewarded-video ad API object to get its load and show config
 * builders, adding no logic of their own.
 */
package unnamed;

import com.facebook.ads.Ad;
import com.facebook.ads.FullScreenAd;
import com.facebook.ads.internal.api.RewardedVideoAdApi;

public final class RewardedAdConfigs {

    public static Ad.LoadConfigBuilder buildLoadConfig(RewardedVideoAdApi api) {
        return api.buildLoadAdConfig();
    }

    public static FullScreenAd.ShowConfigBuilder buildShowConfig(RewardedVideoAdApi api) {
        return api.buildShowAdConfig();
    }
}
