package com.vungle.warren;

/**
 * Stand-in for the Vungle SDK's reports on Vungle.playAd.
 */
public interface PlayAdCallback {
    void onAdStart(String placementReferenceId);

    void onAdEnd(String placementReferenceId, boolean completed, boolean isCTAClicked);

    void onError(String placementReferenceId, Throwable throwable);
}
