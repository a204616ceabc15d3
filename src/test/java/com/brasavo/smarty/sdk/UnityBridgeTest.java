/*
 * Before each test, starts a StandInServer and a plain Robolectric activity that plays the Unity
 * activity. It clears the recorded native delegate calls and Unity messages, starts the SDK
 * through UnityExample, and waits for the login callback. The tests then call the Sync wrapper
 * classes, listener adapters and provider screens as Unity code would. They check what reaches the
 * native delegates, UnityPlayer.sentMessages and the started intents. After each test the SDK is
 * disconnected and the SmartyProvider and SmartyUnityProvider singletons are cleared by
 * reflection, so the next test builds new ones.
 */
package com.brasavo.smarty.sdk;

import static com.brasavo.smarty.example.unity.UnityExample.ON_CONNECTION;
import static com.brasavo.smarty.example.unity.UnityExample.ON_LOGIN;
import static com.brasavo.smarty.example.unity.UnityExample.await;
import static com.brasavo.smarty.example.unity.UnityExample.delegate;
import static com.brasavo.smarty.sdk.SdkTestSupport.await;
import static com.brasavo.smarty.sdk.StandInServerTestHelper.ZONE;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.brasavo.smarty.example.unity.UnityExample;
import com.brasavo.smarty.sdk.internal.platformbridge.android.sdk.DelegateCallbackOIO;
import com.brasavo.smarty.sdk.internal.platformbridge.android.sdk.DelegateCallbackOO;
import com.brasavo.smarty.sdk.internal.utils.Profiler;
import com.brasavo.smarty.sdk.internal.utils.Sync;
import com.brasavo.smarty.sdk.pendingresult.PendingResult;
import com.brasavo.smarty.sdk.pendingresult.PendingResultOnFinishListenerOnFinishUnity;
import com.brasavo.smarty.sdk.pendingresult.PendingResultSync;
import com.unity3d.player.UnityPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.slf4j.event.EventRecodingLogger;
import org.slf4j.event.SubstituteLoggingEvent;
import org.slf4j.helpers.SubstituteLogger;

import java.io.PrintStream;
import java.lang.reflect.Field;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import standin.server.Rooms;
import standin.server.StandInServer;
import standin.unity.NativeDelegates;

/** The Unity bridge driven as the Unity example drives it. */
@RunWith(RobolectricTestRunner.class)
public class UnityBridgeTest {
    private StandInServer server;
    private Activity unityActivity;
    private Smarty smarty;

    @Before
    public void startUnity() throws Exception {
        server = new StandInServer(ZONE).start(0);
        // These static recorders live for the whole JVM, so they are emptied before each test's
        // start.
        NativeDelegates.calls.clear();
        UnityPlayer.sentMessages.clear();
        unityActivity = Robolectric.buildActivity(Activity.class).setup().get();
        smarty = UnityExample.start(unityActivity, "127.0.0.1", server.getPort(), ZONE);
        // Uses UnityExample's await overload. It returns the recorded login callback, and a null
        // return fails the setup.
        assertNotNull(await(ON_LOGIN));
    }

    @After
    public void stopUnity() throws Exception {
        // reset clears SmartyProvider's instance. SmartyUnityProvider keeps its own instance
        // field, cleared the same way below.
        SdkTestSupport.reset();
        Field instance = SmartyUnityProvider.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        server.stop();
    }

    @Test
    public void listenerAdaptersCallTheNativeCallbackWithTheirDataPointer() throws Exception {
        // The connection and login callbacks each receive the Smarty instance as their only
        // argument.
        assertArrayEquals(new Object[]{smarty}, await(ON_CONNECTION).args);
        assertArrayEquals(new Object[]{smarty}, await(ON_LOGIN).args);
        PendingResult<String> city = UserProfileSync.setStringVariable(smarty.getMySelf().getProfile(), "City", "Porto");
        // The code given to delegate is the one await waits for. The finish listener passes the
        // result and the error, here "Porto" and null.
        PendingResultSync.setOnFinishListener(city, new PendingResultOnFinishListenerOnFinishUnity(3, delegate(DelegateCallbackOO.class, 0x2001)));
        assertArrayEquals(new Object[]{"Porto", null}, await(0x2001).args);

        // A fresh adapter with a null delegate is reported as contained and can remove the
        // registered one, so listener lookup is not by identity.
        AuthenticationListener sameHashCode = new AuthenticationListenerOnLoginUnity(2, null);
        assertTrue(SmartySync.containsAuthenticationListener(smarty, sameHashCode));
        SmartySync.removeAuthenticationListener(smarty, sameHashCode);
        assertFalse(SmartySync.containsAuthenticationListener(smarty, sameHashCode));
    }

    @Test
    public void finishListenerSetAfterTheAnswerArrivedIsCalled() throws Exception {
        PendingResult<String> city = UserProfileSync.setStringVariable(smarty.getMySelf().getProfile(), "City", "Braga");
        // The result is already finished when the listener is set, and the listener must still
        // fire.
        await(city::isDone);
        PendingResultSync.setOnFinishListener(city, new PendingResultOnFinishListenerOnFinishUnity(4, delegate(DelegateCallbackOO.class, 0x2002)));
        assertArrayEquals(new Object[]{"Braga", null}, await(0x2002).args);
    }

    @Test
    public void syncWrappersCalledFromAnotherThreadReturnWhatTheSdkReturns() throws Exception {
        final UserProfile profile = smarty.getMySelf().getProfile();
        final Object[] got = new Object[4];
        // The wrappers run off the test thread. Meanwhile await idles the main looper, so any work
        // they post to the UI thread gets done and the thread can finish.
        final Thread unityThread = new Thread(() -> {
            got[0] = SmartySync.isAuthenticated(smarty);
            // Copied into a new list so the later assertEquals compares contents, not collection
            // instances.
            got[1] = new ArrayList<>(BuddyManagerSync.getMyBuddies(smarty.getBuddyManager()));
            got[2] = UserProfileSync.getDisplayName(profile);
            got[3] = LeaderboardManagerSync.submitScore(smarty.getLeaderboardManager(), "sum", 42);
        });
        unityThread.start();
        await(() -> !unityThread.isAlive());

        assertEquals(true, got[0]);
        assertEquals(new ArrayList<>(smarty.getBuddyManager().getMyBuddies()), got[1]);
        assertEquals(profile.getDisplayName(), got[2]);
        // submitScore returns a PendingResult whose answer arrives later, so the test thread
        // awaits it.
        PendingResult<?> score = (PendingResult<?>) got[3];
        await(score::isDone);
        assertNull(score.getError());
    }

    @Test
    public void syncCallThatTimesOutAsTheUIThreadTakesItRunsTheFunctionOnce() throws Exception {
        // The main looper's thread runs posted work only when this test thread idles it.
        final Thread uiThread = Looper.getMainLooper().getThread();
        // Released when the caller logs its time-out line. Until then the test thread blocks and
        // does not idle the main looper.
        final CountDownLatch timedOut = new CountDownLatch(1);
        final PrintStream err = System.err;
        // Holds the caller in its time-out log line until the UI thread has taken the callback and
        // waits for the lock.
        System.setErr(new PrintStream(err) {
            @Override
            public void println(String line) {
                if (line.contains("UI thread is probably stall")) {
                    timedOut.countDown();
                    long end = System.currentTimeMillis() + 5000;
                    // Bounded to 5 s, so a UI thread that never blocks cannot hold the caller
                    // forever.
                    while (uiThread.getState() != Thread.State.BLOCKED && System.currentTimeMillis() < end) {
                        Thread.yield();
                    }
                }
                super.println(line);
            }
        });
        try {
            final AtomicInteger runs = new AtomicInteger();
            final Thread caller = new Thread(() -> Sync.runOnUIThread(runs::incrementAndGet, RuntimeException.class, new Profiler("test", false)));
            caller.start();
            assertTrue(timedOut.await(10, TimeUnit.SECONDS));
            // Idling the main looper lets the UI thread take the posted function while the hook
            // holds the caller. Both then contend for the same work, and the run count must still
            // be one.
            await(() -> !caller.isAlive());
            assertEquals(1, runs.get());
        } finally {
            // Restored in finally, so a failed assertion does not leave the hook installed for
            // later tests.
            System.setErr(err);
        }
    }

    @Test
    public void profilerTimesAMeasurementBegunAfterAnotherEnded() throws Exception {
        Profiler profiler = new Profiler("test", true);
        // A encloses B and C; C begins after B has ended.
        profiler.begin("A");
        profiler.begin("B");
        Thread.sleep(2);
        profiler.end();
        profiler.begin("C");
        Thread.sleep(2);
        profiler.end();
        profiler.end();

        Queue<SubstituteLoggingEvent> events = new ArrayDeque<>();
        profiler.log(new EventRecodingLogger(new SubstituteLogger("test", events, false), events));
        // The report is the second argument of the first recorded event.
        String report = (String) events.peek().getArgumentArray()[1];
        Matcher ms = Pattern.compile("A: (.+)ms, B: (.+)ms, C: (.+)ms").matcher(report);
        assertTrue(report, ms.matches());
        // C covers one 2 ms sleep, so it takes at least 2 ms. A spans both sleeps, so it takes at
        // least 4 ms. B is checked only for its format.
        assertTrue(report, Double.parseDouble(ms.group(3)) >= 2);
        assertTrue(report, Double.parseDouble(ms.group(1)) >= 4);
    }

    @Test
    public void screensOpenFromTheUnityActivity() {
        SmartyUnityProvider provider = SmartyUnityProviderSync.getInstance();
        SmartyUnityProviderSync.showUserProfile(provider);
        SmartyUnityProviderSync.showPlayers(provider);
        SmartyUnityProviderSync.showLeaderboard(provider, "sum");
        SmartyUnityProviderSync.showMatchHistory(provider);

        List<String> opened = new ArrayList<>();
        // Each intent is inserted at the front, so the list ends up reversed from the order the
        // shadow hands them out. The assertion expects call order.
        for (Intent intent; (intent = shadowOf(unityActivity).getNextStartedActivity()) != null; ) {
            opened.add(0, intent.getComponent().getClassName());
        }
        assertEquals(Arrays.asList(UserProfileActivity.class.getName(), PlayersActivity.class.getName(),
                LeaderboardActivity.class.getName(), MatchHistoryActivity.class.getName()), opened);
    }

    @Test
    public void matchMakingThroughTheProxySendsGameStartedToUnity() throws Exception {
        // Sets the Rooms part's countdownStepMs to 50 ms, so the game starts soon after play is
        // pressed.
        server.part(Rooms.class).countdownStepMs = 50;
        SmartyUnityProviderSync.showMatchMakingCreateAndJoinLobby(SmartyUnityProviderSync.getInstance(), new GameSettings(2), null);
        // The provider started the proxy from the Unity activity. Building the proxy with that
        // intent runs its lifecycle, and it starts MatchMakingActivity for a result.
        MatchMakingActivityProxy proxy = Robolectric.buildActivity(MatchMakingActivityProxy.class, shadowOf(unityActivity).getNextStartedActivity()).setup().get();
        ShadowActivity.IntentForResult forResult = shadowOf(proxy).getNextStartedActivityForResult();
        MatchMakingActivity matchMaking = Robolectric.buildActivity(MatchMakingActivity.class, forResult.intent).setup().get();
        final GameManager host = smarty.getGameManager();
        await(() -> host.getState() == GameManager.State.LOBBY);

        // A second client with its own data store name, so it logs in as a separate user.
        final Smarty guest = StandInServerTestHelper.smarty(server.getPort(), ZONE, StandInServerTestHelper.dataStore("guest"));
        await(() -> guest.getGameManager().getState() == GameManager.State.READY);
        guest.getGameManager().joinLobby(host.getLobbyRoom().getId(), host.getLobbyRoomPassword());
        await(() -> host.getLobbyRoom().getJoinedUsers().size() == 2);
        // Play is pressed only after the host's lobby lists both users.
        matchMaking.findViewById(R.id.smarty__fragment_match_making__button_play).performClick();
        await(matchMaking::isFinishing);

        // Robolectric does not pass an activity result back by itself, so the matchmaking result
        // is handed to the proxy here. The proxy then sends GameStarted with the game room's id to
        // Unity.
        shadowOf(proxy).receiveResult(forResult.intent, shadowOf(matchMaking).getResultCode(), shadowOf(matchMaking).getResultIntent());
        assertArrayEquals(new String[]{"SmartySDKUnityPlugin", "GameStarted", String.valueOf(host.getGameRoom().getId())},
                UnityPlayer.sentMessages.get(0));
    }

    @Test
    public void aRecreatedProxyLaunchesNoSecondMatchMaking() {
        SmartyUnityProviderSync.showMatchMakingJoinLobby(SmartyUnityProviderSync.getInstance(), 4, "secret");
        ActivityController<MatchMakingActivityProxy> proxy = Robolectric.buildActivity(MatchMakingActivityProxy.class,
                shadowOf(unityActivity).getNextStartedActivity()).setup();
        // The first proxy starts matchmaking.
        assertEquals(MatchMakingActivity.class.getName(), shadowOf(proxy.get()).getNextStartedActivity().getComponent().getClassName());
        // The recreated proxy must not start matchmaking a second time.
        proxy.recreate();
        List<String> started = new ArrayList<>();
        for (Intent intent; (intent = shadowOf(proxy.get()).getNextStartedActivity()) != null; ) {
            started.add(intent.getComponent().getClassName());
        }
        assertFalse(started.contains(MatchMakingActivity.class.getName()));
    }

    @Test
    public void gameCreateAndJoinListenersAreAddedFoundAndRemoved() throws Exception {
        SmartyUnityProvider provider = SmartyUnityProviderSync.getInstance();
        SmartyUnityProviderSync.addGameCreateListener(provider, new GameCreateListenerOnGameCreateUnity(5, delegate(DelegateCallbackOO.class, 0x3001)));
        SmartyUnityProviderSync.addGameJoinListener(provider, new GameJoinListenerOnGameJoinUnity(6, delegate(DelegateCallbackOIO.class, 0x3002)));
        GameCreateListener create = new GameCreateListenerOnGameCreateUnity(5, null);
        GameJoinListener join = new GameJoinListenerOnGameJoinUnity(6, null);
        assertTrue(SmartyUnityProviderSync.containsGameCreateListener(provider, create));
        assertTrue(SmartyUnityProviderSync.containsGameJoinListener(provider, join));

        // Broadcasts through the application. The registered adapters forward each event to their
        // delegates with the provider as the first argument.
        GameBroadcastReceiver.broadcastGameCreate(RuntimeEnvironment.getApplication(), Arrays.asList(7, 8));
        GameBroadcastReceiver.broadcastGameJoin(RuntimeEnvironment.getApplication(), 12, "secret");
        assertArrayEquals(new Object[]{provider, Arrays.asList(7, 8)}, await(0x3001).args);
        assertArrayEquals(new Object[]{provider, 12, "secret"}, await(0x3002).args);

        // Removal uses the fresh delegate-less adapters, matched the same way contains matched
        // them.
        SmartyUnityProviderSync.removeGameCreateListener(provider, create);
        SmartyUnityProviderSync.removeGameJoinListener(provider, join);
        assertFalse(SmartyUnityProviderSync.containsGameCreateListener(provider, create));
        assertFalse(SmartyUnityProviderSync.containsGameJoinListener(provider, join));
    }

    @Test
    public void notifyWrappersWakeAThreadWaitingOnTheObject() throws Exception {
        // Waits on smarty's monitor, which only a notify on the same object ends.
        final Thread waiter = new Thread(() -> {
            synchronized (smarty) {
                try {
                    smarty.wait();
                } catch (InterruptedException ignored) {
                }
            }
        });
        waiter.start();
        // A notify sent before the thread reaches wait would be lost, so the test first waits for
        // the WAITING state.
        await(() -> waiter.getState() == Thread.State.WAITING);
        SmartySync.notify(smarty);
        await(() -> !waiter.isAlive());
        // No thread is waiting any more; the call only has to return without throwing.
        SmartySync.notifyAll(smarty);
    }
}
