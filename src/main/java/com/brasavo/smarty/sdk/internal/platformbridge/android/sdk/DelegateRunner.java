/*
 * Runs a delegate given by a pointer through Delegate.call, either directly on the calling thread
 * (run) or through Sync.runOnUIThread, with no arguments or with two Objects. Each method builds a
 * Profiler with the current trace flag and logs after the call has returned, wrapping the raw
 * pointer in a Pointer for the log entry. run times the Delegate.call itself under a "duration"
 * span, while the runOnUIThread forms hand their profiler to Sync instead.
 */
package com.brasavo.smarty.sdk.internal.platformbridge.android.sdk;

import com.brasavo.smarty.sdk.internal.utils.Profiler;
import com.brasavo.smarty.sdk.internal.utils.Sync;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DelegateRunner {
    private static Logger logger = LoggerFactory.getLogger(DelegateRunner.class);

    public static void run(long delegatePtr) {

        Profiler profiler = new Profiler("DelegateRunner.run", logger.isTraceEnabled());
        // begin and end bracket only Delegate.call, so the span leaves out the logging that
        // follows.
        profiler.begin("duration");

        Delegate.call(delegatePtr);

        profiler.end();
        profiler.log(logger, "delegatePtr: {}", new Pointer(delegatePtr));
    }

    public static void runOnUIThread(final long delegatePtr) {
        Profiler profiler = new Profiler("DelegateRunner.runOnUIThread", logger.isTraceEnabled());

        Sync.runOnUIThread(new Sync.Func<Void, RuntimeException>() {
            @Override
            public Void apply() throws RuntimeException {
                Delegate.call(delegatePtr);
                return null;
            }
        }, RuntimeException.class, profiler);

        profiler.log(logger, "delegatePtr: {}", new Pointer(delegatePtr));
    }

    /**
     * arg0 and arg1 reach Delegate.call in order after the pointer, and both are logged with it
     * once the call has returned.
     */
    public static void runOnUIThread(final long delegatePtr, final Object arg0, final Object arg1) {
        Profiler profiler = new Profiler("DelegateRunner.runOnUIThread", logger.isTraceEnabled());

        Sync.runOnUIThread(new Sync.Func<Void, RuntimeException>() {
            @Override
            public Void apply() throws RuntimeException {
                Delegate.call(delegatePtr, arg0, arg1);
                return null;
            }
        }, RuntimeException.class, profiler);

        profiler.log(logger, "delegatePtr: {}, arg0: {}, arg1: {}", new Pointer(delegatePtr), arg0, arg1);
    }
}
