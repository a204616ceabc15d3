/*
 * Callbacks for a connection that was made, failed, or lost.
 */
package com.brasavo.smarty.sdk;

public interface ConnectionListener {
    void onConnection(Smarty smarty);

    void onConnectionFailed(Smarty smarty);

    void onConnectionLost(Smarty smarty);
}
