/*
 * Keeps a matchmaking lobby's state in a state machine that mirrors the room variable "state",
 * which holds the ordinal of a State constant. createRoomSettings prepares new lobby rooms with
 * that variable set to INVITING, plus private variables marking the room as a lobby, recording the
 * creator's user id and asking for closure when the owner leaves. play, cancel and restart each
 * send a SetRoomVariablesRequest and switch the local state at once, without waiting for the
 * server. A room variable update that names "state" re-reads the variable and switches to whatever
 * value it holds, so other users or the server can move the lobby too. Each state entry notifies
 * the registered StateListeners.
 */
package com.brasavo.smarty.sdk;

import com.brasavo.smarty.sdk.internal.sm.Command;
import com.brasavo.smarty.sdk.internal.sm.Event;
import com.brasavo.smarty.sdk.internal.sm.StateMachine;
import com.brasavo.smarty.sdk.internal.utils.Listeners;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import sfs2x.client.core.BaseEvent;
import sfs2x.client.entities.variables.RoomVariable;
import sfs2x.client.entities.variables.SFSRoomVariable;
import sfs2x.client.requests.RoomSettings;
import sfs2x.client.requests.SetRoomVariablesRequest;

/**
 * Lobby room used for matchmaking.
 *
 * When a lobby room is created the state is set to {@link State#INVITING}.
 *
 * From the inviting state {@link #play()} changes the state to {@link State#AUTOMATCHING}.
 *
 * From the automatching state you can go back to the inviting state with {@link #cancel()}.
 *
 * From the ready state you can go back to the inviting state with {@link #restart()}.
 *
 * The state is kept in a room variable, so it may also be changed by the server or by
 * another User. Refer to {@link #addStateListener(StateListener) StateListener}.
 */
class LobbyRoom extends Room {

    private static final Logger logger = LoggerFactory.getLogger(LobbyRoom.class);

    /**
     * Room group and variable names; the int held in ROOM_VARIABLE_STATE is a State ordinal, so
     * reordering the State constants changes what stored values mean.
     */
    static final String GROUP_LOBBIES = "lobbies";
    static final String ROOM_VARIABLE_LOBBY = "lobby";
    static final String ROOM_VARIABLE_OWNER = "owner";
    static final String ROOM_VARIABLE_STATE = "state";

    /**
     * Capacity equals the game's player count. The state starts at INVITING's ordinal, 0. The
     * state variable is the only one not marked private, which fits the class comment's rule that
     * any user or the server may change it.
     */
    static RoomSettings createRoomSettings(String name, String password, GameSettings gameSettings, int userId) {

        RoomSettings roomSettings = new RoomSettings(name);
        roomSettings.setPassword(password);
        roomSettings.setMaxUsers(gameSettings.getNumOfPlayers());
        roomSettings.setGroupId(GROUP_LOBBIES);

        List<RoomVariable> variables = new ArrayList<>();

        // intValue state of this lobbyRoom
        SFSRoomVariable stateVariable = new SFSRoomVariable(ROOM_VARIABLE_STATE, State.INVITING.ordinal());
        variables.add(stateVariable);

        // booleanValue telling that this room is a lobby
        SFSRoomVariable lobby = new SFSRoomVariable(ROOM_VARIABLE_LOBBY, true);
        lobby.setPrivate(true);
        variables.add(lobby);

        // intValue the room variable that tells id of the User who created this lobbyRoom
        SFSRoomVariable owner = new SFSRoomVariable(ROOM_VARIABLE_OWNER, userId);
        owner.setPrivate(true);
        variables.add(owner);

        // booleanValue this room must be closed when owner leaves
        SFSRoomVariable closeWhenOwnerLeave = new SFSRoomVariable(ROOM_VARIABLE_CLOSE_WHEN_OWNER_LEAVE, true);
        closeWhenOwnerLeave.setPrivate(true);
        variables.add(closeWhenOwnerLeave);

        roomSettings.setVariables(variables);

        return roomSettings;
    }


    /**
     * Ordinals are what travels in the room variable: INVITING is 0, AUTOMATCHING is 1 and READY
     * is 2.
     */
    public enum State {

        /** Initial state. Lobby room is inviting Users. */
        INVITING,

        /** Automatching in progress. */
        AUTOMATCHING,

        /** The lobby room is ready. */
        READY,
    }


    /**
     * PLAY, CANCEL and RESTART come from local calls; ROOM_VARIABLE_UPDATE comes from the server
     * and carries the list of changed variable names as its data.
     */
    private enum EventType {
        PLAY, CANCEL, RESTART, ROOM_VARIABLE_UPDATE
    }


    /**
     * Field initialisers run before the constructor body, so the handler exists before any
     * listener is added or start is called.
     */
    private StateMachine<State, EventType> stateMachine = new StateMachine<>(this, createEventHandler());
    private Listeners<StateListener> stateListeners;


    LobbyRoom(Smarty smarty, sfs2x.client.entities.Room sfsRoom) {
        super(smarty, sfsRoom);

        // Only state entries are forwarded to StateListeners; exits are ignored.
        stateMachine.addStateListener(new StateMachine.StateListener<State>() {
            @Override
            public void onStateEnter(StateMachine stateMachine, State state) {
                notifyStateChange(state);
            }

            @Override
            public void onStateExit(StateMachine stateMachine, State state) {}
        });

        // Created before start, so it already exists if starting the machine raises a state-entry
        // notification.
        stateListeners = new Listeners<>(this);

        // The machine starts from the room's current value, not always from INVITING, so a user
        // joining mid-automatching starts in AUTOMATCHING (stored value 1). A value outside 0..2
        // throws ArrayIndexOutOfBoundsException.
        State initialState = State.values()[sfsRoom.getVariable(ROOM_VARIABLE_STATE).getIntValue()];
        stateMachine.start(initialState);
    }


    /** Starts automatching. Handled only in the inviting state. */
    void play() {
        // In AUTOMATCHING a PLAY is logged as an error and ignored; in READY it yields
        // Command.unexpectedEvent.
        stateMachine.handleEvent(Event.createEvent(EventType.PLAY, this, null));
    }


    /** Cancel play. */
    void cancel() {
        stateMachine.handleEvent(Event.createEvent(EventType.CANCEL, this, null));
    }


    /** This is to be called while in ready state. */
    void restart() {
        stateMachine.handleEvent(Event.createEvent(EventType.RESTART, this, null));
    }


    public State getState() {
        return stateMachine.getState();
    }


    /** Whether the current user is the owner of this lobby room. */
    public boolean iAmHost() {
        // Compares the owner id written into the room variables at creation with the current
        // user's id.
        return getOwnerId() == smarty.getMySelf().getId();
    }


    private int getOwnerId() {
        return getSfsRoom().getVariable(ROOM_VARIABLE_OWNER).getIntValue();
    }


    public static interface StateListener {
        /**
         * Invoked when lobbyRoom state in {@link LobbyRoom} was changed.
         *
         * @param lobbyRoom the lobby room whose state changed
         */
        void onStateChange(LobbyRoom lobbyRoom);
    }


    public boolean containsStateListener(StateListener listener) {
        return stateListeners.containsListener(listener);
    }


    public void addStateListener(StateListener listener) {
        stateListeners.addListener(listener);
    }


    public void removeStateListener(StateListener listener) {
        stateListeners.removeListener(listener);
    }


    @Override
    void onSmartFoxRoomVariablesUpdate(BaseEvent event) {
        // Forwards the names of the variables changed in the SmartFox event; the handler switches
        // state only when "state" is among them.
        List<String> changedVars = (List<String>) event.getArguments().get("changedVars");
        stateMachine.handleEvent(Event.createEvent(EventType.ROOM_VARIABLE_UPDATE, this, changedVars));
    }


    private void notifyStateChange(final State state) {
        logger.debug("Notify state change. lobbyRoomName: {}, state: {}", getName(), state);
        stateListeners.notifyListeners(new Listeners.Notifier<StateListener>() {
            @Override
            public void notify(StateListener listener) {
                listener.onStateChange(LobbyRoom.this);
            }
        });
    }


    /**
     * Every state ignores enter and exit events. Its own local event sends the new value and
     * switches immediately, and a variable update naming "state" switches to the stored value.
     * READY can be reached only through such an update, because no local event leads to it.
     */
    private StateMachine.EventHandler<State, EventType> createEventHandler() {

        return new StateMachine.EventHandler<State, EventType>() {
            @Override
            public Command<State, EventType> processEvent(State state, Event<EventType> event) {

                Command<State, EventType> command;


                switch (state) {

                case INVITING:
                    if (event.isEnter() || event.isExit()) {
                        command = Command.noop();
                    } else if (event.getType() == EventType.PLAY) {
                        // The request is sent before the local switch. When the server later
                        // echoes the change, that update is handled in the AUTOMATCHING branch
                        // with the same value.
                        sendSetState(State.AUTOMATCHING);
                        command = Command.switchState(State.AUTOMATCHING, null);
                    } else if (event.getType() == EventType.ROOM_VARIABLE_UPDATE) {
                        List<String> changedVariables = (List<String>) event.getData();
                        if (changedVariables.indexOf(ROOM_VARIABLE_STATE) != -1) {
                            // For example, changedVars ["state"] with a stored 2 switches INVITING
                            // straight to READY.
                            State newState = State.values()[getSfsRoom().getVariable(ROOM_VARIABLE_STATE).getIntValue()];
                            command = Command.switchState(newState, null);
                        } else {
                            command = Command.noop();
                        }
                    } else {
                        logger.error("Unexpected event. state: {}, event: {}", state, event);
                        command = Command.noop();
                    }

                    break;

                case AUTOMATCHING:
                    if (event.isEnter() || event.isExit()) {
                        command = Command.noop();
                    } else if (event.getType() == EventType.CANCEL) {
                        sendSetState(State.INVITING);
                        command = Command.switchState(State.INVITING, null);
                    } else if (event.getType() == EventType.ROOM_VARIABLE_UPDATE) {
                        List<String> changedVariables = (List<String>) event.getData();
                        if (changedVariables.indexOf(ROOM_VARIABLE_STATE) != -1) {
                            State newState = State.values()[getSfsRoom().getVariable(ROOM_VARIABLE_STATE).getIntValue()];
                            command = Command.switchState(newState, null);
                        } else {
                            command = Command.noop();
                        }
                    } else {
                        logger.error("Unexpected event. state: {}, event: {}", state, event);
                        command = Command.noop();
                    }
                    break;

                case READY:
                    if (event.isEnter() || event.isExit()) {
                        command = Command.noop();
                    } else if (event.getType() == EventType.RESTART) {
                        sendSetState(State.INVITING);
                        command = Command.switchState(State.INVITING, null);
                    } else if (event.getType() == EventType.ROOM_VARIABLE_UPDATE) {
                        List<String> changedVariables = (List<String>) event.getData();
                        if (changedVariables.indexOf(ROOM_VARIABLE_STATE) != -1) {
                            State newState = State.values()[getSfsRoom().getVariable(ROOM_VARIABLE_STATE).getIntValue()];
                            command = Command.switchState(newState, null);
                        } else {
                            command = Command.noop();
                        }
                    } else {
                        // Unlike the other two states, which log and return noop, an unknown event
                        // here is turned into Command.unexpectedEvent.
                        command = Command.unexpectedEvent(state, event);
                    }
                    break;
                default:
                    command = Command.unexpectedState(state);
                }

                return command;
            }
        };
    }


    private void sendSetState(State state) {

        // Sends only the state variable, so the lobby, owner and close-when-owner-leaves variables
        // keep their values.
        smarty.getSmartFox().send(new SetRoomVariablesRequest(
                Collections.<RoomVariable>singletonList(new SFSRoomVariable(ROOM_VARIABLE_STATE, state.ordinal())),
                getSfsRoom()
        ));

    }
}
