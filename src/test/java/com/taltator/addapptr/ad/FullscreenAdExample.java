package com.taltator.addapptr.ad;

import android.app.Activity;

import com.brasavo.smarty.sdk.SdkTestSupport;
import com.taltator.addapptr.ad.fullscreens.InneractiveFullscreen;
import com.taltator.addapptr.module.TargetingInformation;

import java.util.ArrayList;
import java.util.List;

/**
 * Example of the ad framework's part (it sits in the framework's package, which may call
 * unloadInternal): create an adapter, listen to it, load it with an ad id and targeting, wait
 * for the load report, show it, unload it. The reports heard are kept in order. It runs on the
 * main thread under Robolectric, where the ad networks' answers arrive while the main looper is
 * idled.
 */
public class FullscreenAdExample implements FullscreenAd.Listener {
    public final List<String> reports = new ArrayList<>();

    public static FullscreenAdExample run(Activity activity, String adId, TargetingInformation targeting) throws Exception {
        FullscreenAd ad = new InneractiveFullscreen();
        FullscreenAdExample framework = new FullscreenAdExample();
        ad.setListener(framework);
        if (ad.load(activity, adId, null, targeting)) {
            framework.await(1);
            if (framework.reports.contains("loaded")) {
                ad.showInternal();
            }
        }
        ad.unloadInternal();
        return framework;
    }

    /** Idles the main looper until there are n reports, for at most 10 s. */
    public void await(int n) throws Exception {
        SdkTestSupport.await(() -> reports.size() >= n);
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
