/*
 * Adapts an authentication listener so that only logouts reach a DelegateCallbackO, which gets the
 * Smarty instance; login and login errors do nothing. Equality and hash code rest only on the int
 * given at construction. Two wrappers built with the same number are therefore equal whatever
 * their delegates, so a fresh wrapper can match an existing one in any collection that uses
 * equals.
 */
package com.brasavo.smarty.sdk;

import com.brasavo.smarty.sdk.internal.platformbridge.android.sdk.DelegateCallbackO;
import com.brasavo.smarty.sdk.internal.utils.Profiler;
import com.brasavo.smarty.sdk.internal.utils.Sync;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AuthenticationListenerOnLogoutUnity implements AuthenticationListener{

    public static final Logger logger = LoggerFactory.getLogger(AuthenticationListener.class);

    private int hashCode;
    private DelegateCallbackO delegate;

    public AuthenticationListenerOnLogoutUnity(int hashCode, DelegateCallbackO delegate) {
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

        AuthenticationListenerOnLogoutUnity that = (AuthenticationListenerOnLogoutUnity) o;

        return hashCode == that.hashCode;
    }

    @Override
    public void onLogin(Smarty smarty) {

    }

    @Override
    public void onLogout(final Smarty smarty) {
        // The profiler is built with the logger's trace-enabled flag and passed to Sync.run
        // together with the delegate call. It is logged after that call returns.
        Profiler profiler = new Profiler("AuthenticationListenerOnLogoutUnity.onLogout", AuthenticationListenerOnLogoutUnity.logger.isTraceEnabled());
        Sync.run(new Sync.Func<Void, RuntimeException>() {
            @Override
            public Void apply() throws RuntimeException {
                delegate.call(smarty);
                return null;
            }
        }, RuntimeException.class, profiler);
        profiler.log(AuthenticationListenerOnLogoutUnity.logger);
    }

    @Override
    public void onLoginError(Smarty smarty, Error error) {

    }

    public DelegateCallbackO getDelegate() {
        return delegate;
    }
}
