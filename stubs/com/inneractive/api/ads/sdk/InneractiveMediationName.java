package com.inneractive.api.ads.sdk;

/**
 * Stand-in for the Inneractive SDK's mediation names (only the value used here).
 */
public enum InneractiveMediationName {
    OTHER
}
