/*
 * Runs the example app under Robolectric, with the app's own SDK instance as invitee and a second
 * Smarty as inviter, both on the server the base class starts. Each test sends a lobby invitation
 * via invite() and finds the posted notification through the shadow NotificationManager. It then
 * fires the notification's PendingIntents and calls waitUntil, which advances the main looper's
 * clock, until the inviter's listener gets a reply. The reply type, the lobby join, the blocking
 * and the countdown text are checked against the app's string resources.
 */
package com.brasavo.smarty.sdk;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;

import com.brasavo.smarty.example.ExampleApplication;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Invitations from the lobby to a user whose SDK the example app starts: the notification,
 * its countdown, and its answers (Accept, Block, swipe-away), each sent through the notification's
 * own PendingIntents, and expiry; two users on the in-process stand-in server.
 */
public class InvitationNotificationTest extends ExampleAppTestBase {
    /**
     * Room id and password sent with each invitation; acceptJoinsTheLobby expects them back joined
     * as "42:lobby-secret".
     */
    private static final int LOBBY_ROOM_ID = 42;
    private static final String LOBBY_ROOM_PASSWORD = "lobby-secret";

    private Application app;
    private Smarty invitee;
    private Smarty inviter;
    /**
     * Reply types from the inviter's sending listener, in arrival order; the tests read the first.
     */
    private final List<InvitationReply> replies = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        Robolectric.buildActivity(Activity.class).setup(); // in the foreground the SDK connects
        // The app's own SDK instance is the one that receives the invitations and posts the
        // notifications.
        invitee = SmartyProvider.getInstance().getSmarty();
        inviter = StandInServerTestHelper.smarty(server.getPort(), ExampleApplication.ZONE, StandInServerTestHelper.dataStore("inviter"));
        // Added to devices so the base class disconnects it after each test.
        devices.add(inviter);
        inviter.getInvitationManager().addInvitationSendingListener(new InvitationManager.InvitationSendingListener() {
            @Override
            public void onInvitationSend(InvitationManager gm, Invitation invitation) {
            }

            @Override
            public void onInvitationReceivedReply(InvitationManager gm, Invitation invitation) {
                replies.add(invitation.getReply());
            }
        });
        waitUntil("both logged in", () -> invitee.isAuthenticated() && inviter.isAuthenticated());
    }

    @Test
    public void notificationShowsInviterAppNameAndCountdown() throws Exception {
        Notification notification = invite(30);
        assertEquals(inviter.getMySelf().getProfile().getDisplayName(), notification.extras.getString(Notification.EXTRA_TITLE));
        String appName = app.getApplicationInfo().loadLabel(app.getPackageManager()).toString();
        assertEquals(app.getString(R.string.smarty__notification__content_game_invitation, appName),
                notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The countdown is re-posted once more than 10 s have passed, then on every tick.
        waitUntil("seconds left shown", () -> secondsLeft() >= 0);
        long shown = secondsLeft();
        // The first post comes after more than 10 of the 30 seconds have passed, so it shows fewer
        // than 20.
        assertTrue(shown < 20);
        // Checks that a later tick re-posts the notification with a smaller count.
        waitUntil("countdown updated", () -> secondsLeft() >= 0 && secondsLeft() < shown);
    }

    @Test
    public void acceptJoinsTheLobby() throws Exception {
        final List<String> joins = new ArrayList<>();
        SmartyProvider.getInstance().addGameJoinListener(new GameJoinListener() {
            @Override
            public void onGameJoin(Object sender, int lobbyRoomId, String lobbyRoomPassword) {
                joins.add(lobbyRoomId + ":" + lobbyRoomPassword);
            }
        });
        Notification notification = invite(30);
        // Fires the Accept action's PendingIntent as a tap would.
        action(notification, R.string.smarty__notification__action_accept).actionIntent.send();
        // Accept must send the reply, trigger a lobby join and remove the notification.
        waitUntil("accept reply", () -> !replies.isEmpty() && !joins.isEmpty() && notification() == null);
        assertEquals(InvitationReply.Type.ACCEPT, replies.get(0).getType());
        assertEquals(Collections.singletonList(LOBBY_ROOM_ID + ":" + LOBBY_ROOM_PASSWORD), joins);
    }

    @Test
    public void swipeAwayRejects() throws Exception {
        // The delete intent is what Android sends when the user swipes the notification away.
        invite(30).deleteIntent.send();
        waitUntil("refuse reply", () -> !replies.isEmpty() && notification() == null);
        assertEquals(InvitationReply.Type.REFUSE, replies.get(0).getType());
    }

    @Test
    public void blockRefusesAndBlocksTheInviter() throws Exception {
        // Blocking is checked through the inviter's entry in the buddy list, so the list must be
        // loaded first.
        waitUntil("buddy list", () -> invitee.getBuddyManager().getState() == BuddyManager.State.READY);
        String inviterName = inviter.getMySelf().getName();
        action(invite(30), R.string.smarty__notification__action_block).actionIntent.send();
        waitUntil("blocked", () -> !replies.isEmpty() && invitee.getBuddyManager().getBuddyByName(inviterName) != null);
        assertEquals(InvitationReply.Type.REFUSE, replies.get(0).getType());
        assertTrue(invitee.getBuddyManager().getBuddyByName(inviterName).isBlocked());
    }

    @Test
    public void unansweredInvitationExpires() throws Exception {
        // 5 seconds to answer, well within the up to 20 s of looper clock that waitUntil can
        // advance.
        invite(5);
        waitUntil("expired", () -> !replies.isEmpty() && notification() == null);
        assertEquals(InvitationReply.Type.EXPIRED, replies.get(0).getType());
    }

    @Test
    public void invitingBeforeLoginSendsNothing() throws Exception {
        // This device is not awaited to log in, so the invitation goes out before authentication.
        Smarty early = StandInServerTestHelper.smarty(server.getPort(), ExampleApplication.ZONE, StandInServerTestHelper.dataStore("early"));
        devices.add(early);
        Data params = new Data();
        params.putString("$type", InvitationType.LOBBY.toString());
        early.getInvitationManager().sendInvitation(Collections.singletonList(invitee.getMySelf().getId()), 30, params);
        assertTrue(early.getInvitationManager().getSentInvitations().isEmpty());
    }

    /** Invites the invitee to a lobby as MatchMakingActivity does; returns the posted notification. */
    private Notification invite(int secondsForAnswer) throws InterruptedException {
        Data params = new Data();
        params.putString("$type", InvitationType.LOBBY.toString());
        params.putInt("lobbyRoomId", LOBBY_ROOM_ID);
        params.putString("lobbyRoomPassword", LOBBY_ROOM_PASSWORD);
        inviter.getInvitationManager().sendInvitation(Collections.singletonList(invitee.getMySelf().getId()), secondsForAnswer, params);
        waitUntil("notification", () -> notification() != null);
        return notification();
    }

    private Notification notification() {
        List<Notification> all = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        // Only the first posted notification is read; null when none is posted.
        return all.isEmpty() ? null : all.get(0);
    }

    private Notification.Action action(Notification notification, int titleResId) {
        for (Notification.Action action : notification.actions) {
            if (action.title.toString().equals(app.getString(titleResId))) {
                return action;
            }
        }
        // Fails the test with the title of the missing action.
        throw new AssertionError("No action " + app.getString(titleResId));
    }

    /** The seconds left that the posted notification shows, -1 when none. */
    private long secondsLeft() {
        Notification notification = notification();
        CharSequence subText = notification == null ? null : notification.extras.getCharSequence(Notification.EXTRA_SUB_TEXT);
        if (subText == null) {
            return -1;
        }
        // Keeps only the digits of the sub text, so a text showing 17 seconds gives 17; the next
        // line then checks that the whole text is the resource formatted with that number.
        long seconds = Long.parseLong(subText.toString().replaceAll("\\D", ""));
        assertEquals(app.getString(R.string.smarty__common__text_abbreviation_second_short, seconds), subText.toString());
        return seconds;
    }

    /** Idles the main looper with its clock moving on, so the SDK's 1 s countdown ticks run. */
    private static void waitUntil(String what, BooleanSupplier done) throws InterruptedException {
        // At most 400 checks, each moving the looper clock 50 ms (20 s in total) and sleeping 50
        // ms of real time so work on other threads can progress.
        for (int i = 0; !done.getAsBoolean(); i++) {
            assertTrue("Timed out waiting for " + what, i < 400);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
    }
}
