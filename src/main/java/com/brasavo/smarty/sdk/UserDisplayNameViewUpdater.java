/*
 * Keeps a label showing the own profile's display name in step with connection, login and profile
 * updates through a three-state machine. start chooses the initial state from the SDK's connection
 * and authentication flags, starts the machine, then registers the SDK listeners that post events
 * to it. Entering either offline state empties the label. Entering READY writes the display name
 * and subscribes to profile updates, each of which rewrites it. stop halts the machine and removes
 * the SDK listeners.
 */
package com.brasavo.smarty.sdk;

import android.support.annotation.NonNull;
import android.widget.TextView;

import com.brasavo.smarty.sdk.internal.sm.Command;
import com.brasavo.smarty.sdk.internal.sm.Event;
import com.brasavo.smarty.sdk.internal.sm.StateMachine;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UserDisplayNameViewUpdater {
    /**
     * The SDK logger.
     */
    private static final Logger logger =
            LoggerFactory.getLogger(UserAvatarViewImageUpdater.class);

    private TextView displayNameLabel;

    private Smarty smarty;
    /**
     * Holds the current State; each transition is decided by the handler below.
     */
    private StateMachine<State, EventType> stateMachine;

    /**
     * Kept as fields so the identical listener objects can be removed later.
     */
    private ConnectionListener connectionListener;
    private AuthenticationListener authenticationListener;
    private UserProfile.UpdateListener userProfileListener;

    public UserDisplayNameViewUpdater(final Smarty smarty, final TextView displayNameLabel) {
        this.smarty = smarty;
        this.displayNameLabel = displayNameLabel;
        stateMachine = new StateMachine<>(this, createEventHandler());
        connectionListener = createConnectionListener();
        authenticationListener = createAuthenticationListener();
        userProfileListener = createUserProfileListener();
    }

    /**
     * For example, a disconnected SDK gives NOT_CONNECTED and an empty label; a CONNECTION event
     * then leads to NOT_AUTHENTICATED, and a LOGIN event to READY, where the name appears.
     * Listeners are added only after the machine starts, so no event reaches an unstarted machine.
     */
    public void start() {
        final State initialState;
        if (smarty.isConnected()) {
            if (smarty.isAuthenticated()) {
                initialState = State.READY;
            } else {
                initialState = State.NOT_AUTHENTICATED;
            }
        } else {
            initialState = State.NOT_CONNECTED;
        }
        stateMachine.start(initialState);
        smarty.addConnectionListener(connectionListener);
        smarty.addAuthenticationListener(authenticationListener);
    }

    /**
     * The profile listener is not removed here; that happens only in the READY exit branch.
     */
    public void stop() {
        stateMachine.stop();
        smarty.removeConnectionListener(connectionListener);
        smarty.removeAuthenticationListener(authenticationListener);
    }

    @NonNull
    private StateMachine.EventHandler<State, UserDisplayNameViewUpdater.EventType> createEventHandler() {
        return new StateMachine.EventHandler<State, EventType>() {
            @Override
            public Command<State, EventType> processEvent(final State state,
                                                          final Event<EventType> event) {
                // Connection loss and logout bypass the per-state switch and so apply in every
                // state. For example, losing the connection while READY switches to NOT_CONNECTED,
                // whose enter branch clears the label.
                final Command<State, EventType> command;
                // Global events:
                if (event.getType() == EventType.CONNECTION_LOST) {
                    command = Command.switchState(State.NOT_CONNECTED, null);
                } else if (event.getType() == EventType.LOGOUT) {
                    command = Command.switchState(State.NOT_AUTHENTICATED, null);
                } else {
                    switch (state) {
                        // Only CONNECTION advances from here, and only to NOT_AUTHENTICATED; any
                        // other non-global event is reported as unexpected.
                        case NOT_CONNECTED: {
                            if (event.isEnter()) {
                                displayNameLabel.setText("");
                                command = Command.noop();
                            } else if (event.isExit()) {
                                command = Command.noop();
                            } else {
                                if (event.getType() == EventType.CONNECTION) {
                                    command = Command.switchState(State.NOT_AUTHENTICATED, null);
                                } else {
                                    command = Command.unexpectedEvent(state, event);
                                }
                            }
                            break;
                        }
                        // Only LOGIN leads on, to READY.
                        case NOT_AUTHENTICATED: {
                            if (event.isEnter()) {
                                displayNameLabel.setText("");
                                command = Command.noop();
                            } else if (event.isExit()) {
                                command = Command.noop();
                            } else {
                                if (event.getType() == EventType.LOGIN) {
                                    command = Command.switchState(State.READY, null);
                                } else {
                                    command = Command.unexpectedEvent(state, event);
                                }
                            }
                            break;
                        }
                        case READY: {
                            // The name is read on entry and the profile is subscribed to, so later
                            // changes arrive as PROFILE_UPDATE events.
                            if (event.isEnter()) {
                                final User mySelf = smarty.getMySelf();
                                displayNameLabel.setText(mySelf.getProfile().getDisplayName());
                                smarty.getMySelf().getProfile().addUpdateListener(userProfileListener);
                                command = Command.noop();
                            } else if (event.isExit()) {
                                // Leaving READY unsubscribes, so profile updates after a logout or
                                // connection loss no longer reach the machine.
                                smarty.getMySelf().getProfile().removeUpdateListener(userProfileListener);
                                command = Command.noop();
                            } else {
                                // Each update rewrites the name from the profile itself, not from
                                // the event.
                                if (event.getType() == EventType.PROFILE_UPDATE) {
                                    final User mySelf = smarty.getMySelf();
                                    displayNameLabel.setText(mySelf.getProfile().getDisplayName());
                                    command = Command.noop();
                                } else {
                                    command = Command.unexpectedEvent(state, event);
                                }
                            }
                            break;
                        }
                        // Reached only for a State value that is not named above.
                        default: {
                            command = Command.unexpectedState(state);
                            break;
                        }
                    }
                }
                return command;
            }
        };
    }

    private ConnectionListener createConnectionListener() {
        return new ConnectionListener() {
            @Override
            public void onConnection(final Smarty smarty) {
                stateMachine.handleEvent(Event.createEvent(EventType.CONNECTION, this, null));
            }

            // A failed connect posts nothing, so the state and label stay as they were.
            @Override
            public void onConnectionFailed(final Smarty smarty) {
                // do nothing
            }

            @Override
            public void onConnectionLost(final Smarty smarty) {
                stateMachine.handleEvent(Event.createEvent(EventType.CONNECTION_LOST, this, null));
            }
        };
    }

    private AuthenticationListener createAuthenticationListener() {
        return new AuthenticationListener() {
            @Override
            public void onLogin(final Smarty smarty) {
                stateMachine.handleEvent(Event.createEvent(EventType.LOGIN, this, null));
            }

            // A login error posts nothing, so the label keeps its current text.
            @Override
            public void onLoginError(final Smarty smarty, final Error error) {
                // do nothing
            }

            @Override
            public void onLogout(final Smarty smarty) {
                stateMachine.handleEvent(Event.createEvent(EventType.LOGOUT, this, null));
            }
        };
    }

    /**
     * Registered only while READY, by the enter and exit branches of the handler.
     */
    private UserProfile.UpdateListener createUserProfileListener() {
        return new UserProfile.UpdateListener() {
            @Override
            public void onUpdate(final UserProfile userProfile) {
                stateMachine.handleEvent(Event.createEvent(EventType.PROFILE_UPDATE, this, null));
            }
        };
    }

    public enum State {
        NOT_CONNECTED,
        NOT_AUTHENTICATED,
        READY
    }

    private enum EventType {
        CONNECTION,
        CONNECTION_LOST,
        LOGIN,
        LOGOUT,
        PROFILE_UPDATE
    }
}
