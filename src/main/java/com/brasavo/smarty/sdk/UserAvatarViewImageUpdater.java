/*
 * Keeps an avatar ImageView in step with the SDK's connection, login and own-profile state through
 * a three-state machine. start picks NOT_CONNECTED, NOT_AUTHENTICATED or READY from the SDK flags
 * and starts the machine there. It then registers connection and authentication listeners that
 * turn SDK callbacks into events. The handler loads an offline avatar on entering either offline
 * state, and the profile avatar on entering READY, where it also subscribes to profile updates so
 * that a changed profile reloads the image. stop halts the machine and removes the two SDK
 * listeners.
 */
package com.brasavo.smarty.sdk;

import android.content.Context;
import android.support.annotation.NonNull;
import android.widget.ImageView;

import com.brasavo.smarty.sdk.internal.sm.Command;
import com.brasavo.smarty.sdk.internal.sm.Event;
import com.brasavo.smarty.sdk.internal.sm.StateMachine;
import com.squareup.picasso.Picasso;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Owned by one avatar view. The size is fixed at construction and used for every resource lookup.
 */
class UserAvatarViewImageUpdater {
    /**
     * The SDK logger.
     */
    private static final Logger logger = LoggerFactory.getLogger(UserAvatarViewImageUpdater.class);

    private ImageView imageAvatar;
    private ResourceSize size;

    private Smarty smarty;
    private ResourcesProvider resourcesProvider;
    /**
     * Holds the current State. The handler below decides each transition, and the three listeners
     * feed it events.
     */
    private StateMachine<State, EventType> stateMachine;

    /**
     * Each listener is created once and reused, so the very same instance can be removed again in
     * stop or on leaving READY.
     */
    private ConnectionListener connectionListener;
    private AuthenticationListener authenticationListener;
    private UserProfile.UpdateListener userProfileListener;

    public UserAvatarViewImageUpdater(final ResourceSize size, final Smarty smarty,
                                      final ImageView imageAvatar) {
        this.smarty = smarty;
        this.imageAvatar = imageAvatar;
        this.resourcesProvider = new ResourcesProvider(imageAvatar.getContext());
        this.size = size;
        // The machine is created before the listeners, which call handleEvent on it once they are
        // registered.
        stateMachine = new StateMachine<>(this, createEventHandler());
        connectionListener = createConnectionListener();
        authenticationListener = createAuthenticationListener();
        userProfileListener = createUserProfileListener();
    }

    /**
     * For example, a connected but not logged-in SDK gives NOT_AUTHENTICATED, whose enter branch
     * loads the offline avatar; a later LOGIN event moves it to READY. The machine is started
     * before the listeners are added, so no callback can reach an unstarted machine.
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
     * Only the two SDK listeners are removed here; the profile listener is removed only in the
     * READY exit branch.
     */
    public void stop() {
        stateMachine.stop();
        smarty.removeConnectionListener(connectionListener);
        smarty.removeAuthenticationListener(authenticationListener);
    }

    @NonNull
    private StateMachine.EventHandler<State, UserAvatarViewImageUpdater.EventType> createEventHandler() {
        return new StateMachine.EventHandler<State, EventType>() {
            @Override
            public Command<State, EventType> processEvent(final State state,
                                                          final Event<EventType> event) {
                // Connection loss and logout are tested before the current state, so they switch
                // from any state. For example, a logout while NOT_CONNECTED leads to
                // NOT_AUTHENTICATED, whose enter branch loads the offline avatar again.
                final Command<State, EventType> command;
                // Global events:
                if (event.getType() == EventType.CONNECTION_LOST) {
                    command = Command.switchState(State.NOT_CONNECTED, null);
                } else if (event.getType() == EventType.LOGOUT) {
                    command = Command.switchState(State.NOT_AUTHENTICATED, null);
                } else {
                    switch (state) {
                        // Entering loads the offline avatar. Only CONNECTION advances from here,
                        // and only to NOT_AUTHENTICATED, because a login is still needed; any
                        // other non-global event is reported as unexpected.
                        case NOT_CONNECTED: {
                            if (event.isEnter()) {
                                final Context context = imageAvatar.getContext();
                                final Resource resource =
                                        resourcesProvider.getAvatarForOfflineUsageResource(size);
                                resource.load(context).into(imageAvatar);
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
                        // Shows the same offline avatar as NOT_CONNECTED; only LOGIN leads on, to
                        // READY.
                        case NOT_AUTHENTICATED: {
                            if (event.isEnter()) {
                                final Context context = imageAvatar.getContext();
                                final Resource resource =
                                        resourcesProvider.getAvatarForOfflineUsageResource(size);
                                resource.load(context).into(imageAvatar);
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
                            // Entering loads the avatar from the own profile and subscribes to
                            // that profile's updates, and each later PROFILE_UPDATE loads it
                            // again.
                            if (event.isEnter()) {
                                final Context context = imageAvatar.getContext();
                                final User mySelf = smarty.getMySelf();
                                final Resource resource = resourcesProvider.getAvatarResource(
                                        mySelf.getProfile(), size);
                                resource.load(context).into(imageAvatar);
                                smarty.getMySelf().getProfile().addUpdateListener(
                                        userProfileListener);
                                command = Command.noop();
                            } else if (event.isExit()) {
                                // Leaving cancels any pending Picasso load into this view, so a
                                // profile image still in flight is not shown after the state
                                // changes. It then drops the profile listener added on entry.
                                final Context context = imageAvatar.getContext();
                                Picasso.with(context).cancelRequest(imageAvatar);
                                smarty.getMySelf().getProfile().removeUpdateListener(
                                        userProfileListener);
                                command = Command.noop();
                            } else {
                                if (event.getType() == EventType.PROFILE_UPDATE) {
                                    final Context context = imageAvatar.getContext();
                                    final User mySelf = smarty.getMySelf();
                                    final Resource resource = resourcesProvider.getAvatarResource(
                                            mySelf.getProfile(), size);
                                    resource.load(context).into(imageAvatar);
                                    command = Command.noop();
                                } else {
                                    command = Command.unexpectedEvent(state, event);
                                }
                            }
                            break;
                        }
                        // Reached only for a State value that is not listed above.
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

            // A failed connect posts no event, so the current state and image stay as they are.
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

            // A login error posts no event, so the machine keeps its current state and image.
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

    /**
     * NOT_CONNECTED and NOT_AUTHENTICATED both show the offline avatar; only READY shows the
     * profile image.
     */
    public enum State {
        NOT_CONNECTED,
        NOT_AUTHENTICATED,
        READY
    }

    /**
     * Only the listeners post these events; enter and exit are told apart through isEnter and
     * isExit, not by these values.
     */
    private enum EventType {
        CONNECTION,
        CONNECTION_LOST,
        LOGIN,
        LOGOUT,
        PROFILE_UPDATE
    }
}
