package com.taltator.addapptr.ad;

import android.app.Activity;

import com.taltator.addapptr.BannerSize;
import com.taltator.addapptr.module.TargetingInformation;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Stand-in for the ad mediation framework's base class of fullscreen adapters. The framework
 * sets a listener, calls load, waits for the load report, calls showInternal and at last
 * unloadInternal; the adapter reports what its ad network answers through the notify methods.
 */
public abstract class FullscreenAd {
    private static final String REWARDED_VIDEO_PREFIX = "RewardedVideo";
    private static final Logger logger = LoggerFactory.getLogger(FullscreenAd.class);

    /** What the framework hears from an adapter. */
    public interface Listener {
        void onAdLoaded(FullscreenAd ad);

        void onAdFailedToLoad(FullscreenAd ad, String reason);

        void onAdShown(FullscreenAd ad);

        void onAdClicked(FullscreenAd ad);

        void onUserEarnedIncentive(FullscreenAd ad);
    }

    private Listener listener;

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /** Starts loading; the adapter reports the result later. Returns false if it refuses. */
    public boolean load(Activity activity, String adId, BannerSize size, TargetingInformation targetingInformation) {
        logger.debug("{} loads {}", getClass().getSimpleName(), adId);
        return true;
    }

    /** Shows the loaded ad; returns false if there is none to show. */
    protected abstract boolean showInternal();

    protected abstract void unloadInternal();

    protected String removeRewardedVideoPrefix(String adId) {
        return adId.startsWith(REWARDED_VIDEO_PREFIX) ? adId.substring(REWARDED_VIDEO_PREFIX.length()) : adId;
    }

    protected void notifyListenerThatAdWasLoaded() {
        if (listener != null) listener.onAdLoaded(this);
    }

    protected void notifyListenerThatAdFailedToLoad(String reason) {
        logger.debug("{} failed to load: {}", getClass().getSimpleName(), reason);
        if (listener != null) listener.onAdFailedToLoad(this, reason);
    }

    protected void notifyListenerThatAdIsShown() {
        if (listener != null) listener.onAdShown(this);
    }

    protected void notifyListenerThatAdWasClicked() {
        if (listener != null) listener.onAdClicked(this);
    }

    protected void notifyListenerThatUserEarnedIncentive() {
        if (listener != null) listener.onUserEarnedIncentive(this);
    }
}
