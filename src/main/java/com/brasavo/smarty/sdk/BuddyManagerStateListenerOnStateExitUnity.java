package com.brasavo.smarty.sdk;

import com.brasavo.smarty.sdk.internal.utils.Profiler;
import com.brasavo.smarty.sdk.internal.utils.Sync;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implementation of {@link com.brasavo.smarty.sdk.BuddyManager.StateListener} to work with Unity.
 */
public class BuddyManagerStateListenerOnStateExitUnity implements BuddyManager.StateListener {
    /**
     * Shares the StateListener interface's logger category with the enter wrapper, so log lines
     * from both appear together.
     */
    public static final Logger logger = LoggerFactory.getLogger(BuddyManager.StateListener.class);

    /**
     * Identity key chosen by the caller. Equality and hashing depend on it alone, never on the
     * delegate.
     */
    private int hashCode;
    private com.brasavo.smarty.sdk.internal.platformbridge.android.sdk.DelegateCallbackOO delegate;

    /**
     * BuddyManagerStateListenerOnStateExitUnity constructor.
     *
     * @param hashCode Hash code for this object.
     * @param delegate Delegate to Unity.
     */
    public BuddyManagerStateListenerOnStateExitUnity(int hashCode,  com.brasavo.smarty.sdk.internal.platformbridge.android.sdk.DelegateCallbackOO delegate) {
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
        BuddyManagerStateListenerOnStateExitUnity that = (BuddyManagerStateListenerOnStateExitUnity) obj;
        // A wrapper built later with the same hash code and a different delegate still equals this
        // one.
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
        // The trace flag is sampled once per exit event and handed to the profiler.
        final Profiler profiler = new Profiler("BuddyManagerStateListenerOnStateExitUnity.onStateExit", logger.isTraceEnabled());
        Sync.run(new Sync.Func<Void, RuntimeException>() {
            @Override
            public Void apply() throws RuntimeException {
                // Only the state being left is passed on. Enter events are ignored by this
                // wrapper's empty onStateEnter.
                delegate.call(manager, stateBefore);
                return null;
            }
        }, RuntimeException.class, profiler);
        // Skipped when Sync.run throws, because the exception leaves the method before this line.
        profiler.log(logger);
    }

    /**
     * Method is called when BuddyManager enters a new state.
     *
     * @param manager BuddyManager sending the callback.
     * @param stateAfter The new BuddyManager state.
     */
    @Override
    public void onStateEnter(final BuddyManager manager, final BuddyManager.State stateAfter) {
        // NO OP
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
