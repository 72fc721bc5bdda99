package com.facebook.ads.internal.api;

import com.facebook.ads.Ad;
import com.facebook.ads.FullScreenAd;

/**
 * Stand-in for the Audience Network SDK's rewarded video API (ad SDK, not rebuilt).
 */
public interface RewardedVideoAdApi {

    Ad.LoadConfigBuilder buildLoadAdConfig();

    FullScreenAd.ShowConfigBuilder buildShowAdConfig();
}
