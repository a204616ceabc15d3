/*
 * Offers static blocking counterparts for StatisticsManager's getMyStatistics and for the Object
 * methods it inherits (equals, hashCode, notify, notifyAll, toString), each taking the manager as
 * its first argument. Each one builds a Profiler, runs the call inside a Sync.Func through
 * Sync.runOnUIThread and then logs the profiler through a logger named after StatisticsManager.
 */
package com.brasavo.smarty.sdk;

import com.brasavo.smarty.sdk.internal.utils.Profiler;
import com.brasavo.smarty.sdk.internal.utils.Sync;
import com.brasavo.smarty.sdk.pendingresult.PendingResult;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Synchronized (blocking) version of {@link StatisticsManager} methods.
 */
public class StatisticsManagerSync {

    /**
     * For logging.
     */
    public static final Logger logger = LoggerFactory.getLogger(StatisticsManager.class);

    /**
     * Calls and blocks on {@link StatisticsManager#equals(Object)}.
     */
    public static boolean equals(final StatisticsManager statisticsManager, final Object o) {
        Profiler profiler = new Profiler("StatisticsManager.equals", logger.isTraceEnabled());
        Boolean result = Sync.runOnUIThread(new Sync.Func<Boolean, RuntimeException>() {
            @Override
            public Boolean apply() {
                // StatisticsManager does not override equals, so this is Object identity: true
                // only when o is this same manager instance.
                return statisticsManager.equals(o);
            }
        }, RuntimeException.class, profiler);
        // The compared object is logged as arg0.
        profiler.log(logger, "arg0: {}", o);
        return result;
    }

    /**
     * Calls and blocks on {@link StatisticsManager#getMyStatistics()}.
     */
    public static PendingResult<UserStatistics> getMyStatistics(final StatisticsManager statisticsManager) {
        Profiler profiler = new Profiler("StatisticsManager.getMyStatistics", logger.isTraceEnabled());
        PendingResult<UserStatistics> result = Sync.runOnUIThread(new Sync.Func<PendingResult<UserStatistics>, RuntimeException>() {
            @Override
            public PendingResult<UserStatistics> apply() {
                // The blocking covers building the getMyStatistics request and handing it to the
                // task manager; the UserStatistics come through the returned PendingResult.
                return statisticsManager.getMyStatistics();
            }
        }, RuntimeException.class, profiler);
        profiler.log(logger);
        return result;
    }

    /**
     * Calls and blocks on {@link StatisticsManager#hashCode()}.
     */
    public static int hashCode(final StatisticsManager statisticsManager) {
        Profiler profiler = new Profiler("StatisticsManager.hashCode", logger.isTraceEnabled());
        Integer result = Sync.runOnUIThread(new Sync.Func<Integer, RuntimeException>() {
            @Override
            public Integer apply() {
                // hashCode is inherited from Object, so this is the manager's identity hash, boxed
                // to Integer and unboxed on return.
                return statisticsManager.hashCode();
            }
        }, RuntimeException.class, profiler);
        profiler.log(logger);
        return result;
    }

    /**
     * Calls and blocks on {@link StatisticsManager#notify()}.
     */
    public static void notify(final StatisticsManager statisticsManager) {
        Profiler profiler = new Profiler("StatisticsManager.notify", logger.isTraceEnabled());
        Sync.runOnUIThread(new Sync.Func<Void, RuntimeException>() {
            @Override
            public Void apply() {
                // notify may only be called by a thread that holds the object's monitor; without
                // this block it throws IllegalMonitorStateException.
                synchronized (statisticsManager) {
                    statisticsManager.notify();
                }
                return null;
            }
        }, RuntimeException.class, profiler);
        profiler.log(logger);
    }

    /**
     * Calls and blocks on {@link StatisticsManager#notifyAll()}.
     */
    public static void notifyAll(final StatisticsManager statisticsManager) {
        Profiler profiler = new Profiler("StatisticsManager.notifyAll", logger.isTraceEnabled());
        Sync.runOnUIThread(new Sync.Func<Void, RuntimeException>() {
            @Override
            public Void apply() {
                // notifyAll has the same monitor requirement as notify, so the call must stay
                // inside this block.
                synchronized (statisticsManager) {
                    statisticsManager.notifyAll();
                }
                return null;
            }
        }, RuntimeException.class, profiler);
        profiler.log(logger);
    }

    /**
     * Calls and blocks on {@link StatisticsManager#toString()}.
     */
    public static String toString(final StatisticsManager statisticsManager) {
        Profiler profiler = new Profiler("StatisticsManager.toString", logger.isTraceEnabled());
        String result = Sync.runOnUIThread(new Sync.Func<String, RuntimeException>() {
            @Override
            public String apply() {
                // The inherited Object toString gives the class name, an at sign and the
                // hexadecimal identity hash.
                return statisticsManager.toString();
            }
        }, RuntimeException.class, profiler);
        profiler.log(logger);
        return result;
    }

}
