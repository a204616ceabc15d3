/*
 * Adapts a single delegate callback to the ConnectionListener interface. Only a successful
 * connection is forwarded, by calling the delegate with the Smarty instance, while the failure and
 * loss callbacks do nothing. Equality and hashing use only the integer passed to the constructor.
 * Listeners built with the same number therefore count as one listener in hash-based collections,
 * whatever their delegates are.
 */
package com.brasavo.smarty.sdk;

import com.brasavo.smarty.sdk.internal.platformbridge.android.sdk.DelegateCallbackO;
import com.brasavo.smarty.sdk.internal.utils.Profiler;
import com.brasavo.smarty.sdk.internal.utils.Sync;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ConnectionListenerOnConnectionUnity implements ConnectionListener {
    /**
     * Logged under the ConnectionListener category, so these messages group with the interface
     * rather than with this class.
     */
    public static final Logger logger = LoggerFactory.getLogger(ConnectionListener.class);

    private int hashCode;

    private DelegateCallbackO delegate;

    public ConnectionListenerOnConnectionUnity(int hashCode, DelegateCallbackO delegate) {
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

        ConnectionListenerOnConnectionUnity that = (ConnectionListenerOnConnectionUnity) o;

        // The delegate is not compared, so two wrappers around different callbacks are equal
        // whenever their integers match.
        if (hashCode != that.hashCode) return false;

        return true;
    }

    @Override
    public void onConnection(final Smarty smarty) {
        // The profiler is created with the current trace-enabled flag and handed to Sync.run
        // together with the delegate call. It is logged only after that call returns, so a thrown
        // RuntimeException skips the log line.
        Profiler profiler = new Profiler("ConnectionListenerOnConnectionUnity.onConnection", logger.isTraceEnabled());
        Sync.run(new Sync.Func<Void, RuntimeException>() {
            @Override
            public Void apply() throws RuntimeException {
                delegate.call(smarty);
                return null;
            }
        }, RuntimeException.class, profiler);
        profiler.log(logger);
    }

    @Override
    public void onConnectionFailed(Smarty smarty) {

    }

    @Override
    public void onConnectionLost(Smarty smarty) {

    }

    public DelegateCallbackO getDelegate() {
        return delegate;
    }
}
