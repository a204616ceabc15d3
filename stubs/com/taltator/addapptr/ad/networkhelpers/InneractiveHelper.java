package com.taltator.addapptr.ad.networkhelpers;

import android.app.Activity;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Stand-in for the ad mediation framework's Inneractive helper, which starts the Inneractive ad
 * manager before a view is made and stops it after. The stand-in Inneractive SDK has no manager
 * to start, so this only logs.
 */
public final class InneractiveHelper {
    private static final Logger logger = LoggerFactory.getLogger(InneractiveHelper.class);

    private InneractiveHelper() {
    }

    public static void initializeInneractiveAdManager(Activity activity) {
        logger.debug("Inneractive ad manager initialized for {}", activity.getPackageName());
    }

    public static void destroyInneractiveAdManager() {
        logger.debug("Inneractive ad manager destroyed");
    }
}
