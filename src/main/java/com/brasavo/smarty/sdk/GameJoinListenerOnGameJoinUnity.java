/*
 * Adapts GameJoinListener callbacks to a DelegateCallbackOIO. onGameJoin passes the sender, lobby
 * room id and password to the delegate inside Sync.run with a Profiler, then logs the profiler.
 * Identity is the int given at construction: equals and hashCode use only that int, so two
 * wrappers built with the same number are equal whatever their delegates.
 */
package com.brasavo.smarty.sdk;

import com.brasavo.smarty.sdk.internal.platformbridge.android.sdk.DelegateCallbackOIO;
import com.brasavo.smarty.sdk.internal.utils.Profiler;
import com.brasavo.smarty.sdk.internal.utils.Sync;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GameJoinListenerOnGameJoinUnity implements GameJoinListener {

    /**
     * Named after GameJoinListener; whether it allows trace logging decides the Profiler's second
     * argument.
     */
    public static final Logger logger = LoggerFactory.getLogger(GameJoinListener.class);

    private int hashCode;
    private DelegateCallbackOIO delegate;

    public GameJoinListenerOnGameJoinUnity(int hashCode, DelegateCallbackOIO delegate) {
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

        GameJoinListenerOnGameJoinUnity that = (GameJoinListenerOnGameJoinUnity) o;

        // The delegate is not compared, so any wrapper with the same number counts as equal to
        // this one.
        return hashCode == that.hashCode;
    }

    @Override
    public void onGameJoin(final Object sender, final int lobbyRoomId, final String lobbyRoomPassword) {
        Profiler profiler = new Profiler("GameJoinListenerOnGameJoinUnity.onGameJoin", logger.isTraceEnabled());
        Sync.run(new Sync.Func<Void, RuntimeException>() {
            @Override
            public Void apply() throws RuntimeException {
                delegate.call(sender, lobbyRoomId, lobbyRoomPassword);
                return null;
            }
        }, RuntimeException.class, profiler);
        // Logged only after Sync.run has returned.
        profiler.log(logger);
    }

    public DelegateCallbackOIO getDelegate() {
        return delegate;
    }
}
