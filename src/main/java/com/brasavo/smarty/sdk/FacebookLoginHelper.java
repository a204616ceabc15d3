/*
 * Links the current Smarty user profile to a Facebook login and copies Facebook profile data into
 * it. The constructor registers a login callback with the shared LoginManager through its own
 * CallbackManager, so the activity must forward its results through onActivityResult for that
 * callback to run. connect compares the profile's stored Facebook id with the current access
 * token, then logs out, starts a login, or both. On success the callback stores the id, fetches
 * profile info through FacebookHelper and writes the display name, avatar marker, gender, birth
 * year, email, city and country. disconnect logs out and clears the avatar and the Facebook id.
 */
package com.brasavo.smarty.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.support.annotation.NonNull;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.brasavo.smarty.sdk.internal.utils.Callback;
import com.brasavo.smarty.sdk.internal.utils.DialogPresenter;
import com.brasavo.smarty.sdk.pendingresult.PendingResult;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class FacebookLoginHelper {

    private static final Logger logger = LoggerFactory.getLogger(FacebookLoginHelper.class);
    /**
     * Read permissions asked for at login; they cover the email, birthday and location fields that
     * FacebookHelper requests.
     */
    private static final List<String> PERMISSIONS = Arrays.asList("email", "user_birthday", "user_location");

    private Smarty smarty;
    private Activity activity;
    private DialogPresenter dialogPresenter;

    //region Fields
    private ResourcesProvider resourcesProvider;
    private ErrorPrinter errorPrinter;
    private CallbackManager fbCallbackManager;
    //endregion

    //region Constructors
    public FacebookLoginHelper(Smarty smarty, Activity activity, DialogPresenter dialogPresenter) {
        this.smarty = smarty;
        this.activity = activity;
        this.dialogPresenter = dialogPresenter;

        resourcesProvider = new ResourcesProvider(activity);
        errorPrinter = new ErrorPrinter(activity);

        fbCallbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(fbCallbackManager, createFacebookCallback());
    }
    //endregion

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        // Login results reach the callback from createFacebookCallback only through this
        // forwarding; the return value tells whether the SDK handled the request code.
        return fbCallbackManager.onActivityResult(requestCode, resultCode, data);
    }

    //region public boolean connectedToFacebookAccount()
    public boolean connectedToFacebookAccount() {
        UserProfile userProfile = smarty.getMySelf().getProfile();
        String smartyFacebookId = userProfile.getFacebookId();

        AccessToken fbAccessToken = AccessToken.getCurrentAccessToken();
        // True only when both ids exist and are equal; a token for a different Facebook account
        // counts as not connected.
        return (smartyFacebookId != null && fbAccessToken != null && fbAccessToken.getUserId().equals(smartyFacebookId));
    }
    //endregion

    //region public void connect()
    public void connect() {
        UserProfile userProfile = smarty.getMySelf().getProfile();
        String smartyFacebookId = userProfile.getFacebookId();//to what fb account is current smarty user connected to (if any)

        AccessToken fbAccessToken = AccessToken.getCurrentAccessToken(); //what is the current fb account that is logged in (if any)

        // Decision table: stored id with a matching token does nothing; stored id with a different
        // token logs out, then logs in; stored id with no token only logs in; no stored id always
        // logs in, logging out first if any token exists.
        boolean fbLogOut = false;
        boolean fbLogInAndConnect = false;
        if (smartyFacebookId != null) {
            if (fbAccessToken != null) {
                if (!fbAccessToken.getUserId().equals(smartyFacebookId)) {
                    //user is logged in, but a different ID then current smarty user is connected to
                    logger.warn("Invalid Facebook access token. smartyFacebookId: {}, currentFacebookId: {}", smartyFacebookId, fbAccessToken.getUserId());
                    fbLogOut = true;
                    fbLogInAndConnect = true;
                }
                else {
                    //user is logged in and it's the right ID!
                }
            }
            else {
                //user is connected to smarty, but not logged in with facebook. log in...
                fbLogInAndConnect = true;
            }
        }
        else {
            if (fbAccessToken != null) {
                //user has a fb account that is logged in, but there's no connected account on smarty. log out and log in with correct smarty connected account ID...
                logger.warn("Active Facebook access token exists despite no facebook account is connected to Smarty account. currentFacebookId: {}", fbAccessToken.getUserId());
                fbLogOut = true;
            }

            //user is not connected to smarty. log in to facebook so they can connect to smarty...
            fbLogInAndConnect = true;
        }

        if (fbLogOut) {
            // Logging out first clears the token of the other account before the new login starts.
            LoginManager.getInstance().logOut();
        }

        if (fbLogInAndConnect) {
            // The result arrives later through onActivityResult and the registered callback, not
            // from this call.
            LoginManager.getInstance().logInWithReadPermissions(activity, PERMISSIONS);
        }
    }
    //endregion

    //region public void disconnect()
    public void disconnect() {
        LoginManager.getInstance().logOut();

        UserProfile profile = smarty.getMySelf().getProfile();
        profile.setStringVariable(UserProfile.VARIABLE_NAME_AVATAR, null);
        profile.setStringVariable(UserProfile.VARIABLE_NAME_FACEBOOK_ID, null);
    }
    //endregion

    //region private FacebookCallback<LoginResult> createFacebookCallback()
    @NonNull
    private FacebookCallback<LoginResult> createFacebookCallback() {
        return new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(final LoginResult loginResult) {
                final UserProfile profile = smarty.getMySelf().getProfile();

                // The Facebook id is stored first, and profile info is fetched only after this
                // write finishes without an error.
                PendingResult<String> result = profile.setStringVariable(UserProfile.VARIABLE_NAME_FACEBOOK_ID, loginResult.getAccessToken().getUserId());
                result.setOnFinishListener(new PendingResult.OnFinishListener<String>() {
                    @Override
                    public void onFinish(String o, Error error) {
                        if (error == null) {
                            //get fb info...

                            FacebookHelper facebookHelper = new FacebookHelper();
                            // Uses the token from this login result rather than the global current
                            // token.
                            facebookHelper.getFacebookInfo(loginResult.getAccessToken(), loginResult.getAccessToken().getUserId(), new Callback<FacebookUserInfo>() {
                                @Override
                                public void onFinish(final FacebookUserInfo facebookUserInfo) {
                                    // For example, first name "Jane" and last name "Doe" give
                                    // "Jane D.".
                                    final String name = getAbbreviatedName(facebookUserInfo);
                                    PendingResult<String> result = profile.setStringVariable(UserProfile.VARIABLE_NAME_DISPLAY_NAME, name);
                                    result.setOnFinishListener(new PendingResult.OnFinishListener<String>() {
                                        @Override
                                        public void onFinish(String o, Error error) {
                                            // On a wrong-length error the name is written again,
                                            // cut to the server's "max" parameter. For example,
                                            // max 10 turns "Christopher D." into "Christophe". Any
                                            // other error is ignored.
                                            if (error != null && error.getId().equals(Error.VALIDATION_ERROR_VALUE_WRONG_LENGTH)) {
                                                logger.warn("Facebook name too long. Trying to shorten...");

                                                int maxLength = error.getIntParam("max");
                                                profile.setStringVariable(UserProfile.VARIABLE_NAME_DISPLAY_NAME, name.substring(0, maxLength));
                                            }
                                        }
                                    });

                                    //set all fb info...
                                    profile.setStringVariable(UserProfile.VARIABLE_NAME_AVATAR, "fb://");
                                    // The -1 defaults from FacebookUserInfo mean the value was not
                                    // found, so the profile variable is left untouched.
                                    if (facebookUserInfo.gender != -1) {
                                        profile.setIntVariable(UserProfile.VARIABLE_NAME_GENDER, facebookUserInfo.gender);
                                    }
                                    if (facebookUserInfo.yearOfBirth != -1) {
                                        profile.setIntVariable(UserProfile.VARIABLE_NAME_YEAR_OF_BIRTH, facebookUserInfo.yearOfBirth);
                                    }
                                    // These null checks work because FacebookHelper reads these
                                    // keys with a null fallback.
                                    if (facebookUserInfo.email != null) {
                                        profile.setStringVariable(UserProfile.VARIABLE_NAME_EMAIL, facebookUserInfo.email);
                                    }
                                    if (facebookUserInfo.city != null) {
                                        profile.setStringVariable(UserProfile.VARIABLE_NAME_CITY, facebookUserInfo.city);
                                    }
                                    if (facebookUserInfo.country != null) {
                                        profile.setStringVariable(UserProfile.VARIABLE_NAME_COUNTRY_CODE, facebookUserInfo.country);
                                    }
                                }
                            });
                        } else {
                            // If storing the id fails, the login is undone so the token does not
                            // outlive a failed link, and the error is shown in a dialog.
                            LoginManager.getInstance().logOut();

                            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                            builder.setTitle(activity.getString(R.string.smarty__common__dialog__title_error));
                            builder.setMessage(errorPrinter.print(error));
                            builder.setPositiveButton(android.R.string.ok, null);
                            dialogPresenter.show(builder.create());
                        }
                    }
                });
            }

            // A cancelled login leaves the profile and the token unchanged.
            @Override
            public void onCancel() {

            }

            @Override
            public void onError(FacebookException e) {
                // Login errors are only logged; no dialog is shown.
                logger.error("FacebookException", e);
            }
        };
    }
    //endregion

    //region private String getAbbreviatedName(FacebookUserInfo fbUserInfo)
    private String getAbbreviatedName(FacebookUserInfo fbUserInfo) {
        String result;
        // Both names must be non-empty to abbreviate. Otherwise the full name is used, which is an
        // empty string when the response had no name.
        if (fbUserInfo.firstName != null && fbUserInfo.firstName.length() > 0 &&
                fbUserInfo.lastName != null && fbUserInfo.lastName.length() > 0) {
            // Keeps the first character of the last name followed by a period.
            String lastNameAbbreviation = String.format(Locale.US, "%s.", fbUserInfo.lastName.substring(0, 1));
            result = String.format(Locale.US, "%s %s", fbUserInfo.firstName, lastNameAbbreviation);
        } else {
            result = fbUserInfo.name;
        }

        return result;
    }
    //endregion
}
