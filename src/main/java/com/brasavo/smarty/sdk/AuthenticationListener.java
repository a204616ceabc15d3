/*
 * Callbacks for login success, login failure with its error, and logout.
 */
package com.brasavo.smarty.sdk;

public interface AuthenticationListener {
    void onLogin(Smarty smarty);

    void onLoginError(Smarty smarty, Error error);

    void onLogout(Smarty smarty);
}
