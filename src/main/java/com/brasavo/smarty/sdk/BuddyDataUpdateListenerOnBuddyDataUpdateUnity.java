/*
 * Adapts buddy data-update callbacks to a DelegateCallbackO so that an external caller can receive
 * them. Identity comes only from the integer given at construction: equals and hashCode compare
 * nothing else, so wrappers built with the same number are interchangeable when a listener is
 * looked up or removed. Each update calls the delegate with the Buddy inside Sync.run, and the
 * Profiler created for that call is logged afterwards.
 */
package com.brasavo.smarty.sdk;

import com.brasavo.smarty.sdk.internal.platformbridge.android.sdk.DelegateCallbackO;
import com.brasavo.smarty.sdk.internal.utils.Profiler;
import com.brasavo.smarty.sdk.internal.utils.Sync;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BuddyDataUpdateListenerOnBuddyDataUpdateUnity implements Buddy.DataUpdateListener {

    public static final Logger logger = LoggerFactory.getLogger(Buddy.DataUpdateListener.class);

    private int hashCode;
    private DelegateCallbackO delegate;

    public BuddyDataUpdateListenerOnBuddyDataUpdateUnity(int hashCode, DelegateCallbackO delegate) {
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
        BuddyDataUpdateListenerOnBuddyDataUpdateUnity that = (BuddyDataUpdateListenerOnBuddyDataUpdateUnity)obj;
        // The delegate takes no part in equality, so wrappers with the same number but different
        // delegates compare equal.
        return hashCode == that.hashCode;
    }

    @Override
    public void onBuddyDataUpdate(final Buddy buddy) {
        Profiler profiler = new Profiler("BuddyDataUpdateListenerOnBuddyDataUpdateUnity.onBuddyDataUpdate", logger.isTraceEnabled());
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
