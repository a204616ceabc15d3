/*
 * Adapts a DelegateCallbackOO to Room.UserListener, passing on only user-exit events and ignoring
 * enter events. The int key given at construction alone decides equals and hashCode, so a listener
 * can be found again by key without the same delegate. Each exit event runs delegate.call(room,
 * user) through Sync.run with a Profiler, then logs that profile.
 */
package com.brasavo.smarty.sdk;

import com.brasavo.smarty.sdk.internal.platformbridge.android.sdk.DelegateCallbackOO;
import com.brasavo.smarty.sdk.internal.utils.Profiler;
import com.brasavo.smarty.sdk.internal.utils.Sync;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RoomUserListenerOnUserExitRoomUnity implements Room.UserListener {
    /**
     * Uses the Room.UserListener category, the same one the enter-room adapter logs to.
     */
    public static final Logger logger = LoggerFactory.getLogger(Room.UserListener.class);

    private int hashCode;
    private DelegateCallbackOO delegate;

    public RoomUserListenerOnUserExitRoomUnity(int hashCode, DelegateCallbackOO delegate) {
        this.hashCode = hashCode;
        this.delegate = delegate;
    }

    @Override
    public int hashCode() {
        return hashCode;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        RoomUserListenerOnUserExitRoomUnity that = (RoomUserListenerOnUserExitRoomUnity) o;

        // Delegates are not compared; matching keys are enough for equality.
        return hashCode == that.hashCode;
    }

    @Override
    public void onUserEnterRoom(Room room, User user) {
        // do nothing here
    }

    @Override
    public void onUserExitRoom(final Room room, final User user) {
        // The Profiler gets whether trace logging is enabled when the exit event fires.
        Profiler profiler = new Profiler("RoomUserListenerOnUserExitRoomUnity.onUserExitRoom", logger.isTraceEnabled());
        Sync.run(new Sync.Func<Void, RuntimeException>() {
            @Override
            public Void apply() throws RuntimeException {
                delegate.call(room, user);
                return null;
            }
        }, RuntimeException.class, profiler);
        profiler.log(logger);
    }

    public DelegateCallbackOO getDelegate() {
        return delegate;
    }
}
