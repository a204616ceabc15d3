package com.inneractive.api.ads.sdk;

/**
 * Stand-in for the Inneractive SDK's video settings of an interstitial.
 */
public class InneractiveFullscreenVideoConfig {
    public void setSkipMode(InterstitialVideoSkipMode skipMode) {
    }

    public void setActivityOrientationMode(InneractiveActivityOrientationMode orientationMode) {
    }
}
