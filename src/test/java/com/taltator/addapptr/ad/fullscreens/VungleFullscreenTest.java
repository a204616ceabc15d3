/*
 * Tests the Vungle fullscreen adapter against the Vungle SDK class under Robolectric. An ad id
 * without a colon-separated placement part fails at once. "RewardedVideoapp-1:PLC" and "app-1:PLC"
 * are treated as the same app: the later load succeeds with a single SDK init. The long test walks
 * the shared static state in order. While the first adapter holds the placement, a second is
 * refused. After unload, another app id is still refused, and the first id loads again. The last
 * test checks that one adapter can load again after showing.
 */
package com.taltator.addapptr.ad.fullscreens;

import android.app.Activity;
import android.os.Looper;

import com.taltator.addapptr.ad.FullscreenAdExample;
import com.taltator.addapptr.module.TargetingInformation;
import com.vungle.warren.Vungle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Collections;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * VungleFullscreen keeps its claim and its initialized id in static fields for the whole process,
 * so everything after the first successful load is one sequence.
 */
@RunWith(RobolectricTestRunner.class)
public class VungleFullscreenTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final TargetingInformation noTargeting = new TargetingInformation(Collections.emptyMap());

    /**
     * Each adapter gets its own FullscreenAdExample, so the refusals and successes below can be
     * told apart per adapter.
     */
    private FullscreenAdExample listen(VungleFullscreen ad) {
        FullscreenAdExample framework = new FullscreenAdExample();
        ad.setListener(framework);
        return framework;
    }

    @Test
    public void idWithoutTwoPartsFails() {
        VungleFullscreen ad = new VungleFullscreen();
        FullscreenAdExample framework = listen(ad);

        // There is no colon, so the id fails before any SDK call and the report arrives without
        // idling.
        assertFalse(ad.load(activity, "RewardedVideoapp-1", null, noTargeting));
        assertEquals(asList("failed: adId doesn't have two required parts"), framework.reports);
    }

    @Test
    public void loadShowRewardAndOneAdapterAtATime() throws Exception {
        // Two ads are queued, matching the two loads that succeed in this test, first and next.
        Vungle.addAd("app-1", "PLC");
        Vungle.addAd("app-1", "PLC");
        VungleFullscreen first = new VungleFullscreen();
        FullscreenAdExample firstFramework = listen(first);
        assertTrue(first.load(activity, "RewardedVideoapp-1:PLC", null, noTargeting));
        firstFramework.await(1);

        VungleFullscreen busy = new VungleFullscreen();
        FullscreenAdExample busyFramework = listen(busy);
        // Refused synchronously while first still holds the placement; its report is checked only
        // at the end.
        assertFalse(busy.load(activity, "app-1:PLC", null, noTargeting));

        assertTrue(first.showInternal());
        // A count of 2 waits for "shown" after "loaded".
        firstFramework.await(2);
        Vungle.clickPlayingAd();
        // Idling the main looper through the ad's length lets playback finish, after which the
        // "incentive" report is expected.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Vungle.AD_LENGTH_MS));
        assertEquals(asList("loaded", "shown", "clicked", "incentive"), firstFramework.reports);
        // Unloading releases the placement, but the initialized app id stays, which the next two
        // loads rely on.
        first.unloadInternal();

        VungleFullscreen otherApp = new VungleFullscreen();
        FullscreenAdExample otherAppFramework = listen(otherApp);
        assertFalse(otherApp.load(activity, "app-2:PLC", null, noTargeting));

        VungleFullscreen next = new VungleFullscreen();
        FullscreenAdExample nextFramework = listen(next);
        assertTrue(next.load(activity, "app-1:PLC", null, noTargeting));
        nextFramework.await(1);
        next.unloadInternal();

        assertEquals(asList("failed: Vungle fullscreen is already used on different placement."), busyFramework.reports);
        assertEquals(asList("failed: Vungle fullscreen is already initialized with different adId."), otherAppFramework.reports);
        assertEquals(asList("loaded"), nextFramework.reports);
        // A single init across both successful loads shows the SDK is initialized once per
        // process.
        assertEquals(1, Vungle.getInitCount());
    }

    @Test
    public void loadAgainAfterShowReportsLoaded() throws Exception {
        Vungle.addAd("app-1", "PLC");
        Vungle.addAd("app-1", "PLC");
        VungleFullscreen ad = new VungleFullscreen();
        FullscreenAdExample framework = listen(ad);
        assertTrue(ad.load(activity, "app-1:PLC", null, noTargeting));
        framework.await(1);
        assertTrue(ad.showInternal());
        framework.await(2);
        // Plays the ad out before unloading, so the same adapter object starts its second load
        // from an ended show.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Vungle.AD_LENGTH_MS));
        ad.unloadInternal();

        assertTrue(ad.load(activity, "app-1:PLC", null, noTargeting));
        framework.await(3);
        ad.unloadInternal();
        assertEquals(asList("loaded", "shown", "loaded"), framework.reports);
    }
}
