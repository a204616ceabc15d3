/*
 * Asks the server to change the current account's user name, through one extension request object
 * created per instance. changeUserName packs the new name and the password, sends them, and
 * reports either the name the server returns or the error to an optional listener.
 */
package com.brasavo.smarty.sdk;

import com.brasavo.smarty.sdk.internal.utils.EventLoop;
import com.smartfoxserver.v2.entities.data.ISFSObject;
import com.smartfoxserver.v2.entities.data.SFSObject;

import sfs2x.client.SmartFox;

class UserNameChangeRequest {

    private static final String REQUEST_NAME = "user.account.changeUserName";
    public static final String PARAM_NEW_USER_NAME = "newUserName";
    public static final String PARAM_PASSWORD = "password";

    private ExtensionRequest extensionRequest;

    public UserNameChangeRequest(SmartFox smartFox, EventLoop.Handler handler) {
        extensionRequest = new ExtensionRequest(REQUEST_NAME, smartFox, handler);
        // The parameters carry the password, so they are kept out of the request logs.
        extensionRequest.setHideParamsInLogs(true);
    }

    public void changeUserName(final String newUserName, final String password, final OnUserNameChangeListener listener) {
        ISFSObject params = new SFSObject();
        params.putUtfString(PARAM_NEW_USER_NAME, newUserName);
        params.putUtfString(PARAM_PASSWORD, password);

        extensionRequest.send(params, new ExtensionRequest.OnRequestListener() {
            @Override
            public void onRequestSuccess(ISFSObject response) {
                // The success callback receives the name read from the server's response, not the
                // newUserName argument.
                String changedUserName = response.getUtfString(PARAM_NEW_USER_NAME);
                // A null listener is allowed; in that case the outcome is dropped.
                if (listener != null) {
                    listener.onUserNameChangeSuccess(changedUserName);
                }
            }

            @Override
            public void onRequestFailed(Error error) {
                if (listener != null) {
                    listener.onUserNameChangeFailed(error);
                }
            }
        });
    }

    /**
     * Receives the outcome of a name change.
     */
    public interface OnUserNameChangeListener {
        public void onUserNameChangeSuccess(String newUserName);

        public void onUserNameChangeFailed(Error error);
    }
}
