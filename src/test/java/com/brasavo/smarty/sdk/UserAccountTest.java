package com.brasavo.smarty.sdk;

import static com.brasavo.smarty.sdk.StandInServerTestHelper.ZONE;
import static com.brasavo.smarty.sdk.StandInServerTestHelper.dataStore;
import static com.brasavo.smarty.sdk.StandInServerTestHelper.smarty;
import static com.brasavo.smarty.sdk.StandInServerTestHelper.waitFor;
import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class UserAccountTest {
    private final StandInServer server;
    private Object result;

    public UserAccountTest() throws Exception {
        server = new StandInServer(ZONE).start(0);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void changesPasswordAndUserNameThenLogsInWithThem() throws Exception {
        Smarty other = smarty(server.getPort(), ZONE, dataStore("other"));
        waitFor(other::isAuthenticated);
        Smarty smarty = smarty(server.getPort(), ZONE, dataStore("me"));
        StandInServerTestHelper.Events events = new StandInServerTestHelper.Events(smarty);
        waitFor(smarty::isAuthenticated);
        UserAccountManager accounts = smarty.getUserAccountManager();

        accounts.changePassword("wrong-old", "secret42", passwordListener());
        assertError(Error.USER_OLD_PASSWORD_IS_INVALID, "oldPassword");
        accounts.changePassword(accounts.getPassword(), "secret42", passwordListener());
        waitFor(() -> "changed".equals(result));

        accounts.changeUserName(other.getMySelf().getName(), "secret42", userNameListener());
        assertError(Error.USER_NAME_ALREADY_TAKEN, "newUserName");
        accounts.changeUserName("NewName", "secret42", userNameListener());
        waitFor(() -> "NewName".equals(result));

        // As LoginDialogFragment does: autologin held off, log out, log in with typed credentials.
        smarty.getAutologinVoting().addVoter(smarty.getAutologinVoting().new ImpatientVoter(false));
        accounts.logout(new LogoutRequest.OnLogoutListener() {
            @Override
            public void onLogoutSuccess() {
                accounts.login("NewName", "wrong-password", ZONE, null);
            }

            @Override
            public void onLogoutFailed() {
            }
        });
        waitFor(() -> events.loginError != null);
        assertEquals(Error.AUTHENTICATION_ERROR_WRONG_PASSWORD_FOR_USER, events.loginError.getId());
        accounts.login("NewName", "secret42", ZONE, null);
        waitFor(smarty::isAuthenticated);
        assertEquals("NewName", smarty.getMySelf().getName());
    }

    private void assertError(String id, String fieldName) throws Exception {
        waitFor(() -> result instanceof Error);
        assertEquals(id, ((Error) result).getId());
        assertEquals(fieldName, ((Error) result).getFieldName());
        result = null;
    }

    private ChangePasswordRequest.OnPasswordChangeListener passwordListener() {
        return new ChangePasswordRequest.OnPasswordChangeListener() {
            @Override
            public void onPasswordChangeSuccess() {
                result = "changed";
            }

            @Override
            public void onPasswordChnageFailed(Error error) {
                result = error;
            }
        };
    }

    private UserNameChangeRequest.OnUserNameChangeListener userNameListener() {
        return new UserNameChangeRequest.OnUserNameChangeListener() {
            @Override
            public void onUserNameChangeSuccess(String newUserName) {
                result = newUserName;
            }

            @Override
            public void onUserNameChnageFailed(Error error) {
                result = error;
            }
        };
    }
}
