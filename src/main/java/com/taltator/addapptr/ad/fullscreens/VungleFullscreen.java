/*
 * Adapts Vungle fullscreen and rewarded video ads to the FullscreenAd lifecycle. load splits the
 * ad id into two parts: the first goes to Vungle.init, which runs once per process, and the second
 * is the placement. After consent is applied the placement is loaded, and the callbacks report
 * results through the FullscreenAd notify methods. Static fields let only one instance hold Vungle
 * at a time and tie all later loads to the first id that initialized successfully. unloadInternal
 * frees the static claim only on the instance that made it.
 */
package com.taltator.addapptr.ad.fullscreens;

import android.app.Activity;
import android.util.Log;

import com.taltator.addapptr.AATKit;
import com.taltator.addapptr.AdNetwork;
import com.taltator.addapptr.BannerSize;
import com.taltator.addapptr.ConsentHelper;
import com.taltator.addapptr.ad.FullscreenAd;
import com.taltator.addapptr.module.Logger;
import com.taltator.addapptr.module.TargetingInformation;
import com.vungle.warren.AdConfig;
import com.vungle.warren.InitCallback;
import com.vungle.warren.LoadAdCallback;
import com.vungle.warren.PlayAdCallback;
import com.vungle.warren.Vungle;

public class VungleFullscreen extends FullscreenAd {

    /**
     * Set when the ad id begins with RewardedVideo. Only then does a completed playback grant an
     * incentive.
     */
    private boolean isRewarded;
    private String placementId;
    /**
     * Prevents reporting the same load twice, and prevents a load error from being reported after
     * a load was already reported.
     */
    private boolean notifiedAdLoaded;

    /**
     * Shared by all instances and true while some instance has claimed Vungle. thisInstanceInUse
     * marks which instance holds the claim.
     */
    private static boolean inUse = false;
    private boolean thisInstanceInUse = false;

    /**
     * Stripped ad id of the first successful init, or null until then.
     */
    private static String initializedId;

    public boolean load(Activity activity, String adId, BannerSize size, TargetingInformation targetingInformation) {
        super.load(activity, adId, size, targetingInformation);

        isRewarded = adId.startsWith("RewardedVideo");
        String strippedAdId = removeRewardedVideoPrefix(adId);
        // Example: the stripped id "A:B" splits into A for init and B as the placement. With fewer
        // than two parts the load fails.
        String[] params = strippedAdId.split(":");
        if (params.length < 2) {
            if (Logger.isLoggable(Log.WARN)) {
                Logger.w(this, "not enough arguments for Vungle config! Check your network key configuration.");
            }
            notifyListenerThatAdFailedToLoad("adId doesn't have two required parts");
        } else if (inUse) {
            notifyListenerThatAdFailedToLoad("Vungle fullscreen is already used on different placement.");
        } else {
            if (initializedId != null && !strippedAdId.equals(initializedId)) {
                notifyListenerThatAdFailedToLoad("Vungle fullscreen is already initialized with different adId.");
            } else {
                // The claim is taken before the asynchronous init finishes, so true is returned
                // before any load result.
                inUse = true;
                thisInstanceInUse = true;
                if (initializedId == null) {
                    // Vungle.init receives the application context, and loading waits for
                    // onSuccess.
                    Vungle.init(params[0], activity.getApplicationContext(), new InitCallback() {

                        @Override
                        public void onSuccess() {
                            // Recorded only on success, so an init error leaves initializedId
                            // null. Consent is then updated only when it is required, and only for
                            // obtained or withheld; any other value leaves Vungle's status as it
                            // is.
                            initializedId = strippedAdId;
                            if (ConsentHelper.isConsentRequired()) {
                                if (ConsentHelper.getConsentForNetwork(AdNetwork.VUNGLE) == AATKit.Consent.OBTAINED) {
                                    Vungle.updateConsentStatus(Vungle.Consent.OPTED_IN, "1.0.0");
                                } else if (ConsentHelper.getConsentForNetwork(AdNetwork.VUNGLE) == AATKit.Consent.WITHHELD) {
                                    Vungle.updateConsentStatus(Vungle.Consent.OPTED_OUT, "1.0.0");
                                }
                            }
                            loadVungleAd(params[1]);
                        }

                        @Override
                        public void onError(Throwable throwable) {
                            notifyListenerThatAdFailedToLoad("Failed to initialize: " + throwable.getMessage());
                        }

                        @Override
                        public void onAutoCacheAdAvailable(String placementId) {

                        }
                    });
                } else {
                    // The same consent step as after init, done here because Vungle is already
                    // initialized.
                    if (ConsentHelper.isConsentRequired()) {
                        if (ConsentHelper.getConsentForNetwork(AdNetwork.VUNGLE) == AATKit.Consent.OBTAINED) {
                            Vungle.updateConsentStatus(Vungle.Consent.OPTED_IN, "1.0.0");
                        } else if (ConsentHelper.getConsentForNetwork(AdNetwork.VUNGLE) == AATKit.Consent.WITHHELD) {
                            Vungle.updateConsentStatus(Vungle.Consent.OPTED_OUT, "1.0.0");
                        }
                    }
                    loadVungleAd(params[1]);
                }
                return true;
            }
        }

        return false;
    }

    private void loadVungleAd(String placementId) {
        this.placementId = placementId;
        notifiedAdLoaded = false;
        // An ad that can already play is reported at once, without a load request.
        if (Vungle.canPlayAd(this.placementId)) {
            notifiedAdLoaded = true;
            notifyListenerThatAdWasLoaded();
        } else {
            Vungle.loadAd(this.placementId, createLoadCallback());
        }
    }

    private LoadAdCallback createLoadCallback() {
        return new LoadAdCallback() {
            @Override
            public void onAdLoad(String placementReferenceId) {
                // Callbacks for other placements are ignored.
                if (!notifiedAdLoaded && placementReferenceId.equals(placementId)) {
                    notifiedAdLoaded = true;
                    notifyListenerThatAdWasLoaded();
                }
            }

            @Override
            public void onError(String placementReferenceId, Throwable throwable) {
                if (!notifiedAdLoaded && placementReferenceId.equals(placementId)) {
                    notifyListenerThatAdFailedToLoad(throwable.getMessage());
                }
            }
        };
    }

    private PlayAdCallback createPlaybackListener() {
        return new PlayAdCallback() {
            @Override
            public void onAdStart(String placementReferenceId) {
                if (placementReferenceId.equals(placementId)) {
                    notifyListenerThatAdIsShown();
                }
            }

            @Override
            public void onAdEnd(String placementReferenceId, boolean completed, boolean isCTAClicked) {
                if (placementReferenceId.equals(placementId)) {
                    if (isCTAClicked) {
                        notifyListenerThatAdWasClicked();
                    }
                    // The incentive needs both a completed playback and a rewarded ad id.
                    if (completed && isRewarded) {
                        notifyListenerThatUserEarnedIncentive();
                    }
                }
            }

            @Override
            public void onError(String placementReferenceId, Throwable throwable) {
                if (placementReferenceId.equals(placementId)) {
                    // A playback error is reported through the load-failure notification.
                    notifyListenerThatAdFailedToLoad("Failed to play: " + throwable.getMessage());
                }
            }
        };
    }

    public boolean showInternal() {
        boolean success = false;
        // Returns true when playAd has been started. The shown notification comes later, from
        // onAdStart.
        if (Vungle.canPlayAd(placementId)) {
            Vungle.playAd(placementId, new AdConfig(), createPlaybackListener());
            success = true;
        }
        return success;
    }

    protected void unloadInternal() {
        // Only the instance holding the claim releases it. initializedId stays set, so later loads
        // must use the same id.
        if (thisInstanceInUse) {
            inUse = false;
            thisInstanceInUse = false;
        }
    }
}
