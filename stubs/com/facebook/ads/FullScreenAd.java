package com.facebook.ads;

/**
 * Stand-in for the Audience Network SDK's FullScreenAd (ad SDK, not rebuilt).
 */
public interface FullScreenAd extends Ad {

    interface ShowConfigBuilder {
    }
}
