/*
 * Static wrappers that pass each MatchHistoryManager call through Sync.runOnUIThread. These cover
 * reportMatch, getMatchHistory and the equals, hashCode, toString, notify and notifyAll inherited
 * from Object. Every wrapper follows the same order: create a Profiler named after the method, run
 * the call inside a Sync.Func declared with RuntimeException, log the arguments through the
 * profiler, then return the result.
 */
package com.brasavo.smarty.sdk;

import com.brasavo.smarty.sdk.internal.utils.Profiler;
import com.brasavo.smarty.sdk.internal.utils.Sync;
import com.brasavo.smarty.sdk.pendingresult.PendingResult;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MatchHistoryManagerSync {

    /**
     * Named after MatchHistoryManager rather than this class, so these profiling lines appear in
     * that class's log category.
     */
    public static final Logger logger = LoggerFactory.getLogger(MatchHistoryManager.class);

    public static boolean equals(final MatchHistoryManager manager, final Object other) {
        // Profiling is switched on only when trace logging is enabled for that logger.
        Profiler profiler = new Profiler("MatchHistoryManager.equals", logger.isTraceEnabled());

        // RuntimeException.class is the exception type the Func may throw; being unchecked, this
        // method needs no throws clause.
        Boolean result = Sync.runOnUIThread(
            new Sync.Func<Boolean, RuntimeException>() {
                @Override
                public Boolean apply() {
                    return manager.equals(other);
                }
            },
            RuntimeException.class,
            profiler);

        // Runs only after the wrapped call has returned, so the arguments are logged together with
        // the finished profiler.
        profiler.log(logger, "arg0: {}", other);

        return result;
    }

    public static PendingResult<PaginatedResult<MatchHistoryRecord>> getMatchHistory(final MatchHistoryManager manager, final int page, final int pageSize) {
        Profiler profiler = new Profiler("MatchHistoryManager.getMatchHistory", logger.isTraceEnabled());

        PendingResult<PaginatedResult<MatchHistoryRecord>> result = Sync.runOnUIThread(
            new Sync.Func<PendingResult<PaginatedResult<MatchHistoryRecord>>, RuntimeException>() {
                @Override
                public PendingResult<PaginatedResult<MatchHistoryRecord>> apply() {
                    return manager.getMatchHistory(page, pageSize);
                }
            },
            RuntimeException.class,
            profiler);

        profiler.log(logger, "arg0: {}, arg1: {}", page, pageSize);

        return result;
    }

    public static int hashCode(final MatchHistoryManager manager) {
        Profiler profiler = new Profiler("MatchHistoryManager.hashCode", logger.isTraceEnabled());

        Integer result = Sync.runOnUIThread(
            new Sync.Func<Integer, RuntimeException>() {
                @Override
                public Integer apply() {
                    return manager.hashCode();
                }
            },
            RuntimeException.class,
            profiler);

        profiler.log(logger);

        return result;
    }

    public static void notify(final MatchHistoryManager manager) {
        Profiler profiler = new Profiler("MatchHistoryManager.notify", logger.isTraceEnabled());

        Sync.runOnUIThread(
            new Sync.Func<Void, RuntimeException>() {
                @Override
                public Void apply() {
                    // Object.notify requires holding the object's monitor, so the lock on manager
                    // is taken inside the Func; without it the call throws
                    // IllegalMonitorStateException.
                    synchronized (manager) {
                        manager.notify();
                    }
                    return null;
                }
            },
            RuntimeException.class,
            profiler);

        profiler.log(logger);
    }

    public static void notifyAll(final MatchHistoryManager manager) {
        Profiler profiler = new Profiler("MatchHistoryManager.notifyAll", logger.isTraceEnabled());

        Sync.runOnUIThread(
            new Sync.Func<Void, RuntimeException>() {
                @Override
                public Void apply() {
                    // Same monitor rule as notify: notifyAll wakes every thread waiting on manager
                    // and must run while its lock is held.
                    synchronized (manager) {
                        manager.notifyAll();
                    }
                    return null;
                }
            },
            RuntimeException.class,
            profiler);

        profiler.log(logger);
    }

    /**
     * winner and score go unchanged to MatchHistoryManager.reportMatch and are logged afterwards
     * as arg0 and arg1.
     */
    public static PendingResult<Void> reportMatch(final MatchHistoryManager manager, final boolean winner, final long score) {
        Profiler profiler = new Profiler("MatchHistoryManager.reportMatch", logger.isTraceEnabled());

        PendingResult<Void> result = Sync.runOnUIThread(
            new Sync.Func<PendingResult<Void>, RuntimeException>() {
                @Override
                public PendingResult<Void> apply() {
                    return manager.reportMatch(winner, score);
                }
            },
            RuntimeException.class,
            profiler);

        profiler.log(logger, "arg0: {}, arg1: {}", winner, score);

        return result;
    }

    public static String toString(final MatchHistoryManager manager) {
        Profiler profiler = new Profiler("MatchHistoryManager.toString", logger.isTraceEnabled());

        String result = Sync.runOnUIThread(
            new Sync.Func<String, RuntimeException>() {
                @Override
                public String apply() {
                    return manager.toString();
                }
            },
            RuntimeException.class,
            profiler);

        profiler.log(logger);

        return result;
    }
}
