/*
 * Runs the SDK against an in-process StandInServer under Robolectric, with a fresh server for each
 * test. The tests cover the account flow from registration through a later login, the Retryer
 * toggled in mid-run, a login refused for the wrong zone, and the synced event listener recovering
 * after a dispatch throws. Each test waits with await for events the SDK delivers asynchronously.
 */
package com.brasavo.smarty.sdk;

import static com.brasavo.smarty.sdk.SdkTestSupport.await;
import static com.brasavo.smarty.sdk.StandInServerTestHelper.ZONE;
import static com.brasavo.smarty.sdk.StandInServerTestHelper.dataStore;
import static com.brasavo.smarty.sdk.StandInServerTestHelper.smarty;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.brasavo.smarty.sdk.internal.utils.AndroidEventLoop;
import com.brasavo.smarty.sdk.internal.utils.DataStore;
import com.brasavo.smarty.sdk.internal.utils.Retryer;
import com.smartfoxserver.v2.exceptions.SFSException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import sfs2x.client.core.BaseEvent;
import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ConnectionAndLoginTest {
    private StandInServer server;

    @Before
    public void startServer() throws Exception {
        server = new StandInServer(ZONE).start(0);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void registersLogsInKeepsAliveAndLogsInAgainToTheSameAccount() throws Exception {
        // A named store keeps the generated login, so a second Smarty built on the same store can
        // reuse the account.
        DataStore store = dataStore("account");
        final Smarty smarty = smarty(server.getPort(), ZONE, store);
        final StandInServerTestHelper.Events events = new StandInServerTestHelper.Events(smarty);
        final List<String> adminMessages = new ArrayList<>();
        smarty.addAdminMessageListener((s, message) -> adminMessages.add(message));
        await(() -> events.log.contains("login"));

        String name = smarty.getMySelf().getName();
        assertEquals(name, store.getString("Login", null));
        assertEquals(name, smarty.getMySelf().getProfile().getDisplayName());
        // A recorded pong shows that the keep-alive round trip reached the server.
        await(() -> server.session(name).lastPong > 0);
        server.sendAdminMessage(smarty.getMySelf().getId(), "Hello");
        await(() -> adminMessages.contains("Hello"));

        // Autoreconnect is switched off first, so the disconnect ends as a lost connection instead
        // of being retried.
        smarty.setAutoreconnectEnabled(false);
        smarty.disconnect();
        await(() -> events.log.contains("connectionLost"));
        final Smarty again = smarty(server.getPort(), ZONE, store);
        await(again::isAuthenticated);
        assertEquals(name, again.getMySelf().getName());
    }

    @Test
    public void retryerEnabledAgainWhileARunIsInProgressKeepsOneChain() throws Exception {
        final List<Retryer.Action.CompletionHandler> runs = new ArrayList<>();
        Retryer retryer = new Retryer("Test", 1000, 0, new AndroidEventLoop().new Handler(), runs::add);
        retryer.setEnabled(true);
        retryer.setEnabled(false);
        retryer.setEnabled(true);
        // Both completions arrive before the clock moves, so either could schedule the next run.
        runs.get(0).onFinish();
        runs.get(1).onFinish();

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        // Two immediate runs plus one scheduled by the single surviving chain make three; two
        // chains would make four.
        assertEquals(3, runs.size());
    }

    @Test
    public void wrongZoneRefusesTheLogin() throws Exception {
        Smarty smarty = smarty(server.getPort(), "OtherZone", dataStore("zone"));
        final StandInServerTestHelper.Events events = new StandInServerTestHelper.Events(smarty);
        // The server serves a different zone, so the login fails after the connection succeeds.
        await(() -> events.loginError != null);
        assertEquals(Error.AUTHENTICATION_ERROR, events.loginError.getId());
        assertNotNull(smarty.getAuthenticationError());
    }

    @Test
    public void aFailedDispatchFromTheClientThreadDoesNotFailTheNextOne() throws Exception {
        final int[] dispatched = {0};
        final SmartFoxSyncedEventListener listener = new SmartFoxSyncedEventListener(new AndroidEventLoop().new Handler(), event -> {
            // Only the first dispatch throws; the counter shows how many dispatches reached the
            // handler.
            if (dispatched[0]++ == 0) {
                throw new SFSException("refused");
            }
        });
        final SFSException[] thrown = new SFSException[1];
        // Dispatching from a separate thread shows that the handler's exception comes back to the
        // calling thread.
        Thread clientThread = new Thread(() -> {
            try {
                listener.dispatch(new BaseEvent("first", null));
            } catch (SFSException exc) {
                thrown[0] = exc;
            }
        });
        clientThread.start();
        await(() -> !clientThread.isAlive());
        assertEquals("refused", thrown[0].getMessage());

        // This dispatch runs on the test's own thread and must not rethrow the earlier failure.
        listener.dispatch(new BaseEvent("second", null));
        assertEquals(2, dispatched[0]);
    }
}
