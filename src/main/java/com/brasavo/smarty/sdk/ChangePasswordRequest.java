/*
 * Sends a password change to the server as the extension request "user.account.changePassword",
 * carrying the old and new passwords as UTF string parameters. It turns the extension request's
 * success or failure callback into the password-change listener's callbacks. Parameter values are
 * hidden from logs.
 */
package com.brasavo.smarty.sdk;

import com.brasavo.smarty.sdk.internal.utils.EventLoop;
import com.smartfoxserver.v2.entities.data.ISFSObject;
import com.smartfoxserver.v2.entities.data.SFSObject;

import sfs2x.client.SmartFox;

class ChangePasswordRequest {

    public interface OnPasswordChangeListener {
        void onPasswordChangeSuccess();
        void onPasswordChangeFailed(Error error);
    }

    private ExtensionRequest extensionRequest;

    /**
     * Command name sent with every request. The parameter keys below must match what the server
     * side reads.
     */
    private static final String REQUEST_NAME = "user.account.changePassword";
    public static final String PARAM_OLD_PASSWORD = "oldPassword";
    public static final String PARAM_NEW_PASSWORD = "newPassword";

    public ChangePasswordRequest(SmartFox smartFoxClient, EventLoop.Handler eventHandler) {
        extensionRequest = new ExtensionRequest(REQUEST_NAME, smartFoxClient, eventHandler);
        // Keeps both password values out of the request logs.
        extensionRequest.setHideParamsInLogs(true);
    }

    /**
     * The listener may be null. The result is then simply dropped, because each callback checks
     * for null.
     */
    public void changePassword(String oldPassword, String newPassword,
                               final OnPasswordChangeListener listener) {

        ISFSObject parameters = new SFSObject();
        parameters.putUtfString(PARAM_OLD_PASSWORD, oldPassword);
        parameters.putUtfString(PARAM_NEW_PASSWORD, newPassword);

        extensionRequest.send(parameters, new ExtensionRequest.OnRequestListener() {
            @Override
            public void onRequestSuccess(ISFSObject response) {
                if (listener != null) listener.onPasswordChangeSuccess();
            }

            @Override
            public void onRequestFailed(Error error) {
                if (listener != null) listener.onPasswordChangeFailed(error);
            }
        });
    }
}
