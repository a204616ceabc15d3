package com.vungle.warren;

/**
 * Stand-in for the Vungle SDK's answer to Vungle.init.
 */
public interface InitCallback {
    void onSuccess();

    void onError(Throwable throwable);

    void onAutoCacheAdAvailable(String placementId);
}
