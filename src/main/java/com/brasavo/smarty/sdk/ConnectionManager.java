/*
 * Forwards connect calls to one ConnectRequest, built once in the constructor from the SmartFox
 * client and event loop handler, so every connect call reuses that same request object.
 */
package com.brasavo.smarty.sdk;

import com.brasavo.smarty.sdk.internal.utils.EventLoop;

import sfs2x.client.SmartFox;

class ConnectionManager {
    private ConnectRequest connectRequest;

    public ConnectionManager(SmartFox smartFox, EventLoop.Handler handler) {
        connectRequest = new ConnectRequest(smartFox, handler);
    }

    public void connect(String serverAddress, int serverPort, final ConnectRequest.OnConnectListener listener) {
        connectRequest.connect(serverAddress, serverPort, listener);
    }
}
