/*
 * Drives the example app's own profile screen against the server field of its base class. open
 * builds UserProfileActivity, takes the SDK singleton it uses, records each login's user name and
 * waits for the list rows. click opens a row's dialog. submit fills the dialog by view tag,
 * presses OK and returns the error shown, or null once the dialog closes. loginAgain drops the
 * connection and waits for autologin and rebuilt rows, so a test can check that values survive a
 * fresh login. Other accounts are logged in with separate clients, to make a name already taken or
 * an account to switch to.
 */
package com.brasavo.smarty.sdk;

import static com.brasavo.smarty.sdk.SdkTestSupport.await;
import static com.brasavo.smarty.sdk.SdkTestSupport.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.brasavo.smarty.example.ExampleApplication;
import com.facebook.LocalAccount;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import standin.server.Accounts;

/**
 * The own profile screen in the example app: each row's dialog filled and confirmed, and what the
 * row shows after the server's answer.
 */
public class UserProfileScreenTest extends ExampleAppTestBase {
    /**
     * Adapter positions of the profile rows that these tests use; positions 5 and 7 are not named.
     */
    private static final int DISPLAY_NAME = 0, GENDER = 1, YEAR = 2, CITY = 3, COUNTRY = 4, FACEBOOK = 6,
            USER_NAME = 8, PASSWORD = 9, EMAIL = 10, ANOTHER_ACCOUNT = 11;

    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Filled by the listener that open adds, one user name per login, in arrival order.
     */
    private final List<String> logins = new ArrayList<>();
    private Smarty smarty;
    private ListView list;
    private ActivityController<UserProfileActivity> controller;

    private UserProfileActivity open() throws Exception {
        // Calling open again adds another listener to the same SDK, so one login may be recorded
        // more than once; loginAgain only checks that the count grew.
        controller = Robolectric.buildActivity(UserProfileActivity.class, UserProfileActivity.intentForDefaultAction(app)).setup();
        UserProfileActivity screen = controller.get();
        smarty = SmartyProvider.getInstance().getSmarty();
        smarty.addAuthenticationListener(new AuthenticationListener() {
            @Override
            public void onLogin(Smarty smarty) {
                logins.add(smarty.getMySelf().getName());
            }

            @Override
            public void onLoginError(Smarty smarty, Error error) {
            }

            @Override
            public void onLogout(Smarty smarty) {
            }
        });
        list = screen.findViewById(R.id.smarty__activity_user_profile__list_user_profile);
        // Rows appear asynchronously; waiting on the count keeps later clicks from hitting an
        // empty adapter.
        await(() -> list.getAdapter().getCount() > 0);
        return screen;
    }

    /** Another account, logged in by its own client. */
    private Smarty otherAccount(String name) throws Exception {
        Smarty other = StandInServerTestHelper.smarty(server.getPort(), ExampleApplication.ZONE, StandInServerTestHelper.dataStore(name));
        await(other::isAuthenticated);
        return other;
    }

    /** Another account's name and password; its own client ends, so the account is free to log in to. */
    private String[] accountToLogInTo(String name) throws Exception {
        Smarty other = otherAccount(name);
        // Name and password are read while the client is still logged in.
        String[] account = {other.getMySelf().getName(), other.getUserAccountManager().getPassword()};
        // Autoreconnect is turned off first so the client does not come back and occupy the
        // account again.
        other.setAutoreconnectEnabled(false);
        other.disconnect();
        return account;
    }

    /** Opens the login dialog from its row. */
    private Dialog loginDialog(UserProfileActivity screen) throws Exception {
        click(ANOTHER_ACCOUNT);
        // The fragment is added asynchronously, so the lookup is polled before reading its dialog.
        await(() -> screen.getFragmentManager().findFragmentByTag("LoginDialogFragment") != null);
        return ((DialogFragment) screen.getFragmentManager().findFragmentByTag("LoginDialogFragment")).getDialog();
    }

    /** The row's texts, "text | subtext". */
    private String row(int position) {
        return rows(list).get(position);
    }

    private Dialog click(int position) {
        // A freshly made row view is passed in, and the list's item-click handler runs as for a
        // tap. The latest dialog is whatever that click opened.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        return ShadowDialog.getLatestDialog();
    }

    /** Sets the dialog's fields (tag, value, ...), presses OK, waits for the answer: the error shown, or null once closed. */
    private String submit(Dialog dialog, Object... fields) throws Exception {
        for (int i = 0; i < fields.length; i += 2) {
            // Fields come in (tag, value) pairs. A String goes into an EditText. An Integer sets a
            // NumberPicker's value, or checks that position in a list view; for example, ("list",
            // 1) checks the second item.
            View field = dialog.getWindow().getDecorView().findViewWithTag(fields[i]);
            if (field instanceof EditText) {
                ((EditText) field).setText((String) fields[i + 1]);
            } else if (field instanceof NumberPicker) {
                ((NumberPicker) field).setValue((Integer) fields[i + 1]);
            } else {
                ((AbsListView) field).setItemChecked((Integer) fields[i + 1], true);
            }
        }
        TextView error = dialog.findViewById(R.id.smarty__dialog_form__text_error);
        dialog.findViewById(R.id.smarty__dialog_form__button_ok).performClick();
        // Success closes the dialog and failure shows its error line. Input that does neither
        // fails the await after 10 s.
        await(() -> !dialog.isShowing() || error.getVisibility() == View.VISIBLE);
        return dialog.isShowing() ? error.getText().toString() : null;
    }

    private String fieldError(Dialog dialog, String tag) {
        CharSequence error = ((EditText) dialog.getWindow().getDecorView().findViewWithTag(tag)).getError();
        // Null when the field carries no error.
        return error == null ? null : error.toString();
    }

    /** Drops the connection; the SDK reconnects and logs in by itself; the screen rebuilds its rows. */
    private void loginAgain() throws Exception {
        int before = logins.size();
        smarty.disconnect();
        // Also waits for rows, so row() afterwards reads the rebuilt list.
        await(() -> logins.size() > before && list.getAdapter().getCount() > 0);
    }

    private String string(int id) {
        return app.getString(id);
    }

    @Test
    public void eachProfileRowSavesItsValueAndRefusesBadOnes() throws Exception {
        open();
        Dialog dialog = click(DISPLAY_NAME);
        TextView title = dialog.findViewById(android.support.v7.appcompat.R.id.title);
        // The dialog title shows the row's label.
        assertEquals(string(R.string.smarty__user_profile__text_display_name), title.getText().toString());
        assertEquals(View.VISIBLE, title.getVisibility());
        // An empty name is refused twice over: in the dialog's error line and as the text field's
        // own error.
        assertEquals(string(R.string.smarty__error_msg__validation_error_empty_value_not_allowed), submit(dialog, "text", ""));
        assertEquals(string(R.string.smarty__error_msg__validation_error_empty_value_not_allowed), fieldError(dialog, "text"));
        assertEquals(null, submit(dialog, "text", "Alice"));
        // The avatar image in the display-name row opens its own dialog. Picking position 2 later
        // reads back as avatars/default_03.png.
        list.getAdapter().getView(DISPLAY_NAME, null, list).findViewById(R.id.smarty__list_item_avatar__image).performClick();
        assertEquals(null, submit(ShadowDialog.getLatestDialog(), "image", 2));
        // Position 1 of the gender list, which the row later shows as the female text.
        assertEquals(null, submit(click(GENDER), "list", 1));
        assertEquals(null, submit(click(YEAR), "integer", 1990));
        assertEquals(null, submit(click(CITY), "text", "Lyon"));
        // The country's list position is looked up by its code rather than written as a number.
        int france = new ResourcesProvider(app).getCountryIdxByCountryCode("FR");
        assertEquals(null, submit(click(COUNTRY), "list", france));
        dialog = click(EMAIL);
        assertEquals(string(R.string.smarty__error_msg__validation_error_invalid_email_format), submit(dialog, "text", "alice@"));
        assertEquals(string(R.string.smarty__error_msg__validation_error_invalid_email_format), fieldError(dialog, "text"));
        assertEquals(null, submit(dialog, "text", "alice@example.com"));

        // Pass 0 checks the values as saved. loginAgain then forces a reconnect and fresh login,
        // and pass 1 checks the rows rebuilt from that login.
        for (int pass = 0; pass < 2; pass++) {
            assertEquals("Alice", row(DISPLAY_NAME));
            assertEquals("avatars/default_03.png", smarty.getMySelf().getProfile().getAvatar());
            assertEquals(string(R.string.smarty__user_profile__text_gender) + " | " + string(R.string.smarty__user_profile__text_gender_female), row(GENDER));
            assertEquals(string(R.string.smarty__user_profile__text_year_of_birth) + " | 1990", row(YEAR));
            assertEquals(string(R.string.smarty__user_profile__text_city) + " | Lyon", row(CITY));
            assertEquals(string(R.string.smarty__user_profile__text_country) + " | France", row(COUNTRY));
            assertEquals(string(R.string.smarty__user_profile__text_email) + " | alice@example.com", row(EMAIL));
            if (pass == 0) {
                loginAgain();
            }
        }
    }

    @Test
    public void userNameAndPasswordChangeAndTheNextLoginUsesThem() throws Exception {
        // An account that holds a name, so renaming to it must be refused.
        Smarty other = otherAccount("taken");
        open();
        Dialog dialog = click(USER_NAME);
        assertEquals(string(R.string.smarty__error_msg__user_name_already_taken), submit(dialog, "text", other.getMySelf().getName()));
        assertEquals(string(R.string.smarty__error_msg__user_name_already_taken), fieldError(dialog, "text"));
        assertEquals(null, submit(dialog, "text", "Renamed"));
        assertEquals(string(R.string.smarty__user_profile__text_user_name) + " | Renamed", row(USER_NAME));
        // Reopening builds a new screen, and its row still shows the new name.
        open();
        assertEquals(string(R.string.smarty__user_profile__text_user_name) + " | Renamed", row(USER_NAME));

        dialog = click(PASSWORD);
        // A wrong old password is refused, with the error on the oldPassword field.
        assertEquals(string(R.string.smarty__error_msg__user_old_password_is_invalid), submit(dialog, "oldPassword", "wrong!", "newPassword", "secret42"));
        assertEquals(string(R.string.smarty__error_msg__user_old_password_is_invalid), fieldError(dialog, "oldPassword"));
        // The correct old password is taken from the SDK's own account manager.
        assertEquals(null, submit(dialog, "oldPassword", smarty.getUserAccountManager().getPassword(), "newPassword", "secret42"));
        // The row masks the password.
        assertEquals(string(R.string.smarty__user_profile__text_password) + " | ******", row(PASSWORD));

        loginAgain();
        // The latest recorded login is under the new name, so the automatic login used the changed
        // account.
        assertEquals("Renamed", logins.get(logins.size() - 1));
        assertEquals(string(R.string.smarty__user_profile__text_user_name) + " | Renamed", row(USER_NAME));
    }

    @Test
    public void loginDialogLogsInToAnotherAccount() throws Exception {
        // That account's own client has disconnected, so this screen's SDK can log in to it.
        String[] account = accountToLogInTo("another");
        String name = account[0];
        String password = account[1];
        UserProfileActivity screen = open();
        Dialog dialog = loginDialog(screen);
        EditText userName = dialog.findViewById(R.id.smarty__dialog_login__input_user_name);
        EditText passwordInput = dialog.findViewById(R.id.smarty__dialog_login__input_password);

        userName.setText(name);
        passwordInput.setText("wrong!");
        // button1 is the dialog's positive button.
        dialog.findViewById(android.R.id.button1).performClick();
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(string(R.string.smarty__error_msg__authentication_error_user_name_or_password_is_incorrect), ShadowToast.getTextOfLatestToast());
        // A wrong password shows a toast and leaves the dialog open for another try.
        assertTrue(dialog.isShowing());

        passwordInput.setText(password);
        dialog.findViewById(android.R.id.button1).performClick();
        await(() -> !dialog.isShowing() && list.getAdapter().getCount() > 0);
        assertEquals(name, smarty.getMySelf().getName());
        assertEquals(string(R.string.smarty__user_profile__text_user_name) + " | " + name, row(USER_NAME));
        // The display-name row shows the account's user name too.
        assertEquals(name, row(DISPLAY_NAME));

        // Reconnected and not yet logged in: the progress bar, not the earlier wrong password's error.
        View progressBar = screen.findViewById(R.id.smarty__activity_user_profile__progressbar);
        TextView textError = screen.findViewById(R.id.smarty__activity_user_profile__text_error);
        // Autologin is off, so after the disconnect the screen stays reconnected but not logged
        // in, which is the state checked here.
        smarty.setAutologinEnabled(false);
        smarty.disconnect();
        // Waits for either outcome, so a wrongly shown old error fails the assertion instead of
        // timing out.
        await(() -> progressBar.getVisibility() == View.VISIBLE || textError.getText().toString().equals(
                string(R.string.smarty__error_msg__authentication_error_user_name_or_password_is_incorrect)));
        assertEquals(View.VISIBLE, progressBar.getVisibility());
    }

    @Test
    public void loginDialogAnswersArrivingAfterTheScreenStoppedStillLogIn() throws Exception {
        String[] account = accountToLogInTo("later");
        UserProfileActivity screen = open();
        // Once stopped, the dialog no longer holds autologin back, which would race its login.
        smarty.setAutologinEnabled(false);
        Dialog dialog = loginDialog(screen);
        ((EditText) dialog.findViewById(R.id.smarty__dialog_login__input_user_name)).setText(account[0]);
        ((EditText) dialog.findViewById(R.id.smarty__dialog_login__input_password)).setText(account[1]);
        dialog.findViewById(android.R.id.button1).performClick();
        // Stopped and saved right after the press, so the login answer arrives while the screen is
        // stopped.
        controller.pause().stop().saveInstanceState(new Bundle());

        // The SDK ends up logged in as the other account, and the dialog fragment is gone.
        await(() -> smarty.isAuthenticated() && account[0].equals(smarty.getMySelf().getName()));
        await(() -> screen.getFragmentManager().findFragmentByTag("LoginDialogFragment") == null);
    }

    @Test
    public void facebookRowConnectsAndDisconnects() throws Exception {
        // Sets the account data used when the Facebook row connects; the checks below show each
        // field landing in a profile variable.
        LocalAccount.set(new JSONObject().put("name", "Ann Lee").put("first_name", "Ann").put("last_name", "Lee")
                .put("email", "ann@example.com").put("gender", "female").put("birthday", "07/14/1988")
                .put("location", new JSONObject().put("location", new JSONObject().put("city", "Lyon").put("country_code", "FR"))));
        open();
        UserProfile profile = smarty.getMySelf().getProfile();
        list.getAdapter().getView(FACEBOOK, null, list).findViewById(R.id.smarty__list_item_image_with_text_with_subtext__button).performClick();
        // The server's stored account record, read directly to check the variables it holds.
        Accounts.Account account = server.part(Accounts.class).find(smarty.getMySelf().getId());
        // Display name is the first name plus the last name's initial: "Ann" and "Lee" give "Ann
        // L.".
        await(() -> "Ann L.".equals(row(DISPLAY_NAME)) && "FR".equals(profile.getCountry()));
        assertEquals(LocalAccount.ID, account.profile.get("FacebookId").getUtfString("value"));
        assertEquals("Ann L.", account.profile.get("DisplayName").getUtfString("value"));
        assertEquals("fb://", account.profile.get("Avatar").getUtfString("value"));
        // Gender "female" is stored as 1, and birthday 07/14/1988 gives 1988.
        assertEquals(1, (int) account.profile.get("Gender").getInt("value"));
        assertEquals(1988, (int) account.profile.get("YearOfBirth").getInt("value"));
        assertEquals("ann@example.com", account.profile.get("Email").getUtfString("value"));
        assertEquals("Lyon", account.profile.get("City").getUtfString("value"));
        assertEquals("FR", account.profile.get("Country").getUtfString("value"));
        assertEquals(string(R.string.smarty__user_profile__text_gender) + " | " + string(R.string.smarty__user_profile__text_gender_female), row(GENDER));
        assertEquals(string(R.string.smarty__user_profile__text_year_of_birth) + " | 1988", row(YEAR));
        assertEquals(string(R.string.smarty__user_profile__text_city) + " | Lyon", row(CITY));
        assertEquals(string(R.string.smarty__user_profile__text_country) + " | France", row(COUNTRY));
        assertEquals(string(R.string.smarty__user_profile__text_email) + " | ann@example.com", row(EMAIL));
        assertEquals(string(R.string.smarty__facebook__name) + " | " + string(R.string.smarty__common__text_connected) + " | "
                + string(R.string.smarty__common__text_disconnect), row(FACEBOOK));

        // A second click on the same button disconnects.
        list.getAdapter().getView(FACEBOOK, null, list).findViewById(R.id.smarty__list_item_image_with_text_with_subtext__button).performClick();
        // Disconnecting clears FacebookId and Avatar on the client; the server's FacebookId value
        // becomes null.
        await(() -> profile.getFacebookId() == null && profile.getAvatar() == null);
        assertEquals(string(R.string.smarty__facebook__name) + " | " + string(R.string.smarty__common__text_disconnected) + " | "
                + string(R.string.smarty__common__text_connect), row(FACEBOOK));
        assertEquals(null, account.profile.get("FacebookId").getUtfString("value"));
    }
}
