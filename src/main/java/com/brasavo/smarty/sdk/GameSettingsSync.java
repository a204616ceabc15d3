/*
 * Static wrappers for GameSettings calls, built the same way as the GameRoom wrappers. Each method
 * creates a Profiler named "GameSettings.<method>" with the current trace flag, runs the real call
 * inside Sync.runOnUIThread through an anonymous Func, and logs the profiler after it returns.
 * Primitive results come back boxed from the Func and are unboxed on return. Apart from the static
 * logger, the class holds no state.
 */
package com.brasavo.smarty.sdk;

import com.brasavo.smarty.sdk.internal.utils.Profiler;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GameSettingsSync {
    /**
     * The logger is named after GameSettings.class, so these trace lines appear under that
     * category, and its trace flag is read on every call.
     */
    public static final Logger logger = LoggerFactory.getLogger(GameSettings.class);
    
    /**
     * Only the compared object is logged, as arg0, and the settings instance itself is not. The
     * Boolean from the Func is unboxed on return.
     */
    public static boolean equals(final GameSettings gameSettings, final Object object) {
        Profiler profiler = new Profiler("GameSettings.equals", logger.isTraceEnabled());
        final Boolean result = com.brasavo.smarty.sdk.internal.utils.Sync.runOnUIThread(new com.brasavo.smarty.sdk.internal.utils.Sync.Func<Boolean ,RuntimeException>() {
            public Boolean apply() {
                return gameSettings.equals(object);
            }
        }, RuntimeException.class, profiler);
        profiler.log(logger, "arg0: {}", object);
        return result;
    }
    
    /**
     * The Integer from the Func is unboxed to int. The profiler is logged with no arguments, since
     * the settings object is the only parameter.
     */
    public static int getNumOfPlayers(final GameSettings gameSettings) {
        Profiler profiler = new Profiler("GameSettings.getNumOfPlayers", logger.isTraceEnabled());
        final Integer result = com.brasavo.smarty.sdk.internal.utils.Sync.runOnUIThread(new com.brasavo.smarty.sdk.internal.utils.Sync.Func<Integer ,RuntimeException>() {
            public Integer apply() {
                return gameSettings.getNumOfPlayers();
            }
        }, RuntimeException.class, profiler);
        profiler.log(logger);
        return result;
    }
    
    /**
     * A static form of hashCode that takes the settings object explicitly and unboxes the result
     * to int.
     */
    public static int hashCode(final GameSettings gameSettings) {
        Profiler profiler = new Profiler("GameSettings.hashCode", logger.isTraceEnabled());
        final Integer result = com.brasavo.smarty.sdk.internal.utils.Sync.runOnUIThread(new com.brasavo.smarty.sdk.internal.utils.Sync.Func<Integer ,RuntimeException>() {
            public Integer apply() {
                return gameSettings.hashCode();
            }
        }, RuntimeException.class, profiler);
        profiler.log(logger);
        return result;
    }
    
    /**
     * The Func locks the settings object first, because Object.notify throws
     * IllegalMonitorStateException unless the caller holds that object's monitor.
     */
    public static void notify(final GameSettings gameSettings) {
        Profiler profiler = new Profiler("GameSettings.notify", logger.isTraceEnabled());
        com.brasavo.smarty.sdk.internal.utils.Sync.runOnUIThread(new com.brasavo.smarty.sdk.internal.utils.Sync.Func<Void ,RuntimeException>() {
            public Void apply() {
                synchronized (gameSettings) {
                    gameSettings.notify();
                }
                return null;
            }
        }, RuntimeException.class, profiler);
        profiler.log(logger);
    }
    
    /**
     * Uses the same locking as notify, but wakes every thread waiting on the settings monitor.
     */
    public static void notifyAll(final GameSettings gameSettings) {
        Profiler profiler = new Profiler("GameSettings.notifyAll", logger.isTraceEnabled());
        com.brasavo.smarty.sdk.internal.utils.Sync.runOnUIThread(new com.brasavo.smarty.sdk.internal.utils.Sync.Func<Void ,RuntimeException>() {
            public Void apply() {
                synchronized (gameSettings) {
                    gameSettings.notifyAll();
                }
                return null;
            }
        }, RuntimeException.class, profiler);
        profiler.log(logger);
    }
    
    /**
     * If runOnUIThread throws, the profiler log line after it is skipped and the exception goes to
     * the caller.
     */
    public static String toString(final GameSettings gameSettings) {
        Profiler profiler = new Profiler("GameSettings.toString", logger.isTraceEnabled());
        final String result = com.brasavo.smarty.sdk.internal.utils.Sync.runOnUIThread(new com.brasavo.smarty.sdk.internal.utils.Sync.Func<String ,RuntimeException>() {
            public String apply() {
                return gameSettings.toString();
            }
        }, RuntimeException.class, profiler);
        profiler.log(logger);
        return result;
    }
    
}
