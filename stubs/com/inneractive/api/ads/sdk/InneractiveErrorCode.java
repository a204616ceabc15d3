package com.inneractive.api.ads.sdk;

/**
 * Stand-in for the Inneractive SDK's load error codes (only the value used here).
 */
public enum InneractiveErrorCode {
    NO_FILL
}
