/*
 * Adapts an Inneractive interstitial to the FullscreenAd lifecycle. load checks consent first,
 * then creates and configures the interstitial view and starts an asynchronous request. The
 * listener from createListener reports the outcome through the FullscreenAd notify methods.
 * showInternal displays the loaded ad, and unloadInternal releases the view and the shared ad
 * manager. The interstitial field links these calls, so showInternal needs an earlier load that
 * got past the consent check.
 */
package com.taltator.addapptr.ad.fullscreens;

import android.app.Activity;

import com.inneractive.api.ads.sdk.InneractiveActivityOrientationMode;
import com.inneractive.api.ads.sdk.InneractiveAdView;
import com.inneractive.api.ads.sdk.InneractiveErrorCode;
import com.inneractive.api.ads.sdk.InneractiveFullscreenVideoConfig;
import com.inneractive.api.ads.sdk.InneractiveInterstitialView;
import com.inneractive.api.ads.sdk.InneractiveMediationName;
import com.inneractive.api.ads.sdk.InterstitialVideoSkipMode;
import com.taltator.addapptr.AATKit;
import com.taltator.addapptr.AdNetwork;
import com.taltator.addapptr.BannerSize;
import com.taltator.addapptr.ConsentHelper;
import com.taltator.addapptr.ad.FullscreenAd;
import com.taltator.addapptr.ad.networkhelpers.InneractiveHelper;
import com.taltator.addapptr.module.TargetingInformation;

public class InneractiveFullscreen extends FullscreenAd {

    private InneractiveInterstitialView interstitial;

    @SuppressWarnings("RedundantIfStatement")
    public boolean load(Activity activity, String adId, BannerSize size, TargetingInformation targetingInformation) {
        super.load(activity, adId, size, targetingInformation);

        // When consent is required and withheld for this network, loading stops before any
        // Inneractive object is created and false is returned.
        if (ConsentHelper.isConsentRequired() && ConsentHelper.getConsentForNetwork(AdNetwork.INNERACTIVE) == AATKit.Consent.WITHHELD) {
            notifyListenerThatAdFailedToLoad("GDPR consent witheld. Inneractive ads will not load.");
            return false;
        }

        // The ad manager is initialized before each new view, and unloadInternal destroys it
        // again.
        InneractiveHelper.initializeInneractiveAdManager(activity);
        interstitial = new InneractiveInterstitialView(activity, adId);
        interstitial.setMediationName(InneractiveMediationName.OTHER);

        // Keywords are sent only when the targeting has keywords, joined with commas.
        if (targetingInformation.hasKeywordTargeting())
            interstitial.setKeywords(targetingInformation.getValuesAsString(","));

        interstitial.setInterstitialAdListener(createListener());

        // Video ads get a skip mode and an orientation mode, set here before loading.
        InneractiveFullscreenVideoConfig videoConfig = new InneractiveFullscreenVideoConfig();
        videoConfig.setSkipMode(InterstitialVideoSkipMode.Immediately);
        videoConfig.setActivityOrientationMode(InneractiveActivityOrientationMode.FULL_USER);
        interstitial.setVideoConfig(videoConfig);

        // Returns true once the request starts. Success or failure arrives later through the
        // listener.
        interstitial.loadAd();
        return true;
    }

    private InneractiveInterstitialView.InneractiveInterstitialAdListener createListener() {
        return new InneractiveInterstitialView.InneractiveInterstitialAdListener() {
            @Override
            public void inneractiveInterstitialLoaded(InneractiveInterstitialView inneractiveInterstitialView) {
                notifyListenerThatAdWasLoaded();
            }

            @Override
            public void inneractiveInterstitialFailed(InneractiveInterstitialView inneractiveInterstitialView,
                                                      InneractiveErrorCode inneractiveErrorCode) {
                // The text of the error code becomes the failure message.
                notifyListenerThatAdFailedToLoad("Error code: " + inneractiveErrorCode.toString());
            }

            @Override
            public void inneractiveInterstitialShown(InneractiveInterstitialView inneractiveInterstitialView) {
                // notifyListenerThatAdIsShown already handled on show
            }

            @Override
            public void inneractiveInterstitialClicked(InneractiveInterstitialView inneractiveInterstitialView) {
                notifyListenerThatAdWasClicked();
            }

            @Override
            public void inneractiveInterstitialDismissed(InneractiveInterstitialView inneractiveInterstitialView) {
            }

            @Override
            public void inneractiveAdWillOpenExternalApp(InneractiveAdView inneractiveAdView) {
            }

            @Override
            public void inneractiveInternalBrowserDismissed(InneractiveAdView inneractiveAdView) {
            }

            @Override
            public void inneractiveInterstitialVideoCompleted(InneractiveInterstitialView inneractiveInterstitialView) {
            }
        };
    }

    public boolean showInternal() {
        // The shown notification goes out only when the view is ready and showAd reports success.
        // Otherwise the method returns false with no notification.
        if (interstitial.isReady()) {
            if (interstitial.showAd()) {
                notifyListenerThatAdIsShown();
                return true;
            }
        }
        return false;
    }

    public void unloadInternal() {
        // The null check makes repeated unloads do nothing. The manager is destroyed only together
        // with a live view.
        if (interstitial != null) {
            interstitial.destroy();
            interstitial = null;
            InneractiveHelper.destroyInneractiveAdManager();
        }
    }
}
