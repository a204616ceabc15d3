/*
 * Adapts GameCreateListener callbacks to a DelegateCallbackOO. onGameCreate passes the sender and
 * invitee ids to the delegate inside Sync.run with a Profiler, then logs the profiler. Identity is
 * the int given at construction: equals and hashCode use only that int, so two wrappers built with
 * the same number are equal whatever their delegates.
 */
package com.brasavo.smarty.sdk;

import com.brasavo.smarty.sdk.internal.platformbridge.android.sdk.DelegateCallbackOO;
import com.brasavo.smarty.sdk.internal.utils.Profiler;
import com.brasavo.smarty.sdk.internal.utils.Sync;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GameCreateListenerOnGameCreateUnity implements GameCreateListener {

    /**
     * Named after GameCreateListener; whether it allows trace logging decides the Profiler's
     * second argument.
     */
    public static final Logger logger = LoggerFactory.getLogger(GameCreateListener.class);

    private int hashCode;
    private DelegateCallbackOO delegate;

    public GameCreateListenerOnGameCreateUnity(int hashCode, DelegateCallbackOO delegate) {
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

        GameCreateListenerOnGameCreateUnity that = (GameCreateListenerOnGameCreateUnity) o;

        // The delegate is not compared, so any wrapper with the same number counts as equal to
        // this one.
        return hashCode == that.hashCode;
    }

    @Override
    public void onGameCreate(final Object sender, final List inviteesIds) {
        Profiler profiler = new Profiler("GameCreateListenerOnGameCreateUnity.onGameCreate", logger.isTraceEnabled());
        Sync.run(new Sync.Func<Void, RuntimeException>() {
            @Override
            public Void apply() throws RuntimeException {
                delegate.call(sender, inviteesIds);
                return null;
            }
        }, RuntimeException.class, profiler);
        // Logged only after Sync.run has returned.
        profiler.log(logger);
    }

    public DelegateCallbackOO getDelegate() {
        return delegate;
    }
}
