package com.brasavo.smarty.sdk;

import com.brasavo.smarty.sdk.internal.utils.Profiler;
import com.brasavo.smarty.sdk.internal.utils.Sync;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implementation of {@link com.brasavo.smarty.sdk.Buddy.OnlineStateListener} to work with Unity.
 */
public class BuddyOnlineStateListenerOnBuddyOnlineStateChangedUnity implements Buddy.OnlineStateListener {
    /**
     * Logs under the Buddy.OnlineStateListener interface's name, not under this class's name.
     */
    public static final Logger logger = LoggerFactory.getLogger(Buddy.OnlineStateListener.class);

    /**
     * Identity key chosen by the caller. Equals and hashCode use only this value, never the
     * delegate.
     */
    private int hashCode;
    private com.brasavo.smarty.sdk.internal.platformbridge.android.sdk.DelegateCallbackO delegate;

    /**
     * BuddyOnlineStateListenerOnBuddyOnlineStateChangedUnity constructor.
     *
     * @param hashCode Hash code for this object.
     * @param delegate Delegate to Unity.
     */
    public BuddyOnlineStateListenerOnBuddyOnlineStateChangedUnity(int hashCode,  com.brasavo.smarty.sdk.internal.platformbridge.android.sdk.DelegateCallbackO delegate) {
        this.hashCode = hashCode;
        this.delegate = delegate;
    }

    /**
     * Returns the hash code for this object.
     *
     * @return The hash code for this object.
     */
    public int hashCode() {
        return this.hashCode;
    }

    /**
     * Compares this object to the specified object.
     *
     * @param obj Object to compare this object to.
     * @return A value of "true" if the object is the same as this object and "false" if it is not.
     */
    public boolean equals(Object obj) {
        if(this == obj) {
            return true;
        }
        if(obj == null || getClass() != obj.getClass()) {
            return false;
        }
        BuddyOnlineStateListenerOnBuddyOnlineStateChangedUnity that = (BuddyOnlineStateListenerOnBuddyOnlineStateChangedUnity) obj;
        // Wrappers with equal hash codes are equal whatever delegate each holds. A new wrapper can
        // therefore stand in for a registered one when comparing.
        return this.hashCode == that.hashCode;
    }

    /**
     * Method is called when the buddy state, online or offline, is changed.
     *
     * @param buddy Buddy whose state is changed.
     */
    @Override
    public void onBuddyOnlineStateChanged(final Buddy buddy) {
        // The trace flag is read once per state change and passed to the profiler.
        final Profiler profiler = new Profiler("BuddyOnlineStateListenerOnBuddyOnlineStateChangedUnity.onBuddyOnlineStateChanged", logger.isTraceEnabled());
        Sync.run(new Sync.Func<Void, RuntimeException>() {
            @Override
            public Void apply() throws RuntimeException {
                // Only the buddy is forwarded. The delegate must read the new online state from
                // it.
                delegate.call(buddy);
                return null;
            }
        }, RuntimeException.class, profiler);
        // Not reached if Sync.run throws, so a failing callback leaves no profiler log.
        profiler.log(logger);
    }

    /**
     * Returns the Unity delegate being used by this listener.
     *
     * @return The Unity delegate being used by this listener.
     */
    public com.brasavo.smarty.sdk.internal.platformbridge.android.sdk.DelegateCallbackO getDelegate() {
        return this.delegate;
    }
}
