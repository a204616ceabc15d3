package com.brasavo.smarty.sdk;

import android.app.Application;
import android.content.Context;

import com.brasavo.smarty.sdk.internal.utils.AndroidEventLoop;
import com.brasavo.smarty.sdk.internal.utils.DataStore;
import com.brasavo.smarty.sdk.internal.utils.SharedPreferencesDataStore;
import com.brasavo.smarty.sdk.internal.utils.UnanimousVoting;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds a Smarty as SmartyProvider does (main-looper handler, SharedPreferences data store,
 * "app in foreground" voters, autoreconnect and autologin on).
 */
class StandInServerTestHelper {
    static final String ZONE = "Smarty";

    /**
     * Each distinct name is its own SharedPreferences file, so two clients in one test keep
     * separate stored state; reusing a name would share it.
     */
    static DataStore dataStore(String name) {
        Application app = RuntimeEnvironment.getApplication();
        return new SharedPreferencesDataStore(app.getSharedPreferences(name, Context.MODE_PRIVATE));
    }

    static Smarty smarty(int port, String zone, DataStore dataStore) {
        AndroidEventLoop eventLoop = new AndroidEventLoop();
        // Callbacks go through the AndroidEventLoop's handler, so they run only when a test idles
        // the main looper, as SdkTestSupport.await does.
        Smarty smarty = new Smarty("127.0.0.1", port, zone, 1, UserAccountType.NORMAL, eventLoop.new Handler(), dataStore);
        final ApplicationStatusMonitor appStatus = new ApplicationStatusMonitor(RuntimeEnvironment.getApplication(), 1);
        // One voter object is added to all three votings, so a single foreground state decides
        // autoreconnect and both keep-alives.
        UnanimousVoting.Voter appIsInForeground = new UnanimousVoting.Voter() {
            @Override
            public boolean getVote() {
                return appStatus.isInForeground();
            }
        };
        smarty.getAutoreconnectVoting().addVoter(appIsInForeground);
        smarty.getKeepAliveVoting().addVoter(appIsInForeground);
        smarty.getGameManager().getKeepAliveVoting().addVoter(appIsInForeground);
        // Enabled only after the voters are in place, so the first reconnect decision already sees
        // them.
        smarty.setAutoreconnectEnabled(true);
        smarty.setAutologinEnabled(true);
        return smarty;
    }

    /** Records what reaches an AuthenticationListener and a ConnectionListener. */
    static class Events implements AuthenticationListener, ConnectionListener {
        /**
         * Words in arrival order; for example, a dropped connection followed by a reconnect and
         * login gives "connectionLost", "connection", "login".
         */
        final List<String> log = new ArrayList<>();
        /**
         * Only the most recent login error is kept; each new one overwrites it.
         */
        Error loginError;

        Events(Smarty smarty) {
            smarty.addAuthenticationListener(this);
            smarty.addConnectionListener(this);
        }

        @Override
        public void onLogin(Smarty smarty) {
            log.add("login");
        }

        @Override
        public void onLoginError(Smarty smarty, Error error) {
            loginError = error;
            log.add("loginError");
        }

        @Override
        public void onLogout(Smarty smarty) {
            log.add("logout");
        }

        @Override
        public void onConnection(Smarty smarty) {
            log.add("connection");
        }

        @Override
        public void onConnectionFailed(Smarty smarty) {
            log.add("connectionFailed");
        }

        @Override
        public void onConnectionLost(Smarty smarty) {
            log.add("connectionLost");
        }
    }
}
