/*
 * Drives one player from connection and login through a lobby, automatching and a game, as a
 * single state machine whose one event handler decides per state which room calls to make and
 * which state comes next. The package-private request methods and the listeners on Smarty,
 * RoomManager, LobbyRoom and GameRoom turn calls and callbacks into events and feed them to that
 * handler. The lobbyRoom and gameRoom fields hold the rooms the handler has taken on and are set
 * to null whenever NOT_CONNECTED, NOT_AUTHENTICATED or READY is entered. A keep-alive Retryer
 * sends pongs to the game room and is switched on and off by a vote that is recounted on every
 * state enter. Every state enter and exit is also passed on to the registered StateListeners.
 */
package com.brasavo.smarty.sdk;

import com.brasavo.smarty.sdk.internal.sm.Command;
import com.brasavo.smarty.sdk.internal.sm.Event;
import com.brasavo.smarty.sdk.internal.sm.StateMachine;
import com.brasavo.smarty.sdk.internal.utils.EventLoop;
import com.brasavo.smarty.sdk.internal.utils.Listeners;
import com.brasavo.smarty.sdk.internal.utils.Pair;
import com.brasavo.smarty.sdk.internal.utils.RandomString;
import com.brasavo.smarty.sdk.internal.utils.Retryer;
import com.brasavo.smarty.sdk.internal.utils.UnanimousVoting;

import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GameManager {

    private static final Logger logger = LoggerFactory.getLogger(GameManager.class);
    /**
     * Length of the random password generated once in the constructor for lobbies this player
     * creates.
     */
    private static final int LOBBY_ROOM_PASSWORD_LENGTH = 8;
    /**
     * Delay and deviation handed to the keep-alive Retryer; the action it runs sends one pong per
     * run.
     */
    private static final int GAME_KEEP_ALIVE_DELAY_MS = 5000;
    private static final int GAME_KEEP_ALIVE_DELAY_DEVIATION_MS = 0;

    /**
     * Source of the connection, authentication and room events, of the player id and of the
     * RoomManager that performs every room action.
     */
    private Smarty smarty;
    /**
     * Holds the current State and calls the handler from createEventHandler for every event,
     * including enter and exit events.
     */
    private StateMachine<State, EventType> stateMachine;
    /**
     * Receivers of notifyStateEnter and notifyStateExit; these are outside listeners, unlike the
     * two internal listeners that init adds to stateMachine.
     */
    private Listeners<StateListener> stateListeners;
    // Options
    private String lobbyRoomPassword;
    // State
    private LobbyRoom lobbyRoom;
    /**
     * Set only in AUTOMATCHING on ON_GAME_ROOM_JOIN and read by the keep-alive action, so it must
     * be non-null whenever keepAlive is enabled.
     */
    private GameRoom gameRoom;
    /**
     * True once CANCEL arrives during JOINING_LOBBY; it is reset on exit from that state, so a
     * later join starts with it false.
     */
    private boolean cancel;
    /**
     * Enabled and disabled only through the keepAliveVoting listener, never directly by the state
     * handler.
     */
    private Retryer keepAlive;
    /**
     * Recounted on every state enter by the second listener in init; its result is copied into
     * keepAlive.setEnabled.
     */
    private UnanimousVoting keepAliveVoting;
    // Listeners
    private ConnectionListener connectionListener;
    private AuthenticationListener authenticationListener;
    private RoomManager.RoomListener roomListener;
    private LobbyRoom.StateListener lobbyRoomStateListener;
    private GameRoom.StateListener gameRoomStateListener;

    //
    // Public
    //

    GameManager(Smarty smarty, EventLoop.Handler eventLoop) {
        // The state machine is created before the listeners and started only in init, so no event
        // can reach the handler while the constructor is still running.
        this.smarty = smarty;
        stateMachine = new StateMachine<>(this, createEventHandler());
        // One password per GameManager: every lobby created through CREATE_AND_JOIN_LOBBY reuses
        // this value.
        lobbyRoomPassword = new RandomString(LOBBY_ROOM_PASSWORD_LENGTH).nextString();
        keepAlive = new Retryer(
                "GameKeepAlive",
                GAME_KEEP_ALIVE_DELAY_MS,
                GAME_KEEP_ALIVE_DELAY_DEVIATION_MS,
                eventLoop,
                new Retryer.Action() {
                    @Override
                    public void run(Retryer.Action.CompletionHandler completionHandler) {
                        // The action depends on the vote keeping keepAlive off outside the
                        // game-room states; if it still runs with no game room, the message
                        // records the machine, the enabled flag and the vote result.
                        if (gameRoom == null) {
                            throw new NullPointerException("GameRoom is null." +
                                    " stateMachine: " + stateMachine +
                                    " keepAlive: " + keepAlive.isEnabled() +
                                    " keepAliveVotingResult" + keepAliveVoting.getResult());
                        }
                        gameRoom.sendPong();
                        // Reports the run as done so the Retryer can schedule its next run.
                        completionHandler.onFinish();
                    }
                }
        );
        keepAliveVoting = new UnanimousVoting();
        // Votes yes only in the three states in which the handler has joined a game room, so the
        // pong is not sent from the lobby or idle states.
        UnanimousVoting.Voter userIsInGameRoom = new UnanimousVoting.Voter() {
            @Override
            public boolean getVote() {
                State state = getState();
                return state == State.WAITING_FOR_PLAYERS_READY
                        || state == State.PLAYING
                        || state == State.FINISHED;
            }
        };
        keepAliveVoting.addVoter(userIsInGameRoom);
        keepAliveVoting.setListener(new UnanimousVoting.Listener() {
            @Override
            public void onVotingChanged(boolean result) {
                // For example, entering WAITING_FOR_PLAYERS_READY turns the vote true and enables
                // keepAlive; a CANCEL back to READY turns it false and disables it.
                keepAlive.setEnabled(result);
            }
        });

        connectionListener = createConnectionListener();
        authenticationListener = createAuthenticationListener();
        roomListener = createRoomListener();
        lobbyRoomStateListener = createLobbyRoomStateListener();
        gameRoomStateListener = createGameRoomStateListener();
        stateListeners = new Listeners<>(this);
        // Must come last: init registers the listeners created above and starts the machine, and
        // the handler reads fields that are set just before.
        init();
    }

    public String toString() {
        // Locale.US keeps the format independent of the default locale, giving for example
        // "{GameManager smarty: ..., state: LOBBY}".
        return String.format(Locale.US,
                "{%s smarty: %s, state: %s}",
                this.getClass().getSimpleName(),
                getSmarty(),
                getState()
        );
    }

    void createAndJoinLobby(GameSettings gameSettings) {
        // Handled only in READY; the GameSettings travel as the event data and reach
        // createAndJoinLobbyRoom.
        stateMachine.handleEvent(Event.createEvent(EventType.CREATE_AND_JOIN_LOBBY, this, gameSettings));
    }

    void joinLobby(int id, String password) {
        // The id and password are packed into a Pair because an event carries one data object;
        // READY unpacks it as first and second.
        stateMachine.handleEvent(Event.createEvent(EventType.JOIN_LOBBY, this, new Pair<>(id, password)));
    }

    void startAutomatching() {
        // Raised as PLAY, which starts automatching only in LOBBY and only for the lobby host; a
        // guest gets an error log and an unexpected-event command.
        stateMachine.handleEvent(Event.createEvent(EventType.PLAY, this, null));
    }

    public void cancel() {
        // What CANCEL does depends on the state, from only setting the cancel flag in
        // JOINING_LOBBY to leaving the game and lobby rooms.
        stateMachine.handleEvent(Event.createEvent(EventType.CANCEL, this, null));
    }

    /**
     * Sends CANCEL repeatedly until the state is NOT_CONNECTED, NOT_AUTHENTICATED or READY. Each
     * CANCEL moves only one step back. For example, a host in WAITING_FOR_PLAYERS_READY goes to
     * LOBBY on the first pass and to READY on the second. In JOINING_LOBBY the CANCEL is only
     * remembered and the pending join result returns to READY later, so reset stops there.
     */
    void reset() {
        // Keeps cancelling until the manager is back in an idle state.
        while (true) {
            State state = smarty.getGameManager().getState();
            switch (state) {
                case NOT_CONNECTED:
                case NOT_AUTHENTICATED:
                case READY:
                    return;
            }
            // Apart from JOINING_LOBBY, each state that reaches this line has a CANCEL branch that
            // switches to LOBBY or READY, so for example AUTOMATCHING as host ends after two
            // passes.
            smarty.getGameManager().cancel();
            if (smarty.getGameManager().getState() == State.JOINING_LOBBY) {
                return;
            }
        }
    }

    //
    // Internal
    //

    State getState() {
        return stateMachine.getState();
    }

    LobbyRoom getLobbyRoom() {
        return lobbyRoom;
    }
    String getLobbyRoomPassword() {
        return lobbyRoomPassword;
    }

    public GameRoom getGameRoom() {
        return gameRoom;
    }

    Smarty getSmarty() {
        return smarty;
    }

    boolean containsStateListener(StateListener stateListener) {
        return stateListeners.containsListener(stateListener);
    }

    void addStateListener(StateListener stateListener) {
        stateListeners.addListener(stateListener);
    }

    void removeStateListener(StateListener stateListener) {
        stateListeners.removeListener(stateListener);
    }

    UnanimousVoting getKeepAliveVoting() {
        return keepAliveVoting;
    }

    //
    // Private
    //

    private void init() {
        // Forwards the machine's transitions to the outside StateListeners registered through
        // addStateListener.
        stateMachine.addStateListener(new StateMachine.StateListener<State>() {
            @Override
            public void onStateEnter(StateMachine stateMachine, State state) {
                notifyStateEnter(state);
            }

            @Override
            public void onStateExit(StateMachine stateMachine, State state) {
                notifyStateExit(state);
            }
        });
        stateMachine.addStateListener(new StateMachine.StateListener<State>() {
            @Override
            public void onStateEnter(StateMachine stateMachine, State state) {
                // Recounting after the new state is entered lets the voter's getState call see
                // that state rather than the previous one.
                keepAliveVoting.requestVoteCounting();
            }

            @Override
            public void onStateExit(StateMachine stateMachine, State state) {
            }
        });
        // Events from these three sources are the only way connection, login and room results
        // reach the handler.
        smarty.addConnectionListener(connectionListener);
        smarty.addAuthenticationListener(authenticationListener);
        smarty.getRoomManager().addRoomListener(roomListener);
        // Started only after the listeners above are in place, so the enter of NOT_CONNECTED runs
        // its handler branch and can reach both internal listeners.
        stateMachine.start(State.NOT_CONNECTED);
    }

    private StateMachine.EventHandler<State, EventType> createEventHandler() {
        // Each call receives the current state and one event and returns a Command: noop, a switch
        // with optional data for the next enter, or an unexpected-event or unexpected-state
        // command.
        return new StateMachine.EventHandler<State, EventType>() {
            @Override
            public Command<State, EventType> processEvent(State state, Event<EventType> event) {
                // Checked before the switch so a lost connection or a logout applies in every
                // state; the idle state entered then sets both room fields to null.
                if (event.getType() == EventType.CONNECTION_LOST) {
                    return Command.switchState(State.NOT_CONNECTED, null);
                }
                if (event.getType() == EventType.LOGOUT) {
                    return Command.switchState(State.NOT_AUTHENTICATED, null);
                }
                switch (state) {
                    case NOT_CONNECTED: {
                        if (event.isEnter()) {
                            // Each idle state drops both room references on enter, so no earlier
                            // room is kept when a new lobby or game starts.
                            lobbyRoom = null;
                            gameRoom = null;
                            return Command.noop();
                        }
                        if (event.isExit()) {
                            return Command.noop();
                        }
                        // A successful connection leads to NOT_AUTHENTICATED; only LOGIN there
                        // leads on to READY.
                        if (event.getType() == EventType.CONNECTION) {
                            return Command.switchState(State.NOT_AUTHENTICATED, null);
                        }
                        return Command.unexpectedEvent(state, event);
                    }
                    case NOT_AUTHENTICATED: {
                        if (event.isEnter()) {
                            lobbyRoom = null;
                            gameRoom = null;
                            return Command.noop();
                        }
                        if (event.isExit()) {
                            return Command.noop();
                        }
                        if (event.getType() == EventType.LOGIN) {
                            return Command.switchState(State.READY, null);
                        }
                        return Command.unexpectedEvent(state, event);
                    }
                    case READY: {
                        if (event.isEnter()) {
                            lobbyRoom = null;
                            gameRoom = null;
                            return Command.noop();
                        }
                        if (event.isExit()) {
                            return Command.noop();
                        }
                        if (event.getType() == EventType.CREATE_AND_JOIN_LOBBY) {
                            GameSettings gameSettings = (GameSettings) event.getData();
                            // The lobby is named after the player id, so a player with id 42
                            // creates "Lobby#42" guarded by lobbyRoomPassword.
                            String lobbyName = "Lobby#" + smarty.getMySelf().getId();
                            // The request's result comes back through roomListener as
                            // ON_LOBBY_JOIN, or as ON_ROOM_JOIN_ERROR or ON_ROOM_CREATION_ERROR,
                            // all of which JOINING_LOBBY handles.
                            smarty.getRoomManager().createAndJoinLobbyRoom(lobbyName, lobbyRoomPassword, gameSettings);
                            return Command.switchState(State.JOINING_LOBBY, null);
                        }
                        if (event.getType() == EventType.JOIN_LOBBY) {
                            @SuppressWarnings("unchecked")
                            Pair<Integer, String> data = (Pair<Integer, String>) event.getData();
                            Integer lobbyRoomId = data.first;
                            String password = data.second;
                            smarty.getRoomManager().joinLobbyRoom(lobbyRoomId, password);
                            return Command.switchState(State.JOINING_LOBBY, null);
                        }
                        // Leave callbacks can arrive after a CANCEL has already called leaveRoom
                        // and switched to READY, so they are accepted here with no action.
                        if (event.getType() == EventType.ON_GAME_ROOM_LEAVE) {
                            return Command.noop();
                        }
                        if (event.getType() == EventType.ON_LOBBY_LEAVE) {
                            return Command.noop();
                        }
                        return Command.unexpectedEvent(state, event);
                    }
                    case JOINING_LOBBY: {
                        if (event.isEnter()) {
                            return Command.noop();
                        }
                        if (event.isExit()) {
                            // Clearing on exit covers every way out of JOINING_LOBBY: join, error
                            // or join-then-leave.
                            cancel = false;
                            return Command.noop();
                        }
                        if (event.getType() == EventType.ON_LOBBY_JOIN) {
                            LobbyRoom lobbyRoom = (LobbyRoom) event.getData();
                            // The joined room is passed as switch data because the LOBBY enter
                            // branch takes lobbyRoom from the event data; if CANCEL came during
                            // the join, the room is left at once.
                            if (!cancel) {
                                return Command.switchState(State.LOBBY, lobbyRoom);
                            } else {
                                smarty.getRoomManager().leaveRoom(lobbyRoom);
                                return Command.switchState(State.READY, null);
                            }
                        }
                        if (event.getType() == EventType.ON_ROOM_CREATION_ERROR) {
                            // A creation or join error returns to READY, so a new
                            // CREATE_AND_JOIN_LOBBY or JOIN_LOBBY can be made.
                            return Command.switchState(State.READY, null);
                        }
                        if (event.getType() == EventType.ON_ROOM_JOIN_ERROR) {
                            return Command.switchState(State.READY, null);
                        }
                        if (event.getType() == EventType.CANCEL) {
                            cancel = true;
                            return Command.noop();
                        }
                        return Command.unexpectedEvent(state, event);
                    }
                    case LOBBY: {
                        if (event.isEnter()) {
                            // The field is null only when arriving from JOINING_LOBBY with the
                            // room as data; AUTOMATCHING and WAITING_FOR_PLAYERS_READY switch here
                            // with null data and the room already held, so the listener is not
                            // added twice.
                            if (lobbyRoom == null) {
                                lobbyRoom = (LobbyRoom) event.getData();
                                lobbyRoom.addStateListener(lobbyRoomStateListener);
                            }
                            return Command.noop();
                        }
                        if (event.isExit()) {
                            return Command.noop();
                        }
                        if (event.getType() == EventType.PLAY) {
                            // Only the host starts automatching itself; a guest follows when the
                            // lobby reports AUTOMATCHING through ON_LOBBY_STATE_CHANGE.
                            if (lobbyRoom.iAmHost()) {
                                lobbyRoom.play();
                                return Command.switchState(State.AUTOMATCHING, null);
                            }
                            logger.error("Lobby guest can't start automatching.");
                            return Command.unexpectedEvent(state, event);
                        }
                        if (event.getType() == EventType.ON_LOBBY_STATE_CHANGE) {
                            LobbyRoom.State lobbyRoomState = (LobbyRoom.State) event.getData();
                            switch (lobbyRoomState) {
                                case INVITING:
                                    return Command.noop();
                                case AUTOMATCHING:
                                    return Command.switchState(State.AUTOMATCHING, null);
                                case READY:
                                    // Should never happen.
                                    logger.error("Unexpected lobby state change. state: {}, event: {}, lobbyRoomState: {}", state, event, lobbyRoomState);
                                    return Command.noop();
                                default:
                                    logger.error("Unexpected lobby room state. lobbyRoomState: {}", lobbyRoomState);
                                    return Command.unexpectedEvent(state, event);
                            }
                        }
                        if (event.getType() == EventType.ON_LOBBY_LEAVE) {
                            // The room was already left when this callback arrives, so only the
                            // listener and the reference are dropped, unlike CANCEL below, which
                            // leaves the room itself.
                            lobbyRoom.removeStateListener(lobbyRoomStateListener);
                            lobbyRoom = null;
                            return Command.switchState(State.READY, null);
                        }
                        if (event.getType() == EventType.CANCEL) {
                            smarty.getRoomManager().leaveRoom(lobbyRoom);
                            lobbyRoom.removeStateListener(lobbyRoomStateListener);
                            lobbyRoom = null;
                            return Command.switchState(State.READY, null);
                        }
                        return Command.unexpectedEvent(state, event);
                    }
                    case AUTOMATCHING: {
                        if (event.isEnter() || event.isExit()) {
                            return Command.noop();
                        }
                        // Stored before the switch because the WAITING_FOR_PLAYERS_READY enter
                        // branch uses gameRoom at once.
                        if (event.getType() == EventType.ON_GAME_ROOM_JOIN) {
                            gameRoom = (GameRoom) event.getData();
                            return Command.switchState(State.WAITING_FOR_PLAYERS_READY, null);
                        }
                        if (event.getType() == EventType.ON_LOBBY_STATE_CHANGE) {
                            LobbyRoom.State lobbyRoomState = (LobbyRoom.State) event.getData();
                            switch (lobbyRoomState) {
                                // A lobby back in INVITING means automatching was cancelled, so
                                // every member returns to LOBBY.
                                case INVITING:
                                    return Command.switchState(State.LOBBY, null);
                                case AUTOMATCHING:
                                    return Command.noop();
                                case READY:
                                    return Command.noop();
                                default:
                                    logger.error("Unexpected lobby room state. lobbyRoomState: {}", lobbyRoomState);
                                    return Command.unexpectedEvent(state, event);
                            }
                        }
                        if (event.getType() == EventType.CANCEL) {
                            // The host stops automatching for the whole lobby and stays in it; a
                            // guest leaves the lobby and goes idle.
                            if (lobbyRoom.iAmHost()) {
                                lobbyRoom.cancel();
                                return Command.switchState(State.LOBBY, null);
                            } else {
                                lobbyRoom.removeStateListener(lobbyRoomStateListener);
                                smarty.getRoomManager().leaveRoom(lobbyRoom);
                                lobbyRoom = null;
                                return Command.switchState(State.READY, null);
                            }
                        }
                        return Command.unexpectedEvent(state, event);
                    }
                    case WAITING_FOR_PLAYERS_READY: {
                        if (event.isEnter()) {
                            // Registers for game room state changes and reports this player ready
                            // as soon as the game room is joined.
                            gameRoom.addStateListener(gameRoomStateListener);
                            gameRoom.sendReady();
                            return Command.noop();
                        }
                        if (event.isExit()) {
                            return Command.noop();
                        }
                        if (event.getType() == EventType.ON_GAME_ROOM_STATE_CHANGE) {
                            GameRoom.State gameRoomState = (GameRoom.State) event.getData();
                            switch (gameRoomState) {
                                case WAITING_FOR_PLAYERS_READY:
                                    return Command.noop();
                                case PLAYING:
                                    return Command.switchState(State.PLAYING, null);
                                case FINISHED:
                                    logger.error("Unexpected game room state change. state: {}, event: {}, gameRoomState: {}", state, event, gameRoomState);
                                    return Command.noop();
                                default:
                                    logger.error("Unexpected game room state. gameRoomState: {}", gameRoomState);
                                    return Command.unexpectedEvent(state, event);
                            }
                        }
                        if (event.getType() == EventType.ON_LOBBY_STATE_CHANGE) {
                            LobbyRoom.State lobbyRoomState = (LobbyRoom.State) event.getData();
                            switch (lobbyRoomState) {
                                // Once a game room is joined, the lobby going back to INVITING or
                                // AUTOMATCHING is unexpected; only READY is accepted.
                                case INVITING:
                                    return Command.unexpectedEvent(state, event);
                                case AUTOMATCHING:
                                    return Command.unexpectedEvent(state, event);
                                case READY:
                                    return Command.noop();
                                default:
                                    logger.error("Unexpected lobby room state. lobbyRoomState: {}", lobbyRoomState);
                                    return Command.unexpectedEvent(state, event);
                            }
                        }
                        if (event.getType() == EventType.ON_LOBBY_LEAVE) {
                            lobbyRoom.removeStateListener(lobbyRoomStateListener);
                            // The game goes on without the lobby; later leave or CANCEL branches
                            // test lobbyRoom for null and then go to READY.
                            lobbyRoom = null;
                            return Command.noop();
                        }
                        if (event.getType() == EventType.ON_GAME_ROOM_LEAVE) {
                            // The game room has already been left, so only the listener and the
                            // reference are dropped.
                            gameRoom.removeStateListener(gameRoomStateListener);
                            gameRoom = null;
                            // With no lobby left the player goes idle; a host whose lobby is not
                            // yet INVITING restarts it before returning to LOBBY, and a guest
                            // returns to LOBBY without a restart.
                            if (lobbyRoom == null) {
                                return Command.switchState(State.READY, null);
                            }
                            if (lobbyRoom.iAmHost() && !lobbyRoom.getState().equals(LobbyRoom.State.INVITING)) {
                                lobbyRoom.restart();
                                return Command.switchState(State.LOBBY, null);
                            }
                            return Command.switchState(State.LOBBY, null);
                        }
                        // A host keeps the lobby, restarts it and returns to LOBBY. A guest, or a
                        // player whose lobby was already left through ON_LOBBY_LEAVE, leaves the
                        // game room and any lobby and returns to READY.
                        if (event.getType() == EventType.CANCEL) {
                            if (lobbyRoom != null && lobbyRoom.iAmHost()) {
                                lobbyRoom.restart();
                                gameRoom.removeStateListener(gameRoomStateListener);
                                smarty.getRoomManager().leaveRoom(gameRoom);
                                gameRoom = null;
                                return Command.switchState(State.LOBBY, null);
                            } else {
                                gameRoom.removeStateListener(gameRoomStateListener);
                                smarty.getRoomManager().leaveRoom(gameRoom);
                                gameRoom = null;
                                if (lobbyRoom != null) {
                                    lobbyRoom.removeStateListener(lobbyRoomStateListener);
                                    smarty.getRoomManager().leaveRoom(lobbyRoom);
                                    lobbyRoom = null;
                                }
                                return Command.switchState(State.READY, null);
                            }
                        }
                        return Command.unexpectedEvent(state, event);
                    }
                    case PLAYING: {
                        if (event.isEnter()) {
                            // The host leaves the lobby room once the game starts.
                            if (lobbyRoom != null && lobbyRoom.iAmHost()) {
                                smarty.getRoomManager().leaveRoom(lobbyRoom);
                                lobbyRoom.removeStateListener(lobbyRoomStateListener);
                                lobbyRoom = null;
                            }
                            // A guest keeps lobbyRoom here; it is dropped by ON_LOBBY_LEAVE below
                            // or set to null when READY is entered.
                            return Command.noop();
                        }
                        if (event.isExit()) {
                            return Command.noop();
                        }
                        if (event.getType() == EventType.ON_GAME_ROOM_STATE_CHANGE) {
                            GameRoom.State gameRoomState = (GameRoom.State) event.getData();
                            switch (gameRoomState) {
                                case WAITING_FOR_PLAYERS_READY:
                                    return Command.noop();
                                case PLAYING:
                                    return Command.noop();
                                case FINISHED:
                                    // Only the game room reaching FINISHED ends the game;
                                    // WAITING_FOR_PLAYERS_READY and PLAYING reports are ignored
                                    // here.
                                    return Command.switchState(State.FINISHED, null);
                                default:
                                    logger.error("Unexpected game room state. gameRoomState: {}", gameRoomState);
                                    return Command.unexpectedEvent(state, event);
                            }
                        }
                        if (event.getType() == EventType.CANCEL) {
                            // The listener is removed before leaving so no further game state
                            // change is sent to the handler for this room.
                            gameRoom.removeStateListener(gameRoomStateListener);
                            smarty.getRoomManager().leaveRoom(gameRoom);
                            gameRoom = null;
                            return Command.switchState(State.READY, null);
                        }
                        if (event.getType() == EventType.ON_LOBBY_LEAVE) {
                            // Null-checked because a host already dropped its lobby on entering
                            // PLAYING.
                            if (lobbyRoom != null) {
                                lobbyRoom.removeStateListener(lobbyRoomStateListener);
                                lobbyRoom = null;
                            }
                            return Command.noop();
                        }
                        return Command.unexpectedEvent(state, event);
                    }
                    // The game room is still held after the game ends, and the vote still keeps
                    // the pong running, until CANCEL or the room's own leave callback.
                    case FINISHED: {
                        if (event.isEnter()) {
                            return Command.noop();
                        }
                        if (event.isExit()) {
                            return Command.noop();
                        }
                        if (event.getType() == EventType.CANCEL) {
                            gameRoom.removeStateListener(gameRoomStateListener);
                            smarty.getRoomManager().leaveRoom(gameRoom);
                            gameRoom = null;
                            return Command.switchState(State.READY, null);
                        }
                        if (event.getType() == EventType.ON_GAME_ROOM_LEAVE) {
                            gameRoom.removeStateListener(gameRoomStateListener);
                            gameRoom = null;
                            return Command.switchState(State.READY, null);
                        }
                        return Command.unexpectedEvent(state, event);
                    }
                    default:
                        // Reached only for a State constant that none of the cases above handles.
                        return Command.unexpectedState(state);
                }
            }
        };
    }

    private ConnectionListener createConnectionListener() {
        return new ConnectionListener() {
            @Override
            public void onConnection(Smarty smarty) {
                stateMachine.handleEvent(Event.createEvent(EventType.CONNECTION, this, null));
            }

            // A failed attempt sends no event, so the machine stays in NOT_CONNECTED.
            @Override
            public void onConnectionFailed(Smarty smarty) {
            }

            @Override
            public void onConnectionLost(Smarty smarty) {
                stateMachine.handleEvent(Event.createEvent(EventType.CONNECTION_LOST, this, null));
            }
        };
    }

    private AuthenticationListener createAuthenticationListener() {
        return new AuthenticationListener() {
            @Override
            public void onLogin(Smarty smarty) {
                stateMachine.handleEvent(Event.createEvent(EventType.LOGIN, this, null));
            }

            @Override
            public void onLoginError(Smarty smarty, Error error) {
            }

            @Override
            public void onLogout(Smarty smarty) {
                stateMachine.handleEvent(Event.createEvent(EventType.LOGOUT, this, null));
            }
        };
    }

    private RoomManager.RoomListener createRoomListener() {
        return new RoomManager.RoomListener() {
            @Override
            public void onRoomJoin(RoomManager roomManager, Room room) {
                // Rooms are told apart by their class; a room that is neither a LobbyRoom nor a
                // GameRoom sends no event.
                if (room instanceof LobbyRoom) {
                    stateMachine.handleEvent(Event.createEvent(EventType.ON_LOBBY_JOIN, this, room));
                } else if (room instanceof GameRoom) {
                    stateMachine.handleEvent(Event.createEvent(EventType.ON_GAME_ROOM_JOIN, this, room));
                }
            }

            @Override
            public void onRoomJoinError(RoomManager roomManager, Error error) {
                // The Error travels as event data, but JOINING_LOBBY only switches to READY
                // without reading it.
                stateMachine.handleEvent(Event.createEvent(EventType.ON_ROOM_JOIN_ERROR, this, error));
            }

            @Override
            public void onRoomLeave(RoomManager roomManager, Room room) {
                if (room instanceof LobbyRoom) {
                    stateMachine.handleEvent(Event.createEvent(EventType.ON_LOBBY_LEAVE, this, room));
                } else if (room instanceof GameRoom) {
                    stateMachine.handleEvent(Event.createEvent(EventType.ON_GAME_ROOM_LEAVE, this, room));
                }
            }
        };
    }

    private LobbyRoom.StateListener createLobbyRoomStateListener() {
        return new LobbyRoom.StateListener() {
            @Override
            public void onStateChange(LobbyRoom lobbyRoom) {
                // Sends the lobby state read at the moment of the change, which the LOBBY,
                // AUTOMATCHING and WAITING_FOR_PLAYERS_READY branches switch on.
                stateMachine.handleEvent(Event.createEvent(EventType.ON_LOBBY_STATE_CHANGE, this, lobbyRoom.getState()));
            }
        };
    }

    private GameRoom.StateListener createGameRoomStateListener() {
        return new GameRoom.StateListener() {
            @Override
            public void onStateChange(GameRoom gameRoom) {
                // Sends the game room state read at the moment of the change, which
                // WAITING_FOR_PLAYERS_READY and PLAYING switch on.
                stateMachine.handleEvent(Event.createEvent(EventType.ON_GAME_ROOM_STATE_CHANGE, this, gameRoom.getState()));
            }
        };
    }

    private void notifyStateEnter(final State state) {
        logger.debug("Notify state enter. state: {}, gm: {}", state, this);
        // Each listener gets this manager and the state being entered.
        stateListeners.notifyListeners(new Listeners.Notifier<StateListener>() {
            @Override
            public void notify(StateListener listener) {
                listener.onStateEnter(GameManager.this, state);
            }
        });
    }

    private void notifyStateExit(final State state) {
        logger.debug("Notify state exit. state: {}, gm: {}", state, this);
        stateListeners.notifyListeners(new Listeners.Notifier<StateListener>() {
            @Override
            public void notify(StateListener listener) {
                listener.onStateExit(GameManager.this, state);
            }
        });
    }

    //
    // Enums, interfaces...
    //

    enum State {
        /**
         * NOT_CONNECTED, NOT_AUTHENTICATED and READY hold no rooms; JOINING_LOBBY waits for a join
         * result; LOBBY and AUTOMATCHING hold a lobby; the last three hold a game room, and a
         * lobby too while one is still kept.
         */
        NOT_CONNECTED,
        NOT_AUTHENTICATED,
        READY,
        JOINING_LOBBY,
        LOBBY,
        AUTOMATCHING,
        WAITING_FOR_PLAYERS_READY,
        PLAYING,
        FINISHED
    }

    /**
     * Enter and exit events are told apart through Event.isEnter and isExit rather than through a
     * constant here.
     */
    private enum EventType {
        // NOT_CONNECTED[CONNECTION]
        //      -> NOT_AUTHENTICATED
        CONNECTION,
        /**
         * CONNECTION_LOST and LOGOUT are handled the same way in every state, before the per-state
         * switch.
         */
        CONNECTION_LOST,

        LOGIN,
        LOGOUT,

        /**
         * Sent by createAndJoinLobby and joinLobby, carrying GameSettings and a Pair of lobby id
         * and password.
         */
        CREATE_AND_JOIN_LOBBY,
        JOIN_LOBBY,

        ON_LOBBY_CREATE,
        /**
         * These ON_ events are raised by the room, lobby and game listeners created in this class.
         */
        ON_LOBBY_JOIN,
        ON_LOBBY_LEAVE,
        ON_ROOM_CREATION_ERROR,
        ON_ROOM_JOIN_ERROR,
        ON_LOBBY_STATE_CHANGE,

        ON_GAME_ROOM_STATE_CHANGE,
        ON_GAME_ROOM_JOIN,
        ON_GAME_ROOM_LEAVE,

        /**
         * CANCEL comes from cancel and reset, and PLAY from startAutomatching.
         */
        CANCEL,
        PLAY
    }

    /**
     * Implemented by outside code and notified from init's first internal listener on every state
     * enter and exit.
     */
    interface StateListener {
        void onStateEnter(GameManager gm, State state);
        void onStateExit(GameManager gm, State state);
    }
}
