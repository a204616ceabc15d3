/*
 * Runs the match-making screen: it creates or joins a lobby through the shared game manager, shows
 * the lobby's players and status rows, and returns the game room id once play starts. onCreate
 * reads the intent, starts the lobby request and registers a state listener. Every later input
 * arrives as an Event in onStateChange, which switches on the manager's current state: state
 * changes, button presses, menu picks, picker results, room membership changes and countdown
 * ticks. Each state's enter branch shows its views and registers room listeners, and its exit
 * branch hides them and unregisters them, so the list holds only the current state's rows.
 */
package com.brasavo.smarty.sdk;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.brasavo.smarty.sdk.internal.prefs.PreferencesArrayAdapter;
import com.brasavo.smarty.sdk.internal.prefs.PreferencesItem;
import com.brasavo.smarty.sdk.internal.prefs.items.ActivityIndicatorItemViewProvider;
import com.brasavo.smarty.sdk.internal.prefs.items.AvatarItemViewProvider;
import com.brasavo.smarty.sdk.internal.sm.Event;
import com.brasavo.smarty.sdk.internal.utils.SmartyActivityApplicationRestoreHandler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MatchMakingActivity extends AppCompatActivity {

    /**
     * Intent extra keys shared by the intent builders below and by onCreate, which reads them
     * back.
     */
    public static final String EXTRA_LOBBY_ROOM_ID = "LobbyRoomId";
    public static final String EXTRA_LOBBY_ROOM_PASSWORD = "LobbyRoomPassword";
    public static final String EXTRA_GAME_SETTINGS = "GameSettings";
    public static final String EXTRA_INVTEES_IDS = "InviteesIds";

    /**
     * Action names are prefixed with the class name; onCreate accepts only these, ACTION_VIEW or a
     * null action.
     */
    public static final String ACTION_CREATE = MatchMakingActivity.class.getName() + ".CREATE";
    public static final String ACTION_JOIN = MatchMakingActivity.class.getName() + ".JOIN";

    /**
     * Builds the intent for creating a lobby. A null invitee list adds no extra, so onCreate reads
     * null and sends no invitations. The list is copied into an ArrayList because
     * putIntegerArrayListExtra takes only that type.
     */
    public static Intent intentForCreateAndJoinLobbyAction(Context context,
                                                           GameSettings gameSettings,
                                                           List<Integer> inviteesIds) {

        Intent intent = new Intent(context, MatchMakingActivity.class);
        intent.setAction(ACTION_CREATE);
        intent.putExtra(EXTRA_GAME_SETTINGS, gameSettings);
        if (inviteesIds != null) {
            intent.putIntegerArrayListExtra(EXTRA_INVTEES_IDS, new ArrayList<>(inviteesIds));
        }

        return intent;
    }

    /**
     * Builds the intent for joining an existing lobby. onCreate rejects the intent if the id is
     * missing or is -1, or if the password is missing.
     */
    public static Intent intentForJoinLobbyAction(
        Context context, int lobbyRoomId, String lobbyRoomPassword) {

        Intent intent = new Intent(context, MatchMakingActivity.class);
        intent.setAction(ACTION_JOIN);
        intent.putExtra(EXTRA_LOBBY_ROOM_ID, lobbyRoomId);
        intent.putExtra(EXTRA_LOBBY_ROOM_PASSWORD, lobbyRoomPassword);

        return intent;
    }

    /**
     * Result extra key that holds the game room id, set by finishWithSuccess.
     */
    public static final String RESULT_OK_PARAM_GAME_ROOM_ID = "gameRoomId";

    private static final Logger logger =
        LoggerFactory.getLogger(MatchMakingActivity.class);
    /**
     * Request code that links the player picker started for PICK_PLAYER to its result in
     * onActivityResult.
     */
    private static final int REQUEST_CODE_INVITE_BUDDY = 12;

    private ListView listPlayers;
    private PreferencesArrayAdapter listAdapterPlayers;
    private ProgressBar progressBar;
    private ViewGroup errorLayout;
    private TextView errorText;
    private Button buttonCancel;
    private Button buttonPlay;
    private MenuItem menuItemInviteBuddy;
    /**
     * Index of the status row in the players list. AUTOMATCHING and WAITING_FOR_PLAYERS_READY set
     * it on enter. In the waiting state it moves as user rows are inserted or removed in front of
     * it.
     */
    private int statusItemIdx;
    private int lobbyRoomId;
    private String lobbyRoomPassword;
    private GameSettings gameSettings;
    /**
     * Ids to invite once the lobby exists; cleared after the first LOBBY enter, so entering LOBBY
     * again sends no second invitation.
     */
    private List<Integer> inviteesIds;

    private Smarty smarty;
    private ErrorPrinter errorPrinter;
    private ResourcesProvider resourcesProvider;
    /**
     * The listeners are built once and kept in fields, so the same instances that were added can
     * be passed to the matching remove calls.
     */
    private GameManager.StateListener stateListener;
    private GameRoom.CountdownListener countdownListener;
    private Room.UserListener roomUserListener;

    private SmartyActivityApplicationRestoreHandler smartyActivityApplicationRestoreHandler;

    /**
     * Validates the intent, wires the views, starts the create or join request and then replays
     * the current state as an enter event. The replay is needed because the listener is added only
     * after the request has started, so a state the manager has already entered would never reach
     * this activity.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        smartyActivityApplicationRestoreHandler = new SmartyActivityApplicationRestoreHandler();

        // When the restore handler says not to create, super.onCreate still runs, as Android
        // requires, but with a null bundle so no saved state is restored, and the activity closes
        // at once.
        if (smartyActivityApplicationRestoreHandler.shouldPerformCreate() == false) {
            super.onCreate(null);
            finish();

            return;
        }

        super.onCreate(savedInstanceState);

        final String action = getIntent().getAction();
        // A null action is allowed and is treated like create; any other unknown action closes the
        // activity before any view is set up.
        if (action != null &&
            !action.equals(Intent.ACTION_VIEW) &&
            !action.equals(ACTION_CREATE) &&
            !action.equals(ACTION_JOIN)) {

            logger.error("Unsupported action. action: {}", action);
            finish();

            return;
        }

        setTitle(getString(R.string.smarty__match_making__text_title));
        setContentView(R.layout.smarty_fragment_match_making);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);


        listPlayers = (ListView)findViewById(R.id.smarty__fragment_match_making__list_players);
        listAdapterPlayers = new PreferencesArrayAdapter(
            this,
            new ArrayList<>());
        listPlayers.setAdapter(listAdapterPlayers);
        // Item clicks go to the clicked item's own listener, if it has one. The callback it
        // receives refreshes the adapter, so the item can change its data and then redraw the
        // list.
        listPlayers.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                PreferencesItem item = (PreferencesItem)parent.getItemAtPosition(position);
                if (item.getOnItemClickListener() != null) {
                    item.getOnItemClickListener().onItemClick(parent.getContext(), new PreferencesItem.OnItemClickListener.OnDataSetChangeListener() {
                        @Override
                        public void notifyDataSetChanged() {
                            ((ArrayAdapter)parent.getAdapter()).notifyDataSetChanged();
                        }
                    });
                }
            }
        });
        progressBar = (ProgressBar)findViewById(R.id.smarty__fragment_match_making__progress_bar);
        errorLayout = (ViewGroup)findViewById(R.id.smarty__fragment_match_making__layout_error);
        errorText = (TextView)findViewById(R.id.smarty__fragment_match_making__text_error);
        buttonCancel = (Button)findViewById(R.id.smarty__fragment_match_making__button_cancel);
        buttonPlay = (Button)findViewById(R.id.smarty__fragment_match_making__button_play);

        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel is not handled here but sent as an event, so each state decides what
                // cancel means.
                onStateChange(
                    smarty.getGameManager().getState(), Event.createEvent(EventType.CANCEL, MatchMakingActivity.this, null));
            }
        });
        buttonPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onStateChange(
                    smarty.getGameManager().getState(), Event.createEvent(EventType.PLAY, MatchMakingActivity.this, null));
            }
        });

        // Every view starts hidden; the enter branch of the first state shown makes the right ones
        // visible.
        listPlayers.setVisibility(View.INVISIBLE);
        buttonCancel.setVisibility(View.INVISIBLE);
        buttonPlay.setVisibility(View.INVISIBLE);
        progressBar.setVisibility(View.INVISIBLE);
        errorLayout.setVisibility(View.INVISIBLE);

        smarty = SmartyProvider.getInstance().getSmarty();
        errorPrinter = new ErrorPrinter(this);
        resourcesProvider = new ResourcesProvider(this);
        stateListener = createStateListener();
        countdownListener = createCountdownListener();
        roomUserListener = createRoomUserListener();

        final Intent intent = getIntent();
        // Create, view and null actions need game settings; only the join action reads the room id
        // and password.
        if (action == null ||
            action.equals(Intent.ACTION_VIEW) ||
            action.equals(ACTION_CREATE)) {
            gameSettings = (GameSettings)intent.getSerializableExtra(EXTRA_GAME_SETTINGS);
            if (gameSettings == null) {
                logger.error("Missing {} extra.", EXTRA_GAME_SETTINGS);
                finish();
                return;
            }
            inviteesIds = intent.getIntegerArrayListExtra(EXTRA_INVTEES_IDS);
        }
        else {
            // -1 is the default for a missing extra, so a room id of -1 is also treated as
            // missing.
            lobbyRoomId = intent.getIntExtra(EXTRA_LOBBY_ROOM_ID, -1);
            if (lobbyRoomId == -1) {
                logger.error("Missing {} extra.", EXTRA_LOBBY_ROOM_ID);
                finish();
                return;
            }
            lobbyRoomPassword = intent.getStringExtra(EXTRA_LOBBY_ROOM_PASSWORD);
            if (lobbyRoomPassword == null) {
                logger.error("Missing {} extra.", EXTRA_LOBBY_ROOM_PASSWORD);
                finish();
                return;
            }
        }

        // The shared manager is reset before the new request, so it does not carry over state from
        // an earlier session.
        smarty.getGameManager().reset();
        if (action == null ||
            action.equals(Intent.ACTION_VIEW) ||
            action.equals(ACTION_CREATE)) {
            smarty.getGameManager().createAndJoinLobby(gameSettings);
        }
        else {
            smarty.getGameManager().joinLobby(lobbyRoomId, lobbyRoomPassword);
        }
        smarty.getGameManager().addStateListener(stateListener);

        onStateChange(smarty.getGameManager().getState(), Event.<EventType>enterEvent(null));
    }

    @Override
    protected void onDestroy() {
        // The listener is added only at the end of a full onCreate, so an early finish skips this
        // block. Sending an exit event for the current state first hides its views and unregisters
        // its room listeners before the manager listener is removed.
        if (smartyActivityApplicationRestoreHandler.shouldPerformDestroy()
            && smarty != null && smarty.getGameManager().containsStateListener(stateListener)) {
            onStateChange(smarty.getGameManager().getState(), Event.<EventType>exitEvent());
            smarty.getGameManager().removeStateListener(stateListener);
        }

        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.smarty__match_making__menu, menu);
        menuItemInviteBuddy = menu.findItem(R.id.smarty__match_making_menu__action_invite_buddy);

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Android calls this after onCreateOptionsMenu, so menuItemInviteBuddy is set by then.
     * Short-circuit evaluation means getLobbyRoom is only used in the LOBBY state, and only the
     * lobby host sees the invite item.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        final GameManager gm = smarty.getGameManager();
        final boolean inviteBuddyVisible =
            gm.getState().equals(GameManager.State.LOBBY) &&
            gm.getLobbyRoom().iAmHost();

        menuItemInviteBuddy.setVisible(inviteBuddyVisible);

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;

        int id = item.getItemId();

        // The up button behaves like back, which sends a cancel event.
        if (id == android.R.id.home) {
            onBackPressed();
        }
        else if (id == R.id.smarty__match_making_menu__action_invite_buddy) {
            // The invite menu item sends PICK_PLAYER; only the LOBBY state acts on it, and only
            // for the host.
            onStateChange(smarty.getGameManager().getState(), Event.createEvent(EventType.PICK_PLAYER, MatchMakingActivity.this, null));
        }
        else {
            result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_CODE_INVITE_BUDDY: {
                if (resultCode == RESULT_OK) {
                    // -1 is the default for a missing user id, and then no invitation is sent. A
                    // cancelled picker sends no event either.
                    int userId = data.getIntExtra(PlayersActivity.RESULT_EXTRA_USER_ID, -1);
                    if (userId != -1) {
                        onStateChange(smarty.getGameManager().getState(), Event.createEvent(EventType.INVITE_PLAYER, MatchMakingActivity.this, userId));
                    }
                }
                break;
            }
            default: {
                super.onActivityResult(requestCode, resultCode, data);
                break;
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back is handled as a cancel event rather than closing the activity directly, so states
        // that must first cancel the manager can do so. super.onBackPressed is never called.
        onStateChange(smarty.getGameManager().getState(), Event.createEvent(EventType.CANCEL, MatchMakingActivity.this, null));
    }

    /**
     * Forwards lobby and game room membership changes as events that carry the User, which the
     * LOBBY, AUTOMATCHING and waiting states read back.
     */
    private Room.UserListener createRoomUserListener() {
        return new Room.UserListener() {
            @Override
            public void onUserEnterRoom(Room room, User user) {
                onStateChange(smarty.getGameManager().getState(), Event.createEvent(EventType.USER_ENTER_ROOM, MatchMakingActivity.this, user));
            }

            @Override
            public void onUserExitRoom(Room room, User user) {
                onStateChange(smarty.getGameManager().getState(), Event.createEvent(EventType.USER_EXIT_ROOM, MatchMakingActivity.this, user));
            }
        };
    }

    /**
     * Forwards each countdown tick with the room's current countdown value as the event data.
     */
    private GameRoom.CountdownListener createCountdownListener() {

        return new GameRoom.CountdownListener() {
            @Override
            public void onTick(GameRoom gameRoom) {
                onStateChange(smarty.getGameManager().getState(), Event.createEvent(EventType.COUNTDOWN_TICK, MatchMakingActivity.this, gameRoom.getCountdownValue()));
            }
        };
    }

    /**
     * Turns manager state changes into enter and exit events for the state named in the callback,
     * not the manager's current state.
     */
    private GameManager.StateListener createStateListener() {

        return new GameManager.StateListener() {
            @Override
            public void onStateEnter(GameManager gameManager, GameManager.State state) {
                onStateChange(state, Event.<EventType>enterEvent(null));
            }

            @Override
            public void onStateExit(GameManager gameManager, GameManager.State state) {
                onStateChange(state, Event.<EventType>exitEvent());
            }
        };
    }

    /**
     * The single state machine of this screen. Enter and exit are checked first; any other event
     * is matched by type. An event that the current state has no branch for is ignored. The data
     * carried by an event depends on its type: a User for room enter and exit, an Integer for
     * countdown ticks and for INVITE_PLAYER.
     */
    private void onStateChange(GameManager.State state, Event<EventType> event) {
        switch (state) {
            case NOT_CONNECTED: {
                if (event.isEnter()) {
                    // Not being connected shows a connection error built here, not one taken from
                    // the manager.
                    final Error error = Error.createConnectionError();
                    errorLayout.setVisibility(View.VISIBLE);
                    errorText.setText(errorPrinter.print(error));
                    buttonCancel.setVisibility(View.VISIBLE);
                }
                else if (event.isExit()) {
                    errorLayout.setVisibility(View.INVISIBLE);
                    buttonCancel.setVisibility(View.INVISIBLE);
                }
                else if (event.getType().equals(EventType.CANCEL)) {
                    finishDueToCancel();
                }
                break;
            }
            case NOT_AUTHENTICATED: {
                if (event.isEnter()) {
                    // With no authentication error yet, authentication is taken to be still
                    // running, so a progress bar is shown; otherwise the error text is shown.
                    final Error error = smarty.getAuthenticationError();
                    if (error == null) {
                        progressBar.setVisibility(View.VISIBLE);
                    }
                    else {
                        errorLayout.setVisibility(View.VISIBLE);
                        errorText.setText(errorPrinter.print(error));
                    }
                    buttonCancel.setVisibility(View.VISIBLE);
                }
                else if (event.isExit()) {
                    progressBar.setVisibility(View.INVISIBLE);
                    errorLayout.setVisibility(View.INVISIBLE);
                    buttonCancel.setVisibility(View.INVISIBLE);
                }
                else if (event.getType().equals(EventType.CANCEL)) {
                    finishDueToCancel();
                }
                break;
            }
            case READY: {
                if (event.isEnter()) {
                    listPlayers.setVisibility(View.VISIBLE);
                    buttonCancel.setVisibility(View.VISIBLE);

                    listAdapterPlayers.add(createUserItem(smarty.getMySelf()));
                    finishDueToCancel();
                }
                else if (event.isExit()) {
                    listPlayers.setVisibility(View.INVISIBLE);
                    buttonCancel.setVisibility(View.INVISIBLE);

                    listAdapterPlayers.clear();
                }
                else if (event.getType().equals(EventType.CANCEL)) {
                    finishDueToCancel();
                }
                break;
            }
            case JOINING_LOBBY: {
                if (event.isEnter()) {
                    listPlayers.setVisibility(View.VISIBLE);
                    buttonCancel.setVisibility(View.VISIBLE);

                    // Only the local user is listed while the join is under way; exit clears the
                    // list before the lobby fills it again.
                    listAdapterPlayers.add(createUserItem(smarty.getMySelf()));
                }
                else if (event.isExit()) {
                    listPlayers.setVisibility(View.INVISIBLE);
                    buttonCancel.setVisibility(View.INVISIBLE);

                    listAdapterPlayers.clear();
                }
                else if (event.getType().equals(EventType.CANCEL)) {
                    // Cancel here only asks the manager to cancel; the activity stays open and
                    // waits for the resulting state change.
                    smarty.getGameManager().cancel();
                }
                break;
            }
            case LOBBY: {
                if (event.isEnter()) {
                    // Invitations wait until the lobby exists, because inviteUsers reads the
                    // lobby's id and password from the manager.
                    if (inviteesIds != null) {
                        inviteUsers(inviteesIds);
                        inviteesIds = null;
                    }

                    final LobbyRoom lobbyRoom = smarty.getGameManager().getLobbyRoom();
                    lobbyRoom.addUserListener(roomUserListener);

                    // Rebuilds the options menu, so onPrepareOptionsMenu shows or hides the invite
                    // item for the new state.
                    ActivityCompat.invalidateOptionsMenu(MatchMakingActivity.this);
                    listPlayers.setVisibility(View.VISIBLE);
                    // The host gets the play button and a guest gets the cancel button; the host
                    // can still cancel with back.
                    if (lobbyRoom.iAmHost()) {
                        buttonPlay.setVisibility(View.VISIBLE);
                    }
                    else {
                        buttonCancel.setVisibility(View.VISIBLE);
                    }
                    playersListSetup(listAdapterPlayers, lobbyRoom);

                }
                else if (event.isExit()) {
                    final LobbyRoom lobbyRoom = smarty.getGameManager().getLobbyRoom();
                    // The room may already be gone when this state is left, so the null check
                    // guards the listener removal.
                    if (lobbyRoom != null) {
                        lobbyRoom.removeUserListener(roomUserListener);
                    }

                    ActivityCompat.invalidateOptionsMenu(MatchMakingActivity.this);
                    listPlayers.setVisibility(View.INVISIBLE);
                    buttonPlay.setVisibility(View.INVISIBLE);
                    buttonCancel.setVisibility(View.INVISIBLE);

                    playersListClear(listAdapterPlayers);
                }
                else if (event.getType().equals(EventType.USER_ENTER_ROOM)) {
                    playersListAddUserToEmptySlot(
                        listAdapterPlayers, (User)event.getData());
                }
                else if (event.getType().equals(EventType.USER_EXIT_ROOM)) {
                    playersListRemoveUserFromSlot(
                        listAdapterPlayers, (User)event.getData());
                }
                else if (event.getType().equals(EventType.PLAY)) {
                    smarty.getGameManager().startAutomatching();
                }
                else if (event.getType().equals(EventType.CANCEL)) {
                    // In the lobby, cancel both tells the manager and closes the activity at once,
                    // unlike the joining and matching states.
                    smarty.getGameManager().cancel();
                    finishDueToCancel();
                }
                else if (event.getType().equals(EventType.PICK_PLAYER)) {
                    final LobbyRoom lobbyRoom = smarty.getGameManager().getLobbyRoom();
                    if (lobbyRoom.iAmHost()) {
                        startActivityForResult(
                            PlayersActivity.intentForPickAction(this),
                            REQUEST_CODE_INVITE_BUDDY);
                    }
                }
                else if (event.getType().equals(EventType.INVITE_PLAYER)) {
                    final Integer userId = (Integer)event.getData();
                    inviteUser(userId);
                }
                break;
            }
            case AUTOMATCHING: {
                if (event.isEnter()) {
                    final LobbyRoom lobbyRoom = smarty.getGameManager().getLobbyRoom();
                    lobbyRoom.addUserListener(roomUserListener);

                    listPlayers.setVisibility(View.VISIBLE);
                    buttonCancel.setVisibility(View.VISIBLE);

                    // The list is rebuilt with empty slots up to the room size, and the status row
                    // goes right after them. For example, with four max users the slots use rows 0
                    // to 3 and the status row is at index 4.
                    playersListSetup(listAdapterPlayers, lobbyRoom);
                    statusItemIdx = listAdapterPlayers.getCount();
                    // If the room is already full, the status row says the game is starting (no
                    // countdown) instead of that players are being searched for.
                    final int numOfEmptySlots = lobbyRoom.getMaxUsers() - lobbyRoom.getJoinedUsers().size();
                    if (numOfEmptySlots > 0) {
                        listAdapterPlayers.add(createWaitingForPlayersItem());
                    }
                    else {
                        listAdapterPlayers.add(createGameStartingItem(null));
                    }
                }
                else if (event.isExit()) {
                    final LobbyRoom lobbyRoom = smarty.getGameManager().getLobbyRoom();
                    if (lobbyRoom != null) {
                        lobbyRoom.removeUserListener(roomUserListener);
                    }

                    listPlayers.setVisibility(View.INVISIBLE);
                    buttonCancel.setVisibility(View.INVISIBLE);

                    playersListClear(listAdapterPlayers);
                }
                else if (event.getType().equals(EventType.USER_ENTER_ROOM)) {
                    playersListAddUserToEmptySlot(
                        listAdapterPlayers, (User)event.getData());
                }
                else if (event.getType().equals(EventType.USER_EXIT_ROOM)) {
                    playersListRemoveUserFromSlot(
                        listAdapterPlayers, (User)event.getData());
                }
                else if (event.getType().equals(EventType.CANCEL)) {
                    smarty.getGameManager().cancel();
                }
                break;
            }
            case WAITING_FOR_PLAYERS_READY: {
                if (event.isEnter()) {
                    final GameRoom gameRoom = smarty.getGameManager().getGameRoom();
                    gameRoom.addCountdownListener(countdownListener);
                    gameRoom.addUserListener(roomUserListener);

                    listPlayers.setVisibility(View.VISIBLE);
                    buttonCancel.setVisibility(View.VISIBLE);

                    // This setup adds no empty slots, so the status row sits right after the
                    // joined users and new users are inserted in front of it. For example, two
                    // users give [me, other, status] with statusItemIdx 2.
                    playersListSetup2(listAdapterPlayers, gameRoom);
                    statusItemIdx = listAdapterPlayers.getCount();
                    listAdapterPlayers.add(createGameStartingItem(gameRoom.getCountdownValue()));
                }
                else if (event.isExit()) {
                    final GameRoom gameRoom = smarty.getGameManager().getGameRoom();
                    if (gameRoom != null) {
                        gameRoom.removeCountdownListener(countdownListener);
                        gameRoom.removeUserListener(roomUserListener);
                    }

                    listPlayers.setVisibility(View.INVISIBLE);
                    buttonCancel.setVisibility(View.INVISIBLE);

                    playersListClear(listAdapterPlayers);
                }
                else if (event.getType().equals(EventType.USER_ENTER_ROOM)) {
                    User user = (User)event.getData();
                    playersListAddUser(listAdapterPlayers, user);
                }
                else if (event.getType().equals(EventType.USER_EXIT_ROOM)) {
                    User user = (User)event.getData();
                    playersListRemoveUser(listAdapterPlayers, user);
                }
                else if (event.getType().equals(EventType.CANCEL)) {
                    smarty.getGameManager().cancel();
                }
                else if (event.getType().equals(EventType.COUNTDOWN_TICK)) {
                    final GameRoom gameRoom = smarty.getGameManager().getGameRoom();
                    // The status row's text is fixed at creation, so each tick replaces the row at
                    // statusItemIdx with a new one that holds the new countdown value.
                    listAdapterPlayers.remove(
                        listAdapterPlayers.getItem(statusItemIdx));
                    listAdapterPlayers.insert(
                        createGameStartingItem(gameRoom.getCountdownValue()),
                        statusItemIdx);
                }
                break;
            }
            case PLAYING: {
                if (event.isEnter()) {
                    // Entering play ends the screen with the game room id as its result.
                    finishWithSuccess(smarty.getGameManager().getGameRoom());
                }
                break;
            }
            default: {
                break;
            }
        }
    }

    /**
     * Lists the joined users with the local user moved to row 0, then pads with empty slots up to
     * the room's max users. For example, with users [A, me] and max 4 it gives [me, A, empty,
     * empty]. If the adapter already holds rows, they count toward the padding, so the callers
     * clear it on exit.
     */
    private void playersListSetup(
        PreferencesArrayAdapter listAdapterPlayers, Room room) {

        logger.debug("Players list - setup. users: {}", room.getJoinedUsers());
        for (User user : room.getJoinedUsers()) {
            if (user.isItMe()) {
                listAdapterPlayers.insert(createUserItem(user), 0);
            }
            else {
                listAdapterPlayers.add(createUserItem(user));
            }
        }
        for (int i = listAdapterPlayers.getCount(); i < room.getMaxUsers(); ++i) {
            listAdapterPlayers.add(createEmptyItem());
        }
    }

    /**
     * Same user ordering as playersListSetup but without empty slots, for the game room list where
     * a status row follows the users.
     */
    private void playersListSetup2(
        PreferencesArrayAdapter listAdapterPlayers, Room room) {

        logger.debug("Players list - setup2. users: {}", room.getJoinedUsers());
        for (User user : room.getJoinedUsers()) {
            if (user.isItMe()) {
                listAdapterPlayers.insert(createUserItem(user), 0);
            }
            else {
                listAdapterPlayers.add(createUserItem(user));
            }
        }
    }

    private void playersListClear(
        PreferencesArrayAdapter listAdapterPlayers) {

        logger.debug("Players list - clear.");
        listAdapterPlayers.clear();
    }

    /**
     * Puts the user into the first row whose user data is null, keeping its position so the slot
     * order stays stable. If there is no such row, only an error is logged.
     */
    private void playersListAddUserToEmptySlot(
        PreferencesArrayAdapter listAdapterPlayers, User user) {

        logger.debug("Players list - add user to empty slot. user: {}", user);
        int pos = -1;
        for (int i = 0; i < listAdapterPlayers.getCount(); ++i) {
            PreferencesItem item = listAdapterPlayers.getItem(i);
            if (item.getUserData() == null) {
                pos = i;
                break;
            }
        }

        if (pos != -1) {
            listAdapterPlayers.remove(
                listAdapterPlayers.getItem(pos));
            listAdapterPlayers.insert(createUserItem(user), pos);
        }
        else {
            logger.error("Failed to find empty slot.");
        }
    }

    /**
     * Turns the first row whose user data equals the user back into an empty slot at the same
     * position, so the list keeps one row per room place.
     */
    private void playersListRemoveUserFromSlot(
        PreferencesArrayAdapter listAdapterPlayers, User user) {

        logger.debug("Players list - remove user from slot. user: {}", user);
        int pos = -1;
        for (int i = 0; i < listAdapterPlayers.getCount(); ++i) {
            PreferencesItem item = listAdapterPlayers.getItem(i);
            if (user.equals(item.getUserData())) {
                pos = i;
                break;
            }
        }

        if (pos != -1) {
            listAdapterPlayers.remove(
                listAdapterPlayers.getItem(pos));
            listAdapterPlayers.insert(createEmptyItem(), pos);
        }
        else {
            logger.error("Failed to find user slot. user: {}", user);
        }
    }

    /**
     * Inserts the user directly before the status row and moves the status index one down, so
     * later ticks still replace the right row.
     */
    private void playersListAddUser(
        PreferencesArrayAdapter listAdapterPlayers, User user) {

        logger.debug("Players list - add user. user: {}", user);
        listAdapterPlayers.insert(createUserItem(user), statusItemIdx);
        statusItemIdx++;
    }

    /**
     * Removes the last row whose user data equals the user and moves the status index back by one.
     * This assumes the removed row was in front of the status row, which holds because user rows
     * are only inserted in front of it.
     */
    private void playersListRemoveUser(
        PreferencesArrayAdapter listAdapterPlayers, User user) {

        logger.debug("Players list - remove user. user: {}", user);
        int pos = -1;
        for (int i = 0; i < listAdapterPlayers.getCount(); ++i) {
            PreferencesItem item = listAdapterPlayers.getItem(i);
            if (user.equals(item.getUserData())) {
                pos = i;
            }
        }

        if (pos != -1) {
            listAdapterPlayers.remove(
                listAdapterPlayers.getItem(pos));
            statusItemIdx--;
        }
        else {
            logger.error("Failed to find user that exit game room. user: {}", user);
        }
    }

    /**
     * Builds a row for a user. The name and avatar are looked up each time the row is drawn, and
     * the user is stored as its user data, which the slot methods use to find the row. The row
     * itself does nothing when clicked.
     */
    private PreferencesItem createUserItem(final User user) {

        final PreferencesItem item = new PreferencesItem(
            true,
            new AvatarItemViewProvider(
                new AvatarItemViewProvider.DataProvider() {
                    @Override
                    public String getText() {
                        return user.getProfile().getDisplayName();
                    }

                    @Override
                    public Resource getAvatarResource() {
                        return resourcesProvider.getAvatarResource(
                            user.getProfile(), ResourceSize.NORMAL);
                    }

                    @Override
                    public Drawable getAvatarMaskDrawable() {
                        return resourcesProvider.getAvatarMaskDrawable(
                            ResourceSize.NORMAL);
                    }

                    @Override
                    public void onClick(Context context, Runnable onDataSetChanged) {
                    }
                }),
            null);
        item.setUserData(user);

        return item;
    }

    /**
     * Builds an empty slot row with the random player text and the offline avatar. Clicking it
     * sends PICK_PLAYER, which opens the picker only for the host in the LOBBY state. Its user
     * data is set to null so that playersListAddUserToEmptySlot can find it.
     */
    private PreferencesItem createEmptyItem() {
        final PreferencesItem item = new PreferencesItem(
            true,
            new AvatarItemViewProvider(
                new AvatarItemViewProvider.DataProvider() {
                    @Override
                    public String getText() {
                        return getString(R.string.smarty__match_making__text_random_player);
                    }

                    @Override
                    public Resource getAvatarResource() {
                        return resourcesProvider.getAvatarForOfflineUsageResource(
                            ResourceSize.NORMAL);
                    }

                    @Override
                    public Drawable getAvatarMaskDrawable() {
                        return resourcesProvider.getAvatarMaskDrawable(
                            ResourceSize.NORMAL);
                    }

                    @Override
                    public void onClick(Context context, Runnable onDataSetChanged) {
                    }
                }),
            new PreferencesItem.OnItemClickListener() {
                @Override
                public void onItemClick(
                    Context context,
                    PreferencesItem.OnItemClickListener.OnDataSetChangeListener onDataSetChangeListener) {

                    onStateChange(
                        smarty.getGameManager().getState(), Event.createEvent(EventType.PICK_PLAYER, MatchMakingActivity.this, null));
                }
            });
        item.setUserData(null);

        return item;
    }

    /**
     * Status row with an activity indicator, shown in AUTOMATCHING while the room still has free
     * places.
     */
    private PreferencesItem createWaitingForPlayersItem() {

        final PreferencesItem item = new PreferencesItem(
            true,
            new ActivityIndicatorItemViewProvider(
                new ActivityIndicatorItemViewProvider.DataProvider() {
                    @Override
                    public String getText() {
                        return getString(R.string.smarty__match_making__text_status_searching_players);
                    }
                }),
            null);

        return item;
    }

    /**
     * A null countdown gives the plain game starting text; otherwise the value is formatted into
     * the countdown text. The value is captured when the row is built, so a new row is needed for
     * each tick.
     */
    private PreferencesItem createGameStartingItem(final Integer countdownValue) {

        final PreferencesItem item = new PreferencesItem(
            true,
            new ActivityIndicatorItemViewProvider(
                new ActivityIndicatorItemViewProvider.DataProvider() {
                    @Override
                    public String getText() {
                        return countdownValue == null ?
                            getString(R.string.smarty__match_making__text_status_game_starting) :
                            getString(R.string.smarty__match_making__text_status_game_starting_countdown, countdownValue);
                    }
                }),
            null);

        return item;
    }

    private void inviteUser(final Integer userId) {
        inviteUsers(Collections.singletonList(userId));
    }

    /**
     * Sends one lobby invitation to all the given ids, carrying the invitation type and the
     * lobby's id and password from the manager. It needs a lobby room to exist, so it is only
     * called from the LOBBY state.
     */
    private void inviteUsers(final List<Integer> inviteesIds) {
        final Data params = new Data();
        params.putString("$type", InvitationType.LOBBY.toString());
        params.putInt("lobbyRoomId", smarty.getGameManager().getLobbyRoom().getId());
        params.putString("lobbyRoomPassword", smarty.getGameManager().getLobbyRoomPassword());
        smarty.getInvitationManager().sendInvitation(inviteesIds, 30, params);
    }

    private void finishWithSuccess(final GameRoom gameRoom) {
        Intent intent = new Intent();
        intent.putExtra(RESULT_OK_PARAM_GAME_ROOM_ID, gameRoom.getId());
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Closes with a cancelled result and an empty intent.
     */
    private void finishDueToCancel() {
        Intent intent = new Intent();
        setResult(RESULT_CANCELED, intent);
        finish();
    }

    /**
     * Event types this screen's buttons, menu, picker and room listeners put into the events that
     * onStateChange handles.
     */
    private static enum EventType {
        PLAY,
        CANCEL,
        COUNTDOWN_TICK,
        PICK_PLAYER,
        INVITE_PLAYER,
        USER_ENTER_ROOM,
        USER_EXIT_ROOM,
    }
}
