package com.inneractive.api.ads.sdk;

/**
 * Stand-in for the Inneractive SDK's video skip modes (only the value used here).
 */
public enum InterstitialVideoSkipMode {
    Immediately
}
