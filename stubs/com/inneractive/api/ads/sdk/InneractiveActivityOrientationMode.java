package com.inneractive.api.ads.sdk;

/**
 * Stand-in for the Inneractive SDK's activity orientation modes (only the value used here).
 */
public enum InneractiveActivityOrientationMode {
    FULL_USER
}
