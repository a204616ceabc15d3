/*
 * Adapts buddy block-state callbacks to a DelegateCallbackO so that an external caller can receive
 * them. Each wrapper's identity comes only from the integer passed to the constructor: equals and
 * hashCode use nothing else, so a second wrapper built with the same number matches the first.
 * When a block-state change arrives, the delegate is called with the Buddy inside Sync.run, and a
 * Profiler created for that call is logged afterwards.
 */
package com.brasavo.smarty.sdk;

import com.brasavo.smarty.sdk.internal.platformbridge.android.sdk.DelegateCallbackO;
import com.brasavo.smarty.sdk.internal.utils.Profiler;
import com.brasavo.smarty.sdk.internal.utils.Sync;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BuddyBlockStateListenerOnBuddyBlockStateChangedUnity implements Buddy.BlockStateListener {

    public static final Logger logger = LoggerFactory.getLogger(Buddy.BlockStateListener.class);

    private int hashCode;
    private DelegateCallbackO delegate;

    public BuddyBlockStateListenerOnBuddyBlockStateChangedUnity(int hashCode, DelegateCallbackO delegate) {
        this.hashCode = hashCode;
        this.delegate = delegate;
    }

    @Override
    public int hashCode() {
        return hashCode;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass()) {
            return false;
        }
        // Two wrappers with the same hashCode are equal even if their delegates differ, so a
        // listener collection can find and remove a registration using a fresh wrapper that
        // carries the same number.
        BuddyBlockStateListenerOnBuddyBlockStateChangedUnity that = (BuddyBlockStateListenerOnBuddyBlockStateChangedUnity)obj;
        return hashCode == that.hashCode;
    }

    @Override
    public void onBuddyBlockStateChanged(final Buddy buddy) {
        // The Profiler's flag is whether trace logging is enabled for this logger.
        Profiler profiler = new Profiler("BuddyBlockStateListenerOnBuddyBlockStateChangedUnity.onBuddyBlockStateChanged", logger.isTraceEnabled());
        // The delegate call runs inside Sync.run, with RuntimeException as the declared failure
        // type and the profiler passed along.
        Sync.run(new Sync.Func<Void, RuntimeException>(){
            @Override
            public Void apply() throws RuntimeException {
                delegate.call(buddy);
                return null;
            }
        }, RuntimeException.class, profiler);
        profiler.log(logger);
    }

    public DelegateCallbackO getDelegate() {
        return delegate;
    }
}
