package com.vungle.warren;

/**
 * Stand-in for the Vungle SDK's answer to Vungle.loadAd.
 */
public interface LoadAdCallback {
    void onAdLoad(String placementReferenceId);

    void onError(String placementReferenceId, Throwable throwable);
}
