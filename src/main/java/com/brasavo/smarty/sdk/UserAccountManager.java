package com.brasavo.smarty.sdk;

import com.brasavo.smarty.sdk.internal.utils.DataStore;
import com.brasavo.smarty.sdk.internal.utils.EventLoop;

import sfs2x.client.SmartFox;

/**
 * User account manager
 */
class UserAccountManager {


    /**
     * Reference to {@link AutologinWrapper}.
     */
    private AutologinWrapper autologinWrapper;

    /**
     * Reference to {@link LogoutRequest}.
     */
    private LogoutRequest logoutRequest;


    /**
     * Constructs {@link UserAccountManager} instance.
     */
    public UserAccountManager(final SmartFox smartFox, final int gameProtocolVersion, final DataStore dataStore, final EventLoop.Handler eventHandler) {

        // All requests share one SmartFox and one event handler; only login takes the game
        // protocol version. They are built first because AutologinWrapper receives login, password
        // change and name change, while logout is kept apart.
        LoginRequest loginRequest           = new LoginRequest(smartFox, gameProtocolVersion, eventHandler);
        ChangePasswordRequest chPassRequest = new ChangePasswordRequest(smartFox, eventHandler);
        UserNameChangeRequest chNameRequest = new UserNameChangeRequest(smartFox, eventHandler);

        this.autologinWrapper = new AutologinWrapper(dataStore, smartFox, loginRequest, chPassRequest, chNameRequest);
        this.logoutRequest = new LogoutRequest(smartFox, eventHandler);

    }


    /**
     * Forwards call to {@link AutologinWrapper#registerIfNeededAndLogin(String, UserAccountType, LoginRequest.OnLoginListener)}.
     */
    public void registerIfNeededAndLogin(final String zoneName, final UserAccountType userAccountType, final LoginRequest.OnLoginListener onLoginListener) {
        // The zone name is given on each call rather than fixed when this manager is constructed.
        this.autologinWrapper.registerIfNeededAndLogin(zoneName, userAccountType, onLoginListener);
    }

    /**
     * Forwards call to {@link AutologinWrapper#login(String, String, String, LoginRequest.OnLoginListener)}.
     */
    public void login(final String userName, final String passwordOrHash, final String zoneName, final LoginRequest.OnLoginListener onLoginListener) {
        this.autologinWrapper.login(userName, passwordOrHash, zoneName, onLoginListener);
    }

    /**
     * Forwards call to {@link AutologinWrapper#changeUserName(String, String, UserNameChangeRequest.OnUserNameChangeListener)}.
     */
    public void changeUserName(final String newUserName, final String oldPassword, final UserNameChangeRequest.OnUserNameChangeListener onUserNameChangeListener) {
        this.autologinWrapper.changeUserName(newUserName, oldPassword, onUserNameChangeListener);
    }

    /**
     * Forwards call to {@link AutologinWrapper#changePassword(String, String, ChangePasswordRequest.OnPasswordChangeListener)}.
     */
    public void changePassword(final String oldPassword, final String newPassword, final ChangePasswordRequest.OnPasswordChangeListener onPasswordChangeListener) {
        this.autologinWrapper.changePassword(oldPassword, newPassword, onPasswordChangeListener);
    }

    /**
     * Forwards call to {@link LogoutRequest#logout(LogoutRequest.OnLogoutListener)}.
     */
    public void logout(final LogoutRequest.OnLogoutListener onLogoutListener) {
        this.logoutRequest.logout(onLogoutListener);
    }


    /*
     * Forwards call to {@link AutologinWrapper#isPasswordOpen()}.
     */
    public boolean isPasswordOpen() {
        // This class holds no password itself; both password calls read the state kept by
        // AutologinWrapper.
        return autologinWrapper.isPasswordOpen();
    }

    /*
     * Forwards call to {@link AutologinWrapper#getUserName()}.
     */
    public String getUserName() {
        return autologinWrapper.getUserName();
    }

    /*
     * Forwards call to {@link AutologinWrapper#getPassword()}.
     */
    public String getPassword() {
        return autologinWrapper.getPassword();
    }

}
