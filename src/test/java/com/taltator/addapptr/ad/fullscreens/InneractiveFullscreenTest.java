/*
 * Tests the Inneractive fullscreen adapter under Robolectric against the SDK's interstitial view,
 * whose campaigns are registered by ad id before a load. The tests cover a full load, show and
 * unload run through FullscreenAdExample, a click on the shown view, and a load refused because
 * GDPR consent for the network is withheld. Each test reads the reports heard by
 * FullscreenAdExample, in order. Consent lives in ConsentHelper's static state, so the last test
 * restores it in a finally block.
 */
package com.taltator.addapptr.ad.fullscreens;

import android.app.Activity;

import com.inneractive.api.ads.sdk.InneractiveInterstitialView;
import com.taltator.addapptr.AATKit;
import com.taltator.addapptr.AdNetwork;
import com.taltator.addapptr.ConsentHelper;
import com.taltator.addapptr.ad.FullscreenAdExample;
import com.taltator.addapptr.module.TargetingInformation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class InneractiveFullscreenTest {
    /**
     * JUnit makes a new instance for each test, so every test gets its own activity, taken through
     * its start-up by setup().
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final TargetingInformation noTargeting = new TargetingInformation(Collections.emptyMap());

    @Test
    public void exampleLoadsWithKeywordTargetingShowsAndUnloads() throws Exception {
        InneractiveInterstitialView.addCampaign("app-chess", "chess");
        TargetingInformation targeting = new TargetingInformation(Collections.singletonMap("genre", asList("board", "chess")));

        FullscreenAdExample framework = FullscreenAdExample.run(activity, "app-chess", targeting);

        // run idles the looper only until the first report, so "shown" has to arrive without more
        // idling after showInternal, and unloadInternal must leave the shown view destroyed.
        assertEquals(asList("loaded", "shown"), framework.reports);
        assertNull("unload destroyed the view on screen", InneractiveInterstitialView.getViewOnScreen());
    }

    @Test
    public void clickOnShownAdReportsClicked() throws Exception {
        InneractiveInterstitialView.addCampaign("app-click", null);
        InneractiveFullscreen ad = new InneractiveFullscreen();
        FullscreenAdExample framework = new FullscreenAdExample();
        ad.setListener(framework);

        assertTrue(ad.load(activity, "app-click", null, noTargeting));
        framework.await(1);
        assertTrue(ad.showInternal());
        // The click report is expected straight after this call, because nothing idles the looper
        // before the assertion below.
        InneractiveInterstitialView.getViewOnScreen().click();

        assertEquals(asList("loaded", "shown", "clicked"), framework.reports);
        ad.unloadInternal();
    }

    @Test
    public void withheldConsentRefusesLoad() {
        ConsentHelper.setConsentRequired(true);
        ConsentHelper.setConsentForNetwork(AdNetwork.INNERACTIVE, AATKit.Consent.WITHHELD);
        try {
            InneractiveFullscreen ad = new InneractiveFullscreen();
            FullscreenAdExample framework = new FullscreenAdExample();
            ad.setListener(framework);

            // The refusal is synchronous: load returns false and the failure report is already
            // there without awaiting.
            assertFalse(ad.load(activity, "app-consent", null, noTargeting));
            assertEquals(asList("failed: GDPR consent witheld. Inneractive ads will not load."), framework.reports);
        } finally {
            ConsentHelper.setConsentRequired(false);
            ConsentHelper.setConsentForNetwork(AdNetwork.INNERACTIVE, null);
        }
    }
}
