package com.inneractive.api.ads.sdk;

/**
 * Stand-in for the Inneractive SDK's banner ad view: only named as a listener parameter here.
 */
public class InneractiveAdView {
}
