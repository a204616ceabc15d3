package com.taltator.addapptr;

/**
 * Stand-in for the ad mediation framework's banner size type. The adapters only pass it on;
 * fullscreen ads have no banner size, so the framework gives them null.
 */
public final class BannerSize {
    private BannerSize() {
    }
}
