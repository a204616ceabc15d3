/*
 * Adapts a connection-lost callback into a ConnectionListener. onConnectionLost passes the client
 * to a DelegateCallbackO through Sync.run, and the other two events do nothing. Equality and
 * hashing depend only on the hash given to the constructor, so two adapters with the same hash are
 * interchangeable as map keys or set members.
 */
package com.brasavo.smarty.sdk;

import com.brasavo.smarty.sdk.internal.platformbridge.android.sdk.DelegateCallbackO;
import com.brasavo.smarty.sdk.internal.utils.Profiler;
import com.brasavo.smarty.sdk.internal.utils.Sync;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ConnectionListenerOnConnectionLostUnity implements ConnectionListener {

    public static final Logger logger = LoggerFactory.getLogger(ConnectionListener.class);

    /**
     * The caller supplies this identity value. equals and hashCode both rely on it alone, not on
     * the delegate.
     */
    private int hashCode;
    private DelegateCallbackO delegate;

    public ConnectionListenerOnConnectionLostUnity(int hash, DelegateCallbackO delegate) {
        hashCode = hash;
        this.delegate = delegate;
    }

    public int hashCode() {
        return hashCode;
    }

    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null) return false;
        // An exact class match keeps this adapter from equalling the failed-connection adapter
        // that shares a hash.
        if (getClass() != obj.getClass()) return false;

        ConnectionListenerOnConnectionLostUnity other = (ConnectionListenerOnConnectionLostUnity)obj;

        if (hashCode != other.hashCode)
            return false;

        return true;
    }

    @Override
    public void onConnection(final Smarty client) {

    }

    @Override
    public void onConnectionFailed(final Smarty client) {

    }

    @Override
    public void onConnectionLost(final Smarty client) {
        Profiler profiler = new Profiler("ConnectionListenerOnConnectionLostUnity.onConnectionLost",
                logger.isTraceEnabled());
        // The profiler wraps the delegate call, and its log line is written only after Sync.run
        // returns normally.
        Sync.run(new Sync.Func<Void, RuntimeException>() {

            @Override
            public Void apply() throws RuntimeException {
                ConnectionListenerOnConnectionLostUnity.this.delegate.call(client);
                return null;
            }

        }, RuntimeException.class, profiler);
        profiler.log(logger);
    }

    public DelegateCallbackO getDelegate() {
        return delegate;
    }
}
