package com.inneractive.api.ads.sdk;

/**
 * Stand-in for the Inneractive SDK's video settings of an interstitial.
 */
public class InneractiveFullscreenVideoConfig {
    private InterstitialVideoSkipMode skipMode;
    private InneractiveActivityOrientationMode orientationMode;

    public void setSkipMode(InterstitialVideoSkipMode skipMode) {
        this.skipMode = skipMode;
    }

    public void setActivityOrientationMode(InneractiveActivityOrientationMode orientationMode) {
        this.orientationMode = orientationMode;
    }
}
