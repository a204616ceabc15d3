/*
 * Performs a SmartFox logout as a SmartFoxSyncRequest, acting as both its sender and its event
 * handler. The request is sent only while connected and logged in. Being already logged out counts
 * as success without sending anything, so callers such as the login dialog can always proceed to a
 * login. Being disconnected, or losing the connection while waiting, reports failure as an
 * internal error.
 */
package com.brasavo.smarty.sdk;

import com.brasavo.smarty.sdk.internal.utils.EventLoop;
import com.smartfoxserver.v2.entities.data.ISFSObject;
import com.smartfoxserver.v2.entities.data.SFSObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import sfs2x.client.SmartFox;
import sfs2x.client.requests.IRequest;

class LogoutRequest implements SmartFoxSyncRequest.Sender, SmartFoxSyncRequest.EventHandler {

    private static final Logger logger = LoggerFactory.getLogger(LogoutRequest.class);

    private SmartFoxSyncRequest smartFoxRequest;

    public LogoutRequest(SmartFox smartFox, EventLoop.Handler eventLoopHandler) {
        // Only the "logout" and "connectionLost" events are routed back to handleEvent.
        List<String> events = new ArrayList<>();
        events.add("logout");
        events.add("connectionLost");

        this.smartFoxRequest = new SmartFoxSyncRequest(smartFox, eventLoopHandler, events);
        this.smartFoxRequest.setSender(this);
        this.smartFoxRequest.setEventHandler(this);
    }

    public void logout(final OnLogoutListener listener) {
        // Listener calls are skipped when no listener is given; success carries no data.
        LogoutRequest.this.smartFoxRequest.send(
                new sfs2x.client.requests.LogoutRequest(),
                new SmartFoxSyncRequest.OnRequestListener() {
                    @Override
                    public void onRequestSuccess(ISFSObject responseParams) {
                        if (listener != null) {
                            listener.onLogoutSuccess();
                        }
                    }

                    @Override
                    public void onRequestFailed(Error error) {
                        if (listener != null) {
                            listener.onLogoutFailed();
                        }
                    }
                });
    }

    @Override
    public void sendRequest(SmartFox smartFox, IRequest request, SmartFoxSyncRequest.OnRequestListener onRequestListener) {
        if (smartFox.isConnected()) {
            if (smartFox.getMySelf() != null) {
                smartFox.send(request);
            } else {
                // Reports success with empty params, so a logout while logged out behaves exactly
                // like a completed one.
                logger.warn("Trying to logout while already being logout.");
                if (onRequestListener != null) {
                    onRequestListener.onRequestSuccess(new SFSObject());
                }
            }
        } else {
            logger.warn("Trying to logout while disconnected.");
            if (onRequestListener != null) {
                onRequestListener.onRequestFailed(Error.createInternalError());
            }
        }
    }

    @Override
    public void handleEvent(String type, Map<String, Object> arguments, SmartFoxSyncRequest.OnRequestListener onRequestListener) {
        // The "logout" event yields success with empty params; a lost connection yields an
        // internal error here, not the connection error that LoginRequest uses.
        if (type.equals("logout")) {
            if (onRequestListener != null) {
                onRequestListener.onRequestSuccess(new SFSObject());
            }
        } else if (type.equals("connectionLost")) {
            if (onRequestListener != null) {
                onRequestListener.onRequestFailed(Error.createInternalError());
            }
        }
    }

    public interface OnLogoutListener {

        /**
         * Called when we successfully logged out.
         *
         */
        void onLogoutSuccess();

        /**
         * Called when we failed to log out.
         *
         */
        void onLogoutFailed();
    }
}
