package com.taltator.addapptr.ad;

import android.app.Activity;
import android.os.Looper;

import com.taltator.addapptr.ad.fullscreens.InneractiveFullscreen;
import com.taltator.addapptr.module.TargetingInformation;

import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * Example of the ad framework's part (it sits in the framework's package, which may call
 * unloadInternal): create an adapter, listen to it, load it with an ad id and targeting, wait
 * for the load report, show it, unload it. The reports heard are kept in order. It runs on the
 * main thread under Robolectric, where the ad networks' answers arrive while the main looper is
 * idled.
 */
public class FullscreenAdExample implements FullscreenAd.Listener {
    public final List<String> reports = new ArrayList<>();

    public static FullscreenAdExample run(Activity activity, String adId, TargetingInformation targeting) {
        FullscreenAd ad = new InneractiveFullscreen();
        FullscreenAdExample framework = new FullscreenAdExample();
        ad.setListener(framework);
        if (ad.load(activity, adId, null, targeting) && framework.await(1) && framework.reports.contains("loaded")) {
            ad.showInternal();
        }
        ad.unloadInternal();
        return framework;
    }

    /** Idles the main looper until there are n reports, for at most 5 s; returns whether there are. */
    public boolean await(int n) {
        long end = System.currentTimeMillis() + 5000;
        while (reports.size() < n && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
        return reports.size() >= n;
    }

    @Override
    public void onAdLoaded(FullscreenAd ad) {
        reports.add("loaded");
    }

    @Override
    public void onAdFailedToLoad(FullscreenAd ad, String reason) {
        reports.add("failed: " + reason);
    }

    @Override
    public void onAdShown(FullscreenAd ad) {
        reports.add("shown");
    }

    @Override
    public void onAdClicked(FullscreenAd ad) {
        reports.add("clicked");
    }

    @Override
    public void onUserEarnedIncentive(FullscreenAd ad) {
        reports.add("incentive");
    }
}
