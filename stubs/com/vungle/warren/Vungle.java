package com.vungle.warren;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the Vungle SDK's entry class, with an in-process ad network: ads are put in for
 * an app's placements. init opens a session for an app the network knows, loadAd fetches an ad
 * of the session's app into the local cache, playAd plays a cached ad for AD_LENGTH_MS (the user
 * may click its call-to-action meanwhile) and reports its start and its end. Answers come on the
 * main thread.
 */
public final class Vungle {
    public static final long AD_LENGTH_MS = 15000;
    private static final Logger logger = LoggerFactory.getLogger(Vungle.class);

    public enum Consent {
        OPTED_IN,
        OPTED_OUT
    }

    /** App id to placement id to the number of ads the network holds for it. */
    private static final Map<String, Map<String, Integer>> network = new HashMap<>();
    private static final Set<String> cache = new HashSet<>();
    private static int initCount;
    private static String sessionAppId;
    private static String playingPlacementId;
    private static boolean ctaClicked;

    private Vungle() {
    }

    /** The ad network takes one more ad for the app's placement. */
    public static synchronized void addAd(String appId, String placementId) {
        if (!network.containsKey(appId)) network.put(appId, new HashMap<String, Integer>());
        Integer count = network.get(appId).get(placementId);
        network.get(appId).put(placementId, count == null ? 1 : count + 1);
    }

    /** How often init was called. */
    public static synchronized int getInitCount() {
        return initCount;
    }

    /** The user clicks the call-to-action of the ad playing. */
    public static synchronized void clickPlayingAd() {
        if (playingPlacementId != null) ctaClicked = true;
    }

    public static void init(final String appId, Context context, final InitCallback callback) {
        synchronized (Vungle.class) {
            initCount++;
        }
        post(new Runnable() {
            @Override
            public void run() {
                synchronized (Vungle.class) {
                    if (network.containsKey(appId)) sessionAppId = appId;
                }
                if (appId.equals(sessionAppId)) {
                    callback.onSuccess();
                } else {
                    callback.onError(new Throwable("Unknown app id " + appId));
                }
            }
        }, 0);
    }

    public static void updateConsentStatus(Consent status, String consentMessageVersion) {
        logger.debug("Consent {} (message version {})", status, consentMessageVersion);
    }

    public static synchronized boolean canPlayAd(String placementId) {
        return cache.contains(placementId);
    }

    public static void loadAd(final String placementId, final LoadAdCallback callback) {
        post(new Runnable() {
            @Override
            public void run() {
                if (fetchAd(placementId)) {
                    callback.onAdLoad(placementId);
                } else {
                    callback.onError(placementId, new Throwable(sessionAppId == null ? "Vungle is not initialized" : "No ad for placement " + placementId));
                }
            }
        }, 0);
    }

    private static synchronized boolean fetchAd(String placementId) {
        Map<String, Integer> placements = sessionAppId == null ? null : network.get(sessionAppId);
        Integer count = placements == null ? null : placements.get(placementId);
        if (count == null || count == 0) return false;
        placements.put(placementId, count - 1);
        cache.add(placementId);
        return true;
    }

    public static void playAd(final String placementId, AdConfig config, final PlayAdCallback callback) {
        synchronized (Vungle.class) {
            if (playingPlacementId != null || !cache.remove(placementId)) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onError(placementId, new Throwable("No ad to play for placement " + placementId));
                    }
                }, 0);
                return;
            }
            playingPlacementId = placementId;
            ctaClicked = false;
        }
        post(new Runnable() {
            @Override
            public void run() {
                callback.onAdStart(placementId);
            }
        }, 0);
        post(new Runnable() {
            @Override
            public void run() {
                boolean clicked;
                synchronized (Vungle.class) {
                    playingPlacementId = null;
                    clicked = ctaClicked;
                }
                callback.onAdEnd(placementId, true, clicked);
            }
        }, AD_LENGTH_MS);
    }

    private static void post(Runnable runnable, long delayMs) {
        new Handler(Looper.getMainLooper()).postDelayed(runnable, delayMs);
    }
}
