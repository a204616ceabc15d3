package com.brasavo.smarty.sdk;

import com.brasavo.smarty.sdk.internal.utils.Profiler;
import com.brasavo.smarty.sdk.internal.utils.Sync;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implementation of {@link com.brasavo.smarty.sdk.BuddyManager.StateListener} to work with Unity.
 */
public class BuddyManagerStateListenerOnStateEnterUnity implements BuddyManager.StateListener {
    /**
     * Logs under the StateListener interface's name, so this wrapper and the exit wrapper share
     * one logger category.
     */
    public static final Logger logger = LoggerFactory.getLogger(BuddyManager.StateListener.class);

    /**
     * Caller-supplied identity key. Both equals and hashCode use only this value and ignore the
     * delegate.
     */
    private int hashCode;
    private com.brasavo.smarty.sdk.internal.platformbridge.android.sdk.DelegateCallbackOO delegate;

    /**
     * BuddyManagerStateListenerOnStateEnterUnity constructor.
     *
     * @param hashCode Hash code for this object.
     * @param delegate Delegate to Unity.
     */
    public BuddyManagerStateListenerOnStateEnterUnity(int hashCode, com.brasavo.smarty.sdk.internal.platformbridge.android.sdk.DelegateCallbackOO delegate) {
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
        BuddyManagerStateListenerOnStateEnterUnity that = (BuddyManagerStateListenerOnStateEnterUnity) obj;
        // Two wrappers with the same hash code are equal even when their delegates differ. A fresh
        // wrapper built with a registered wrapper's hash code therefore compares equal to it.
        return this.hashCode == that.hashCode;
    }

    /**
     * Method is called when BuddyManager exits a state.
     *
     * @param manager BuddyManager sending the callback.
     * @param stateBefore The previous BuddyManager state.
     */
    @Override
    public void onStateExit(final BuddyManager manager, final BuddyManager.State stateBefore) {
        // NO OP
    }

    /**
     * Method is called when BuddyManager enters a new state.
     *
     * @param manager BuddyManager sending the callback.
     * @param stateAfter The new BuddyManager state.
     */
    @Override
    public void onStateEnter(final BuddyManager manager, final BuddyManager.State stateAfter) {
        // The trace flag is read once per callback, when the profiler is created.
        final Profiler profiler = new Profiler("BuddyManagerStateListenerOnStateEnterUnity.onStateEnter", logger.isTraceEnabled());
        Sync.run(new Sync.Func<Void, RuntimeException>() {
            @Override
            public Void apply() throws RuntimeException {
                // Only the entered state is forwarded. Exit events are dropped by this wrapper's
                // empty onStateExit.
                delegate.call(manager, stateAfter);
                return null;
            }
        }, RuntimeException.class, profiler);
        // Reached only if Sync.run returns normally. If it throws, nothing is logged for this
        // callback.
        profiler.log(logger);
    }

    /**
     * Returns the Unity delegate being used by this listener.
     *
     * @return The Unity delegate being used by this listener.
     */
    public com.brasavo.smarty.sdk.internal.platformbridge.android.sdk.DelegateCallbackOO getDelegate() {
        return this.delegate;
    }
}
