/*
 * Exercises the match-making screen against one shared test server: the example app's own Smarty
 * plus further devices made by device(name) and lobby(size, play). Tests open MatchMakingActivity
 * through its intent factories, press its buttons and menu items, and read outcomes in three
 * places: the player list rows, each device's GameManager state, and the screen's result code and
 * game room extra. Most tests first set the server's countdown step, short to let a game start or
 * 60000 ms to hold devices in the countdown while they cancel. Every opened screen is passed to
 * awaitResult, which waits for it to finish, destroys it and reads its result.
 */
package com.brasavo.smarty.sdk;

import static com.brasavo.smarty.sdk.SdkTestSupport.await;
import static com.brasavo.smarty.sdk.SdkTestSupport.rows;
import static com.brasavo.smarty.sdk.StandInServerTestHelper.dataStore;
import static com.brasavo.smarty.sdk.StandInServerTestHelper.smarty;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;

import com.brasavo.smarty.example.ExampleApplication;
import com.smartfoxserver.v2.entities.data.ISFSArray;
import com.smartfoxserver.v2.entities.data.ISFSObject;
import com.smartfoxserver.v2.entities.data.SFSArray;
import com.smartfoxserver.v2.entities.data.SFSObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import sfs2x.client.entities.variables.RoomVariable;
import sfs2x.client.entities.variables.SFSRoomVariable;
import sfs2x.client.requests.SetRoomVariablesRequest;
import standin.server.Rooms;
import standin.server.Session;
import standin.server.StandInServer;

/**
 * Match-making from its start, with two devices on one stand-in server: the example app (its
 * MatchMakingActivity and the Smarty of SmartyProvider) and a second Smarty driven through its
 * GameManager, as the activity of another app would.
 */
public class MatchMakingTest extends ExampleAppTestBase {
    /**
     * Application context for intents and string resources.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    /** The app's Smarty (with the host's own screen in front), or a second device, once logged in. */
    private Smarty device(String name) throws Exception {
        final Smarty smarty;
        // A null name means the app's own Smarty; building a plain activity first puts a screen in
        // front before SmartyProvider is read.
        if (name == null) {
            Robolectric.buildActivity(Activity.class).setup();
            smarty = SmartyProvider.getInstance().getSmarty();
        } else {
            // A named device gets its own data store and is added to devices, the list shared with
            // the base class.
            smarty = smarty(server.getPort(), ExampleApplication.ZONE, dataStore(name));
            devices.add(smarty);
        }
        // Either kind is returned only once its GameManager is READY, i.e. logged in and in no
        // room.
        await(() -> smarty.getGameManager().getState() == GameManager.State.READY);
        return smarty;
    }

    private static void waitForState(final GameManager gm, final GameManager.State state) throws Exception {
        // Polls the manager's state until it equals the wanted one.
        await(() -> gm.getState() == state);
    }

    private static ActivityController<MatchMakingActivity> open(Intent intent) {
        // setup() takes the screen through create, start and resume, so it acts on its intent at
        // once.
        return Robolectric.buildActivity(MatchMakingActivity.class, intent).setup();
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    private static List<String> players(Activity activity) {
        // Rows of the player list as strings, one per slot.
        return rows((ListView) activity.findViewById(R.id.smarty__fragment_match_making__list_players));
    }

    /** Waits for the screen to finish, closes it and returns its result code. */
    private static int awaitResult(ActivityController<? extends Activity> screen) throws Exception {
        // The screen must finish by itself before it is paused, stopped and destroyed, so the
        // result read afterwards is final.
        await(screen.get()::isFinishing);
        screen.pause().stop().destroy();
        return shadowOf(screen.get()).getResultCode();
    }

    private static int gameRoomId(Activity activity) {
        // -1 when the result carries no game room id.
        return shadowOf(activity).getResultIntent().getIntExtra(MatchMakingActivity.RESULT_OK_PARAM_GAME_ROOM_ID, -1);
    }

    /** The invitations the device receives. */
    private static List<Invitation> invitations(Smarty smarty) {
        // Registers a listener that appends each invitation in arrival order; it must be
        // registered before the invitation is sent to catch it.
        final List<Invitation> received = new ArrayList<>();
        smarty.getInvitationManager().addInvitationReceivingListener(new InvitationManager.InvitationReceivingListener() {
            @Override
            public void onReceiveInvitation(InvitationManager im, Invitation invitation) {
                received.add(invitation);
            }

            @Override
            public void onReceivedInvitationExpirationTick(InvitationManager im, Invitation invitation) {
            }

            @Override
            public void onReceivedInvitationReply(InvitationManager im, Invitation invitation) {
            }
        });
        return received;
    }

    /** A second device's lobby of that size, started automatching when play is true. */
    private GameManager lobby(int size, boolean play) throws Exception {
        // Each call adds a device, so the data store names differ, e.g. with one device already
        // listed the name is host1.
        GameManager gm = device("host" + devices.size()).getGameManager();
        gm.createAndJoinLobby(new GameSettings(size));
        waitForState(gm, GameManager.State.LOBBY);
        // With play false the lobby only waits, and the caller may start automatching later.
        if (play) {
            gm.startAutomatching();
        }
        return gm;
    }

    @Test
    public void createInviteAutomatchCountdownAndGameRoom() throws Exception {
        // Countdown steps of 300 ms keep each counter value on screen long enough to be polled.
        server.part(Rooms.class).countdownStepMs = 300;
        Smarty me = device(null);
        final GameManager other = device("other").getGameManager();
        final List<Invitation> invitations = invitations(other.getSmarty());
        // Creates a two-player lobby and invites the other device by user id.
        ActivityController<MatchMakingActivity> screen = open(MatchMakingActivity.intentForCreateAndJoinLobbyAction(
                app, new GameSettings(2), Arrays.asList(other.getSmarty().getMySelf().getId())));
        final MatchMakingActivity activity = screen.get();
        waitForState(me.getGameManager(), GameManager.State.LOBBY);
        String myName = me.getMySelf().getProfile().getDisplayName();
        // Before anyone joins, the second slot shows the random-player text.
        assertEquals(Arrays.asList(myName, app.getString(R.string.smarty__match_making__text_random_player)), players(activity));

        await(() -> !invitations.isEmpty());
        Invitation invitation = invitations.get(0);
        // The invitee accepts and then joins with the lobby id and password carried in the
        // invitation's data.
        other.getSmarty().getInvitationManager().sendInvitationReply(invitation, new InvitationReply(InvitationReply.Type.ACCEPT, new Data()));
        other.joinLobby(invitation.getData().getInt("lobbyRoomId"), invitation.getData().getString("lobbyRoomPassword"));
        waitForState(other, GameManager.State.LOBBY);
        final String otherName = other.getSmarty().getMySelf().getProfile().getDisplayName();
        // The random-player text is replaced by the invitee's display name.
        await(() -> players(activity).equals(Arrays.asList(myName, otherName)));
        assertEquals(2, other.getLobbyRoom().getJoinedUsers().size());

        click(activity, R.id.smarty__fragment_match_making__button_play);
        final List<String> countdown = new ArrayList<>();
        // Counter texts for 1, 2 and 3; seeing any of them in the rows proves the countdown was
        // shown.
        for (int i = 1; i <= 3; i++) {
            countdown.add(app.getString(R.string.smarty__match_making__text_status_game_starting_countdown, i));
        }
        await(() -> !Collections.disjoint(players(activity), countdown));
        // The screen closes with RESULT_OK once the game starts, and its result names the same
        // game room the other device is playing in.
        assertEquals(Activity.RESULT_OK, awaitResult(screen));
        waitForState(other, GameManager.State.PLAYING);
        assertEquals(other.getGameRoom().getId(), gameRoomId(activity));
    }

    @Test
    public void quickMatchPutsTwoLobbiesIntoOneGameRoom() throws Exception {
        // Short countdown steps let the game start quickly.
        server.part(Rooms.class).countdownStepMs = 50;
        device(null);
        // The other device's two-player lobby is already automatching before this screen opens its
        // own lobby.
        GameManager other = lobby(2, true);
        ActivityController<MatchMakingActivity> screen = open(MatchMakingActivity.intentForCreateAndJoinLobbyAction(app, new GameSettings(2), null));
        // Play is pressed only after the list shows two rows.
        await(() -> players(screen.get()).size() == 2);
        click(screen.get(), R.id.smarty__fragment_match_making__button_play);
        assertEquals(Activity.RESULT_OK, awaitResult(screen));
        waitForState(other, GameManager.State.PLAYING);
        // Both lobbies ended up in the game room the result names.
        assertEquals(other.getGameRoom().getId(), gameRoomId(screen.get()));
    }

    @Test
    public void inviteFromTheMenuPicksAnOnlineBuddy() throws Exception {
        final Smarty me = device(null);
        Smarty other = device("other");
        List<Invitation> invitations = invitations(other);
        // The expected buddy row: display name, then " | ", then the online status text.
        final String buddyRow = other.getMySelf().getProfile().getDisplayName() + " | " + app.getString(R.string.smarty__buddies__text_status_online);
        // The buddy is added only once the buddy manager is READY.
        await(() -> me.getBuddyManager().getState() == BuddyManager.State.READY);
        me.getBuddyManager().addBuddy(other.getMySelf().getName());
        ActivityController<MatchMakingActivity> screen = open(MatchMakingActivity.intentForCreateAndJoinLobbyAction(app, new GameSettings(2), null));
        waitForState(me.getGameManager(), GameManager.State.LOBBY);
        // The invite item shows in the options menu once the screen is in its lobby.
        assertTrue(shadowOf(screen.get()).getOptionsMenu().findItem(R.id.smarty__match_making_menu__action_invite_buddy).isVisible());

        shadowOf(screen.get()).clickMenuItem(R.id.smarty__match_making_menu__action_invite_buddy);
        // The menu opens a pick screen for a result; its intent is reused to build the
        // PlayersActivity.
        ShadowActivity.IntentForResult pick = shadowOf(screen.get()).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        ActivityController<PlayersActivity> players = Robolectric.buildActivity(PlayersActivity.class, pick.intent).setup();
        final ListView buddies = players.get().findViewById(R.id.smarty__fragment_buddies__list_buddies);
        await(() -> rows(buddies).contains(buddyRow));
        int row = rows(buddies).indexOf(buddyRow);
        // The buddy's row is clicked with its index as both position and id, which should end the
        // picker with RESULT_OK.
        buddies.performItemClick(buddies.getAdapter().getView(row, null, buddies), row, row);
        assertEquals(Activity.RESULT_OK, awaitResult(players));

        // The picker's result is handed back to the match-making screen against the same request
        // intent, which sends the invitation.
        shadowOf(screen.get()).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(players.get()).getResultIntent());
        await(() -> !invitations.isEmpty());
        // The invitation carries the id of me's lobby.
        assertEquals(me.getGameManager().getLobbyRoom().getId(), (int) invitations.get(0).getData().getInt("lobbyRoomId"));
    }

    @Test
    public void cancelInTheLobbyWhileAutomatchingAndInTheCountdownLeavesTheRooms() throws Exception {
        // A 60000 ms step keeps the countdown from ending during the test.
        server.part(Rooms.class).countdownStepMs = 60000;
        GameManager me = device(null).getGameManager();
        // The i-th host pairs with the i-th stage; the size-3 lobby is where me is expected to sit
        // in AUTOMATCHING.
        GameManager[] hosts = {lobby(2, false), lobby(3, false), lobby(2, false)};
        GameManager.State[] stages = {GameManager.State.LOBBY, GameManager.State.AUTOMATCHING, GameManager.State.WAITING_FOR_PLAYERS_READY};
        for (int i = 0; i < stages.length; i++) {
            final GameManager host = hosts[i];
            // Me joins each host's lobby through the screen's join action with that lobby's id and
            // password.
            ActivityController<MatchMakingActivity> screen = open(MatchMakingActivity.intentForJoinLobbyAction(
                    app, host.getLobbyRoom().getId(), host.getLobbyRoomPassword()));
            await(() -> host.getLobbyRoom().getJoinedUsers().size() == 2);
            // The first host never starts automatching, so me stays in LOBBY.
            if (i > 0) {
                host.startAutomatching();
            }
            waitForState(me, stages[i]);
            // Cancel pressed at that stage must end the screen with RESULT_CANCELED.
            click(screen.get(), R.id.smarty__fragment_match_making__button_cancel);
            assertEquals(Activity.RESULT_CANCELED, awaitResult(screen));
            // The host keeps its lobby, with only itself left in it.
            await(() -> host.getLobbyRoom() != null && host.getLobbyRoom().getJoinedUsers().size() == 1);
            // Me is READY again after each cancel, so the next round can join another lobby.
            assertEquals(GameManager.State.READY, me.getState());
        }
        // The game room left before it started is closed: its host is back in its lobby.
        waitForState(hosts[2], GameManager.State.LOBBY);
    }

    @Test
    public void countdownWithoutItsCounterShowsTheGameStarting() throws Exception {
        // The long step holds the counter at its first value, 3.
        server.part(Rooms.class).countdownStepMs = 60000;
        device(null);
        GameManager other = lobby(2, true);
        ActivityController<MatchMakingActivity> screen = open(MatchMakingActivity.intentForCreateAndJoinLobbyAction(app, new GameSettings(2), null));
        await(() -> players(screen.get()).size() == 2);
        click(screen.get(), R.id.smarty__fragment_match_making__button_play);
        String counter = app.getString(R.string.smarty__match_making__text_status_game_starting_countdown, 3);
        await(() -> players(screen.get()).contains(counter));

        // The counter removed from the room, as its server may do.
        other.getSmarty().getSmartFox().send(new SetRoomVariablesRequest(
                Collections.<RoomVariable>singletonList(new SFSRoomVariable(GameRoom.ROOM_VARIABLE_READY_COUNTER, null)), other.getGameRoom().getSfsRoom()));
        // With the ready counter variable set to null, the status shows the game-starting text
        // without a number.
        String starting = app.getString(R.string.smarty__match_making__text_status_game_starting);
        await(() -> players(screen.get()).contains(starting));
    }

    @Test
    public void cancelInTheCountdownAfterTheLobbyClosedLeavesTheGameRoom() throws Exception {
        // The long step keeps both devices in the countdown while the host leaves its lobby.
        server.part(Rooms.class).countdownStepMs = 60000;
        GameManager me = device(null).getGameManager();
        final GameManager host = lobby(2, false);
        ActivityController<MatchMakingActivity> screen = open(MatchMakingActivity.intentForJoinLobbyAction(
                app, host.getLobbyRoom().getId(), host.getLobbyRoomPassword()));
        await(() -> host.getLobbyRoom().getJoinedUsers().size() == 2);
        host.startAutomatching();
        waitForState(me, GameManager.State.WAITING_FOR_PLAYERS_READY);
        // The host leaves its lobby while both wait in the countdown; me's lobby room then becomes
        // null.
        host.getSmarty().getRoomManager().leaveRoom(host.getLobbyRoom());
        await(() -> me.getLobbyRoom() == null);

        // Cancel still works with no lobby: RESULT_CANCELED, and me returns to READY.
        click(screen.get(), R.id.smarty__fragment_match_making__button_cancel);
        assertEquals(Activity.RESULT_CANCELED, awaitResult(screen));
        assertEquals(GameManager.State.READY, me.getState());
        // The game room left before it started is closed, and its host has no lobby to return to.
        waitForState(host, GameManager.State.READY);
    }

    @Test
    public void openedWhileAnEarlierJoinIsPendingTheScreenDoesNotHang() throws Exception {
        GameManager me = device(null).getGameManager();
        // A lobby join is started and left pending before the screen opens with its own create
        // action.
        me.createAndJoinLobby(new GameSettings(2));
        ActivityController<MatchMakingActivity> screen = open(MatchMakingActivity.intentForCreateAndJoinLobbyAction(app, new GameSettings(2), null));
        // The earlier join is cancelled: its lobby is left when it arrives, and the screen closes.
        assertEquals(Activity.RESULT_CANCELED, awaitResult(screen));
        assertEquals(GameManager.State.READY, me.getState());
    }

    @Test
    public void wrongPasswordCancels() throws Exception {
        device(null);
        GameManager host = lobby(2, false);
        // A join with a wrong password ends the screen with RESULT_CANCELED, and the host stays
        // alone in its lobby.
        assertEquals(Activity.RESULT_CANCELED, awaitResult(open(MatchMakingActivity.intentForJoinLobbyAction(app, host.getLobbyRoom().getId(), "wrong"))));
        assertEquals(1, host.getLobbyRoom().getJoinedUsers().size());
    }

    @Test
    public void aRoomJoinIsReportedWhenTheOnlyUserWithoutAProfileLeaves() throws Exception {
        Smarty me = device(null);
        // Collects each room join the room manager reports; the other two callbacks are ignored.
        final List<Room> joined = new ArrayList<>();
        me.getRoomManager().addRoomListener(new RoomManager.RoomListener() {
            @Override
            public void onRoomJoin(RoomManager sender, Room room) {
                joined.add(room);
            }

            @Override
            public void onRoomJoinError(RoomManager sender, Error error) {
            }

            @Override
            public void onRoomLeave(RoomManager sender, Room room) {
            }
        });
        // What the server sends when the other user leaves before its profile was sent.
        ISFSArray users = new SFSArray();
        // The room's users are me and a second user with id 999.
        users.addSFSObject(StandInServer.user(me.getMySelf().getId(), me.getMySelf().getName()));
        users.addSFSObject(StandInServer.user(999, "leaver"));
        // A room object with the fields a roomJoin message carries: id, name, game flag, size,
        // variables and users.
        ISFSObject room = new SFSObject();
        room.putInt("id", 999);
        room.putUtfString("name", "room999");
        room.putBool("isGame", false);
        room.putInt("maxUsers", 2);
        room.putSFSArray("vars", new SFSArray());
        room.putSFSArray("users", users);
        ISFSObject join = new SFSObject();
        join.putSFSObject("room", room);
        ISFSObject exit = new SFSObject();
        exit.putInt("room", 999);
        exit.putInt("user", 999);
        // The server session of me's connection, used to push messages straight to that device.
        Session session = server.session(me.getMySelf().getId());
        session.send("roomJoin", join);
        // The exit arrives right after the join, before any profile of the leaving user.
        session.send("userExitRoom", exit);

        // The join is reported exactly once, for room 999.
        await(() -> joined.size() == 1);
        assertEquals(999, joined.get(0).getId());
    }

    @Test
    public void withoutItsExtrasOrWithAnotherActionTheScreenCloses() throws Exception {
        device(null);
        // Three intents: no action, ACTION_JOIN without its extras, and an unrelated action.
        for (Intent intent : Arrays.asList(new Intent(app, MatchMakingActivity.class),
                new Intent(MatchMakingActivity.ACTION_JOIN).setClass(app, MatchMakingActivity.class),
                new Intent(Intent.ACTION_EDIT).setClass(app, MatchMakingActivity.class))) {
            // A screen that finishes in onCreate is destroyed next, never shown.
            ActivityController<MatchMakingActivity> screen = Robolectric.buildActivity(MatchMakingActivity.class, intent).create();
            assertTrue(screen.get().isFinishing());
            screen.destroy();
        }
        // None of these screens joined a room, so the app's Smarty stays READY.
        assertEquals(GameManager.State.READY, SmartyProvider.getInstance().getSmarty().getGameManager().getState());
    }
}
