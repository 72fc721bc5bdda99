/*
 * Declares no methods, unlike the Audience Network SDK's Ad interface, which declares loadAd and
 * destroy among others.
 */
package com.facebook.ads;

/**
 * Stand-in for the Audience Network SDK's Ad (ad SDK, not rebuilt).
 */
public interface Ad {

    interface LoadConfigBuilder {
    }
}
