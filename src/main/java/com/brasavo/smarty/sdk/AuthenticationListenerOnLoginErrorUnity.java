/*
 * Adapts an authentication listener so that only login errors reach a DelegateCallbackOO, which
 * gets the Smarty instance and the Error; login and logout do nothing. Equality and hash code rest
 * only on the int given at construction. Two wrappers built with the same number are therefore
 * equal whatever their delegates, so a fresh wrapper can stand in for an existing one wherever
 * listeners are matched with equals.
 */
package com.brasavo.smarty.sdk;

import com.brasavo.smarty.sdk.internal.platformbridge.android.sdk.DelegateCallbackOO;
import com.brasavo.smarty.sdk.internal.utils.Profiler;
import com.brasavo.smarty.sdk.internal.utils.Sync;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AuthenticationListenerOnLoginErrorUnity implements AuthenticationListener {

    public static final Logger logger = LoggerFactory.getLogger(AuthenticationListener.class);

    private int hashCode;
    private DelegateCallbackOO delegate;

    public AuthenticationListenerOnLoginErrorUnity(int hashCode, DelegateCallbackOO delegate) {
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

        AuthenticationListenerOnLoginErrorUnity that = (AuthenticationListenerOnLoginErrorUnity) o;

        return hashCode == that.hashCode;
    }

    @Override
    public void onLogin(final Smarty smarty) {

    }

    @Override
    public void onLogout(Smarty smarty) {

    }

    @Override
    public void onLoginError(final Smarty smarty, final Error error) {
        // The profiler is built with the logger's trace-enabled flag and handed to Sync.run along
        // with the delegate call. It is logged once Sync.run returns, so it covers the delegate
        // call.
        Profiler profiler = new Profiler("AuthenticationListenerOnLoginErrorUnity.onLoginError", AuthenticationListenerOnLoginErrorUnity.logger.isTraceEnabled());
        Sync.run(new Sync.Func<Void, RuntimeException>() {
            @Override
            public Void apply() throws RuntimeException {
                delegate.call(smarty, error);
                return null;
            }
        }, RuntimeException.class, profiler);
        profiler.log(AuthenticationListenerOnLoginErrorUnity.logger);
    }

    public DelegateCallbackOO getDelegate() {
        return delegate;
    }
}
