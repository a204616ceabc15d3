/*
 * Performs a SmartFox login as a SmartFoxSyncRequest, acting as both its sender and its event
 * handler. A login request is built carrying the protocol versions and optional country, password
 * hash and account type. It is sent only when connected and not yet logged in. The replies
 * "login", "loginError" and "connectionLost" are turned into success or failure for an
 * OnLoginListener, and the success path passes on the user name the server reports.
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
import sfs2x.client.entities.SFSUser;
import sfs2x.client.requests.BaseRequest;
import sfs2x.client.requests.IRequest;

class LoginRequest implements SmartFoxSyncRequest.Sender, SmartFoxSyncRequest.EventHandler {

    private static final Logger logger = LoggerFactory.getLogger(LoginRequest.class);

    private SmartFoxSyncRequest smartFoxRequest;

    private int gameProtocolVersion;

    public LoginRequest(SmartFox smartFox, int gameProtocolVersion, EventLoop.Handler eventLoopHandler) {

        // Only these SmartFox event types are routed back to handleEvent for this request.
        List<String> events = new ArrayList<>();
        events.add("login");
        events.add("loginError");
        events.add("connectionLost");

        this.smartFoxRequest = new SmartFoxSyncRequest(smartFox, eventLoopHandler, events);
        this.smartFoxRequest.setSender(this);
        this.smartFoxRequest.setEventHandler(this);

        this.gameProtocolVersion = gameProtocolVersion;
    }

    /**
     * Registration uses an empty user name and sends the password a second time in the params as
     * "passwordHash", together with the country code and the account type id.
     */
    public void registerAndLogin(String password,
                                 String countryCode,
                                 String zoneName,
                                 UserAccountType userAccountType,
                                 final OnLoginListener listener) {

        loginInternal("", password, countryCode, zoneName, true, userAccountType, listener);
    }

    public void login(String userName,
                      String password,
                      String zoneName,
                      final OnLoginListener listener) {

        // A plain login sends no country code, password hash or account type, so the params hold
        // only the two protocol versions.
        loginInternal(userName, password, null, zoneName, false, null, listener);
    }

    private void loginInternal(String userName,
                               String password,
                               String countryCode,
                               String zoneName,
                               boolean sendPasswordHash,
                               UserAccountType userAccountType,
                               final OnLoginListener listener) {

        BaseRequest request = createRequest(userName, password, countryCode, zoneName, sendPasswordHash, userAccountType);

        smartFoxRequest.send(request, new SmartFoxSyncRequest.OnRequestListener() {
            @Override
            public void onRequestSuccess(ISFSObject params) {
                // The name comes from the params built in handleEvent from the server's SFSUser,
                // so it may differ from the name that was sent.
                String userName = params.getUtfString("userName");
                if (listener != null) {
                    listener.onLoginSuccess(userName);
                }
            }

            @Override
            public void onRequestFailed(Error error) {
                if (listener != null) {
                    listener.onLoginFailed(error);
                }
            }
        });
    }

    private BaseRequest createRequest(String userName,
                                      String password,
                                      String countryCode,
                                      String zoneName,
                                      boolean sendPasswordHash,
                                      UserAccountType userAccountType) {

        // The password is replaced by a fixed mask in the log line.
        logger.trace(
                "Send login. userName: {}, pass: {}, countryCode: {}, zoneName: {}",
                userName, "******", countryCode, zoneName
        );

        // Fill params
        ISFSObject params = new SFSObject();

        params.putInt("protocolVersion", Smarty.PROTOCOL_VERSION);
        params.putInt("gameProtocolVersion", gameProtocolVersion);
        if (countryCode != null) {
            params.putUtfString("countryCode", countryCode);
        }
        if (sendPasswordHash) {
            params.putUtfString("passwordHash", password);
        }
        if (userAccountType != null) {
            params.putInt("userType", userAccountType.getId());
        }

        return new sfs2x.client.requests.LoginRequest(userName, password, zoneName, params);
    }

    @Override
    public void sendRequest(SmartFox smartFox, IRequest request, SmartFoxSyncRequest.OnRequestListener onRequestListener) {
        // Both refusals report through the listener at once and nothing is sent. Being logged in
        // already gives an internal error, and being disconnected gives a connection error.
        if (smartFox.isConnected()) {
            if (smartFox.getMySelf() == null) {
                smartFox.send(request);
            } else {
                logger.warn("Trying to log in while already logged in.");
                if (onRequestListener != null) {
                    onRequestListener.onRequestFailed(Error.createInternalError());
                }
            }
        } else {
            logger.warn("Trying to log in while disconnected.");
            if (onRequestListener != null) {
                onRequestListener.onRequestFailed(Error.createConnectionError());
            }
        }
    }

    @Override
    public void handleEvent(String type, Map<String, Object> args, SmartFoxSyncRequest.OnRequestListener onRequestListener) {
        if (type.equals("login")) {
            SFSUser user = (SFSUser) args.get("user");
            if (onRequestListener != null) {
                ISFSObject params = new SFSObject();
                params.putUtfString("userName", user.getName());
                onRequestListener.onRequestSuccess(params);
            }
        } else if (type.equals("loginError")) {
            // The server's short error code becomes an authentication error; a lost connection
            // below becomes a connection error.
            Short errorCode = (Short) args.get("errorCode");
            if (onRequestListener != null) {
                onRequestListener.onRequestFailed(Error.createAuthenticationError(errorCode.shortValue()));
            }
        } else if (type.equals("connectionLost")) {
            if (onRequestListener != null) {
                onRequestListener.onRequestFailed(Error.createConnectionError());
            }
        }
    }

    public interface OnLoginListener {

        /**
         * Called when login has been successful.
         * @param loginName the user name as processed on the server
         */
        void onLoginSuccess(String loginName);

        /**
         * Called when login failed.
         * @param error the reason of the failure
         */
        void onLoginFailed(Error error);
    }
}
