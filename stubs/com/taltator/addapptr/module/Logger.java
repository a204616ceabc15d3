package com.taltator.addapptr.module;

import android.util.Log;

import org.slf4j.LoggerFactory;

/**
 * Stand-in for the ad mediation framework's logger: android.util.Log levels over slf4j.
 */
public final class Logger {
    private static final org.slf4j.Logger logger = LoggerFactory.getLogger("AATKit");

    private Logger() {
    }

    public static boolean isLoggable(int level) {
        if (level >= Log.WARN) return logger.isWarnEnabled();
        return level >= Log.INFO ? logger.isInfoEnabled() : logger.isDebugEnabled();
    }

    public static void w(Object source, String message) {
        logger.warn("{}: {}", source.getClass().getSimpleName(), message);
    }
}
