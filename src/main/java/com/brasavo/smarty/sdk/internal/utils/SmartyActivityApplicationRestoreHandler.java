package com.brasavo.smarty.sdk.internal.utils;

import com.brasavo.smarty.sdk.SmartyProvider;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Made at the start of an activity's onCreate. When Android restores the process straight into an
 * SDK activity before the app has initialized the SDK, the activity must not build itself and
 * finishes instead; its onDestroy then has nothing to tear down.
 */
public class SmartyActivityApplicationRestoreHandler {

    private static final Logger logger = LoggerFactory.getLogger(SmartyActivityApplicationRestoreHandler.class);

    private final boolean initialized;

    public SmartyActivityApplicationRestoreHandler() {
        initialized = SmartyProvider.isInitialized();
        if (!initialized) {
            logger.warn("SmartyProvider is not initialized. The activity finishes.");
        }
    }

    public boolean shouldPerformCreate() {
        return initialized;
    }

    public boolean shouldPerformDestroy() {
        return initialized;
    }
}
