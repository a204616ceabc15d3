package com.inneractive.api.ads.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the Inneractive SDK's interstitial view, with an in-process ad network: campaigns
 * are put in for an app id, each for one keyword or for all. loadAd takes a campaign that fits the
 * view's app id and keywords and answers on the main thread; showAd puts the view on screen, where
 * the user can click it.
 */
public class InneractiveInterstitialView {

    public interface InneractiveInterstitialAdListener {
        void inneractiveInterstitialLoaded(InneractiveInterstitialView view);

        void inneractiveInterstitialFailed(InneractiveInterstitialView view, InneractiveErrorCode errorCode);

        void inneractiveInterstitialShown(InneractiveInterstitialView view);

        void inneractiveInterstitialClicked(InneractiveInterstitialView view);

        void inneractiveInterstitialDismissed(InneractiveInterstitialView view);

        void inneractiveAdWillOpenExternalApp(InneractiveAdView adView);

        void inneractiveInternalBrowserDismissed(InneractiveAdView adView);

        void inneractiveInterstitialVideoCompleted(InneractiveInterstitialView view);
    }

    /** App id to the keyword of each of its campaigns (null: for all requests). */
    private static final Map<String, List<String>> campaigns = new HashMap<>();
    private static InneractiveInterstitialView onScreen;

    private final String appId;
    private List<String> keywords = new ArrayList<>();
    private InneractiveInterstitialAdListener listener;
    private boolean ready;
    private boolean destroyed;

    public InneractiveInterstitialView(Context context, String appId) {
        this.appId = appId;
    }

    /** The ad network takes a campaign for the app, for requests with the keyword (null: for all). */
    public static synchronized void addCampaign(String appId, String keyword) {
        if (!campaigns.containsKey(appId)) campaigns.put(appId, new ArrayList<String>());
        campaigns.get(appId).add(keyword);
    }

    /** The interstitial the user sees, or null. */
    public static synchronized InneractiveInterstitialView getViewOnScreen() {
        return onScreen;
    }

    public void setMediationName(InneractiveMediationName mediationName) {
    }

    public void setKeywords(String keywords) {
        this.keywords = Arrays.asList(keywords.split(","));
    }

    public void setInterstitialAdListener(InneractiveInterstitialAdListener listener) {
        this.listener = listener;
    }

    public void setVideoConfig(InneractiveFullscreenVideoConfig videoConfig) {
    }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (destroyed) return;
                if (takeCampaign()) {
                    ready = true;
                    listener.inneractiveInterstitialLoaded(InneractiveInterstitialView.this);
                } else {
                    listener.inneractiveInterstitialFailed(InneractiveInterstitialView.this, InneractiveErrorCode.NO_FILL);
                }
            }
        });
    }

    private boolean takeCampaign() {
        synchronized (InneractiveInterstitialView.class) {
            List<String> appCampaigns = campaigns.get(appId);
            if (appCampaigns == null) return false;
            for (String keyword : appCampaigns) {
                if (keyword == null || keywords.contains(keyword)) {
                    return appCampaigns.remove(keyword);
                }
            }
            return false;
        }
    }

    public boolean isReady() {
        return ready && !destroyed;
    }

    public boolean showAd() {
        if (!isReady()) return false;
        ready = false;
        synchronized (InneractiveInterstitialView.class) {
            onScreen = this;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.inneractiveInterstitialShown(InneractiveInterstitialView.this);
            }
        });
        return true;
    }

    /** The user clicks the view; only a view on screen can be clicked. */
    public void click() {
        if (getViewOnScreen() == this) listener.inneractiveInterstitialClicked(this);
    }

    public void destroy() {
        destroyed = true;
        synchronized (InneractiveInterstitialView.class) {
            if (onScreen == this) onScreen = null;
        }
    }
}
