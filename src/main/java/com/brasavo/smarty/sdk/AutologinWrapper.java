/*
 * Keeps one set of login credentials in a DataStore and uses it to sign in automatically. It
 * registers a fresh account when nothing is saved or when the server rejects the saved name or
 * password. Passwords reach LoginRequest, ChangePasswordRequest and UserNameChangeRequest only as
 * PasswordUtil.MD5Password hashes. The stored password is either the plain random one generated at
 * registration, flagged open, or a hash saved after an explicit login or password change, flagged
 * not open. The success paths of login, registration, password change and user name change rewrite
 * all three keys through saveCredentials.
 */
package com.brasavo.smarty.sdk;

import com.brasavo.smarty.sdk.internal.utils.DataStore;
import com.brasavo.smarty.sdk.internal.utils.RandomString;

import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import sfs2x.client.SmartFox;
import sfs2x.client.util.PasswordUtil;

class AutologinWrapper {

    private static final Logger logger = LoggerFactory.getLogger(AutologinWrapper.class);

    private static final String KEY_USER_NAME = "Login";
    private static final String KEY_PASSWORD = "Password";
    private static final String KEY_PASSWORD_IS_OPEN = "PasswordIsOpen";

    /**
     * Passed to RandomString for generated passwords, and used as the lower bound for the plain
     * passwords checked in changePassword and changeUserName.
     */
    private static final int PASSWORD_MIN_LENGTH = 6;

    private LoginRequest loginRequest;
    private ChangePasswordRequest changePasswordRequest;
    private UserNameChangeRequest userNameChangeRequest;

    private DataStore dataStore;
    private RandomString randomString;

    public AutologinWrapper(DataStore dataStore, SmartFox smartFox, LoginRequest loginRequest, ChangePasswordRequest changePasswordRequest, UserNameChangeRequest userNameChangeRequest) {
        this.loginRequest = loginRequest;
        this.changePasswordRequest = changePasswordRequest;
        this.userNameChangeRequest = userNameChangeRequest;
        this.dataStore = dataStore;
        randomString = new RandomString(PASSWORD_MIN_LENGTH);
    }

    public void registerIfNeededAndLogin(final String zoneName, final UserAccountType userAccountType, final LoginRequest.OnLoginListener onLoginListener) {
        String userName = dataStore.getString(KEY_USER_NAME, null);
        String password = dataStore.getString(KEY_PASSWORD, null);
        // Open means the stored value is the plain generated password, so hashing it here
        // reproduces the hash that registration sent to the server. A stored hash is sent as is.
        final boolean passwordIsOpen = dataStore.getBoolean(KEY_PASSWORD_IS_OPEN, false);

        if(passwordIsOpen) {
            password = PasswordUtil.MD5Password(password);
        }

        // Both values are needed to attempt a login; if either is missing, a new account is
        // registered straight away.
        boolean autologinPossible = userName != null && password != null;

        if(autologinPossible) {
            loginRequest.login(userName, password, zoneName, new LoginRequest.OnLoginListener() {
                @Override
                public void onLoginSuccess(String userName) {
                    // Success with saved credentials is only forwarded, because the stored values
                    // are already the ones the server accepted.
                    if(onLoginListener != null) {
                        onLoginListener.onLoginSuccess(userName);
                    }
                }

                @Override
                public void onLoginFailed(Error error) {
                    // Only these two credential errors fall back to registering a new account,
                    // whose credentials replace the saved ones on success. Any other error goes to
                    // the caller unchanged.
                    if(error.getId().equals(Error.AUTHENTICATION_ERROR_USER_NAME_NOT_RECOGNIZED) || error.getId().equals(Error.AUTHENTICATION_ERROR_WRONG_PASSWORD_FOR_USER)) {
                        if(logger.isErrorEnabled()) {
                            logger.error("Failed to login with saved credentials. error: {}", error);
                        }
                        logger.info("Registering new account");
                        registerAndLogin(zoneName, userAccountType, onLoginListener);
                    }else{
                        if(onLoginListener != null) {
                            onLoginListener.onLoginFailed(error);
                        }
                    }
                }
            });
        }else{
            registerAndLogin(zoneName, userAccountType, onLoginListener);
        }
    }

    public void login(String userName, String password, String zoneName, final LoginRequest.OnLoginListener onLoginListener) {
        // Hashed once and reused for both the request and storage, so the saved value is exactly
        // what the server accepted.
        final String passwordHashed = PasswordUtil.MD5Password(password);
        loginRequest.login(userName, passwordHashed, zoneName, new LoginRequest.OnLoginListener() {
            @Override
            public void onLoginSuccess(String userName) {
                saveCredentials(userName, passwordHashed, false);
                if(onLoginListener != null) {
                    onLoginListener.onLoginSuccess(userName);
                }
            }

            @Override
            public void onLoginFailed(Error error) {
                if(onLoginListener != null) {
                    onLoginListener.onLoginFailed(error);
                }
            }
        });
    }

    private void registerAndLogin(final String zoneName, UserAccountType userAccountType, final LoginRequest.OnLoginListener onLoginListener) {
        // The plain random password is what gets saved (flagged open), while only its hash is sent
        // to the server together with the default locale's country.
        final String password = randomString.nextString();
        final String passwordHashed = PasswordUtil.MD5Password(password);
        String countryCode = Locale.getDefault().getCountry();
        loginRequest.registerAndLogin(passwordHashed, countryCode, zoneName, userAccountType, new LoginRequest.OnLoginListener() {
            @Override
            public void onLoginSuccess(String userName) {
                saveCredentials(userName, password, true);
                if(onLoginListener != null) {
                    onLoginListener.onLoginSuccess(userName);
                }
            }

            @Override
            public void onLoginFailed(Error error) {
                if(onLoginListener != null) {
                    onLoginListener.onLoginFailed(error);
                }
            }
        });
    }

    /**
     * Name, password and open flag are written in one editor and committed together, so the flag
     * describes the password stored with it.
     */
    private void saveCredentials(String userName, String password, boolean passwordIsOpen) {
        DataStore.Editor edit = dataStore.edit();
        edit.putString(KEY_USER_NAME, userName);
        edit.putString(KEY_PASSWORD, password);
        edit.putBoolean(KEY_PASSWORD_IS_OPEN, passwordIsOpen);
        edit.commit();
    }

    public void changePassword(String oldPassword, final String newPassword, final ChangePasswordRequest.OnPasswordChangeListener listener) {
        // A too-short new password fails locally through the listener and no request is made. With
        // a null listener, the call then does nothing.
        if(newPassword.length() < PASSWORD_MIN_LENGTH) {
            if(listener != null) {
                listener.onPasswordChangeFailed(Error.createValueTooShortError(PASSWORD_MIN_LENGTH, "newPassword"));
            }
        }else{
            final String oldPasswordHashed = PasswordUtil.MD5Password(oldPassword);
            final String newPasswordHashed = PasswordUtil.MD5Password(newPassword);
            changePasswordRequest.changePassword(oldPasswordHashed, newPasswordHashed, new ChangePasswordRequest.OnPasswordChangeListener() {
                @Override
                public void onPasswordChangeSuccess() {
                    // The new hash replaces the stored password, flagged not open, and the
                    // currently saved user name is kept.
                    saveCredentials(dataStore.getString(KEY_USER_NAME, ""), newPasswordHashed, false);
                    if(listener != null) {
                        listener.onPasswordChangeSuccess();
                    }
                }

                @Override
                public void onPasswordChangeFailed(Error error) {
                    if(listener != null) {
                        listener.onPasswordChangeFailed(error);
                    }
                }
            });
        }
    }

    public void changeUserName(final String newUserName, String password, final UserNameChangeRequest.OnUserNameChangeListener listener) {
        // The plain password is checked against the same minimum before any request; a short one
        // fails locally through the listener.
        if(password.length() < PASSWORD_MIN_LENGTH) {
            if(listener != null) {
                listener.onUserNameChangeFailed(Error.createValueTooShortError(PASSWORD_MIN_LENGTH, "password"));
            }
        }else{
            final String passwordHashed = PasswordUtil.MD5Password(password);
            userNameChangeRequest.changeUserName(newUserName, passwordHashed, new UserNameChangeRequest.OnUserNameChangeListener() {
                @Override
                public void onUserNameChangeSuccess(String newUserName) {
                    // Only the name changes: the stored password and its open flag are read back
                    // and rewritten unchanged.
                    String password = dataStore.getString(KEY_PASSWORD, null);
                    boolean passwordIsOpen = dataStore.getBoolean(KEY_PASSWORD_IS_OPEN, false);
                    saveCredentials(newUserName, password, passwordIsOpen);
                    if(listener != null) {
                        listener.onUserNameChangeSuccess(newUserName);
                    }
                }

                @Override
                public void onUserNameChangeFailed(Error error) {
                    if(listener != null) {
                        listener.onUserNameChangeFailed(error);
                    }
                }
            });
        }
    }

    /**
     * True only when a password is stored and flagged open, which happens after registration and
     * stays so until a login or password change stores a hash.
     */
    public boolean isPasswordOpen() {
        return dataStore.contains(KEY_PASSWORD) && dataStore.getBoolean(KEY_PASSWORD_IS_OPEN, false);
    }

    public String getUserName() {
        return dataStore.getString(KEY_USER_NAME, null);
    }

    /**
     * Returns the stored value as is: the plain password when it is open, otherwise its MD5 hash.
     */
    public String getPassword() {
        return dataStore.getString(KEY_PASSWORD, null);
    }

}
