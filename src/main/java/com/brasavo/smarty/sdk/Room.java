package com.brasavo.smarty.sdk;

import com.brasavo.smarty.sdk.internal.utils.ErrorMessage;
import com.brasavo.smarty.sdk.internal.utils.Listeners;
import com.brasavo.smarty.sdk.internal.utils.SparseArray;
import com.smartfoxserver.v2.entities.data.ISFSObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import sfs2x.client.core.BaseEvent;

/**
 * The {@link Room} class represents a generic room in {@link Smarty}. A {@link Room} can contain
 * up to {@link #getMaxUsers()} users.
 */
public class Room {

    static final String ROOM_VARIABLE_CLOSE_WHEN_OWNER_LEAVE = "closeWhenOwnerLeave";

    private static final Logger logger = LoggerFactory.getLogger(Room.class);

    protected Smarty smarty;

    private sfs2x.client.entities.Room sfsRoom;

    private SparseArray<User> usersById;

    private Map<String, User> usersByName;

    private Set<User> pendingUsers;

    protected Listeners<UserListener> userListeners;

    protected UserProfile.UpdateListener userProfileUpdateListener;

    private RoomUserStateMachine roomUserStateMachine;

    /**
     * Creates a new instance of {@link Room} with {@code smarty} and {@code sfsRoom} specified.
     * @param smarty            an instance of {@link Smarty}.
     * @param sfsRoom       an instance of {@link sfs2x.client.entities.Room}.
     */
    Room(Smarty smarty, sfs2x.client.entities.Room sfsRoom) {
        this.smarty = smarty;
        this.sfsRoom = sfsRoom;
        this.usersById = new SparseArray<>();
        this.usersByName = new HashMap<>();
        this.pendingUsers = new HashSet<>();
        this.userListeners = new Listeners<>(this);
        this.userProfileUpdateListener = createUserProfileUpdateListener();
        this.roomUserStateMachine = new RoomUserStateMachine();
        // Users already present when the room is created go straight into the joined maps, without
        // waiting for a profile and without notifying listeners. The local user is matched by id
        // so that the existing instance from smarty is stored, not a copy.
        for (sfs2x.client.entities.User user : sfsRoom.getUserList()) {
            if (smarty.getMySelf().getId() == user.getId()) {
                User u = smarty.getMySelf();
                usersById.put(u.getId(), u);
                usersByName.put(u.getName(), u);
            } else {
                User u = new User(smarty, user, null);
                usersById.put(u.getId(), u);
                usersByName.put(u.getName(), u);
            }
        }
    }

    /**
     * Returns the full string represents the current instance of {@link Room}.
     * @return                  the string.
     */
    @Override
    public String toString() {
        return String.format(Locale.US, "{%s id: %d, name: %s}", this.getClass().getSimpleName(), getId(), getName());
    }

    /**
     * Returns boolean value shows whether the current instance of {@link Room} equals to the other {@link Room} or not.
     * @param o                 an instance of {@link Object}.
     * @return                  {@code true} if current instance equals to other {@link Room}, {@code false} otherwise.
     */
    @Override
    public boolean equals(Object o) {
        boolean result = false;
        if (o instanceof Room) {
            Room room = (Room) o;
            result = getId() == room.getId();
        }
        return result;
    }

    /**
     * Returns integer hash code of the current instance of {@link Room}.
     * @return                  the integer hash code of the current {@link Room}.
     */
    @Override
    public int hashCode() {
        // The hash uses the name while equals uses the id, so the hash contract holds only while
        // rooms with the same id also share a name.
        return getName().hashCode();
    }

    /**
     * Returns an integer value of id which is assigned to the current instance of {@link Room}.
     * @return                  the integer value.
     */
    public int getId() {
        return getSfsRoom().getId();
    }

    /**
     * Returns a string value of name which is assigned to the current instance of {@link Room}.
     * @return                  the string name.
     */
    public String getName() {
        return getSfsRoom().getName();
    }

    /**
     * Returns an instance of {@link sfs2x.client.entities.Room} class which is wrapped by the current {@link Room}.
     * @return                  the wrapped SmartFox room.
     */
    sfs2x.client.entities.Room getSfsRoom() {
        return sfsRoom;
    }

    /**
     * Returns an instance of {@link User} which is assigned for the current {@link Room} with the given unique ID.
     * If there are no users in the room with the given ID, this method will return {@code null}.
     * @param userId            the integer value of user's ID.
     * @return                  the {@link User} instance.
     */
    public User getUserById(int userId) {
        return usersById.get(userId);
    }

    /**
     * Returns the collection of {@link User} instances which have been joined the current {@link Room}.
     * @return                  the collection of {@link User}s.
     */
    public Collection<User> getJoinedUsers() {
        // This is the live values view of the map. Users still waiting for a profile are not
        // included. A null input is not possible here, and an empty room gives an empty
        // collection.
        return usersByName.values();
    }

    /**
     * Returns the integer value of max users number which are allowed to be joined to the current {@link Room}.
     * @return                  the integer value.
     */
    public int getMaxUsers() {
        return getSfsRoom().getMaxUsers();
    }

    /**
     * Returns boolean value shows whether the current {@link Room} contains the specified {@link UserListener} or not.
     * @param listener          an instance of {@link Room.UserListener}.
     * @return                  {@code true} if current {@link Room} already has the specified listener.
     */
    public boolean containsUserListener(UserListener listener) {
        return userListeners.containsListener(listener);
    }

    /**
     * Adds the specified {@link UserListener} to the current {@link Room} to receive room's user messages
     * (such as when a user enters or exits the {@link Room}).
     * @param listener          an instance of {@link Room.UserListener}.
     */
    public void addUserListener(UserListener listener) {
        userListeners.addListener(listener);
    }

    /**
     * Removes the specified {@code UserListener} from the current {@link Room}.
     * @param listener          an instance of {@code Room.UserListener}.
     */
    public void removeUserListener(UserListener listener) {
        userListeners.removeListener(listener);
    }

    private void notifyUserEnter(final User user) {
        logger.debug("Notify user enter room. room: {}, user: {}, smarty: {}", this, user, smarty);
        userListeners.notifyListeners(new Listeners.Notifier<UserListener>() {
            @Override
            public void notify(UserListener listener) {
                listener.onUserEnterRoom(Room.this, user);
            }
        });
    }

    private void notifyUserExit(final User user) {
        logger.debug("Notify user exit room. room: {}, user: {}, smarty: {}", this, user, smarty);
        userListeners.notifyListeners(new Listeners.Notifier<UserListener>() {
            @Override
            public void notify(UserListener listener) {
                listener.onUserExitRoom(Room.this, user);
            }
        });
    }

    /**
     * Converts the specified users collection to the SmartFox users ids collection.
     * @param users                 the {@link User} instances collection.
     * @return                      the collection of {@link sfs2x.client.entities.User} instance IDs.
     */
    protected Collection<Integer> toSFSUsersIds(Collection<User> users) {
        // A null input yields null rather than an empty list. An empty input yields an empty list,
        // and the order follows the input's iteration order.
        Collection<Integer> result = null;
        if (users != null) {
            result = new ArrayList<>();
            for (User u : users) {
                result.add(u.getId());
            }
        }
        return result;
    }

    /**
     * A new User is built for every SmartFox event, so lookups work by id in usersById and by User
     * equality in pendingUsers, never by object identity.
     */
    void onSmartFoxUserEnterRoom(sfs2x.client.entities.User sfsUser) {
        User user = new User(smarty, sfsUser, null);
        roomUserStateMachine.onUserEnterRoom(user);
    }

    void onSmartFoxUserExitRoom(sfs2x.client.entities.User sfsUser) {
        User user = new User(smarty, sfsUser, null);
        roomUserStateMachine.onUserExitRoom(user);
    }

    /**
     * The base room ignores variable updates. Handling, if any, belongs in overrides.
     */
    void onSmartFoxRoomVariablesUpdate(BaseEvent event) {
        // Do nothing
    }

    void onSmartFoxExtensionRequest(String cmd, ISFSObject params) {
        // Do nothing
    }

    /**
     * A listener that is used to receive messages that are related to users of {@link Room}.
     */
    public interface UserListener {

        /**
         * Called when a user enters a {@link Room}.
         * @param room          an instance of entered {@link Room}.
         * @param user          an instance of {@link User} which entered.
         */
        void onUserEnterRoom(Room room, User user);

        /**
         * Called when a user exits a {@link Room}.
         * @param room          an instance of exit {@link Room}.
         * @param user          an instance of exit {@link User}.
         */
        void onUserExitRoom(Room room, User user);

    }

    /**
     * A single listener instance is shared by all pending users, and it finds the user through the
     * profile's owner. roomUserStateMachine is read only when an update fires, so it is not yet
     * assigned when this listener is created in the constructor.
     */
    UserProfile.UpdateListener createUserProfileUpdateListener() {
        return new UserProfile.UpdateListener() {
            @Override
            public void onUpdate(UserProfile profile) {
                User user = profile.getOwner();
                roomUserStateMachine.onUserProfileUpdate(user, profile);
            }
        };
    }

    /**
     * The flow for a user is: not in room, then waiting for a profile on enter, then in room once
     * the profile arrives. An exit from either waiting or in room returns the user to not in room.
     * Any other event is reported to the error handler and leaves the state unchanged.
     */
    class RoomUserStateMachine {

        private RoomUserState userIsNotInRoom = new UserIsNotInRoom();

        private RoomUserState userIsWaitingForProfile = new UserIsWaitingForProfile();

        private RoomUserState userIsInRoom = new UserIsInRoom();

        public void onUserEnterRoom(User user) {
            getRoomUserState(user).onUserEnterRoom(user);
        }

        public void onUserProfileUpdate(User user, UserProfile profile) {
            getRoomUserState(user).onUserProfileUpdate(user, profile);
        }

        public void onUserExitRoom(User user) {
            getRoomUserState(user).onUserExitRoom(user);
        }

        /**
         * State is not stored anywhere; it is derived from which collection holds the user, with
         * usersById taking precedence over pendingUsers. A transition therefore consists only of
         * moving the user between these collections.
         */
        RoomUserState getRoomUserState(User user) {
            return (usersById.get(user.getId()) != null) ? userIsInRoom :
                    (pendingUsers.contains(user)) ? userIsWaitingForProfile :
                            userIsNotInRoom;
        }

        /**
         * The current state must be read before onExit runs, because onExit removes the user from
         * the collection that defines that state. onExit always runs before onEnter, so a user is
         * never in both collections.
         */
        public void switchUserState(User user, RoomUserState newUserState) {
            RoomUserState currentUserState = getRoomUserState(user);
            currentUserState.onExit(user);
            newUserState.onEnter(user);
        }

        class UserIsInRoom implements RoomUserState {

            @Override
            public void onEnter(User user) {
                logger.trace("User enter room. room: {}, user: {}, smarty: {}", Room.this, user, smarty);
                // The maps are filled before listeners are notified, so listeners already see the
                // user in getJoinedUsers.
                usersById.put(user.getId(), user);
                usersByName.put(user.getName(), user);
                notifyUserEnter(user);
            }

            @Override
            public void onExit(User user) {
                logger.trace("User exit room. room: {}, user: {}, smarty: {}", Room.this, user, smarty);
                // The user is removed from the maps before listeners are notified. Removal is by
                // id and by name, so the instance from the exit event is enough to remove the
                // stored one. Listeners receive that exit-event instance.
                usersById.remove(user.getId());
                usersByName.remove(user.getName());
                notifyUserExit(user);
            }

            @Override
            public void onUserEnterRoom(User user) {
                // Repeated events in this state are reported to the error handler instead of being
                // thrown, and the user stays in the room.
                smarty.getErrorHandler().reportError(new RuntimeException(ErrorMessage.withContext("Room: " + Room.this)
                        .withCause("User enters room which he has already entered. user: " + user)
                        .withSolutionReportBug().toString()));
            }

            @Override
            public void onUserProfileUpdate(User user, UserProfile profile) {
                smarty.getErrorHandler().reportError(new RuntimeException(ErrorMessage.withContext("Room: " + Room.this)
                        .withCause("User receives profile data which he has already received. user: " + user)
                        .withSolutionReportBug().toString()));
            }

            @Override
            public void onUserExitRoom(User user) {
                RoomUserStateMachine.this.switchUserState(user, userIsNotInRoom);
            }
        }

        class UserIsWaitingForProfile implements RoomUserState {

            @Override
            public void onEnter(User user) {
                logger.trace("User started waiting for a profile. room: {}, user: {}, smarty: {}", Room.this, user, smarty);
                // Membership in pendingUsers is what marks this state. The lookup relies on User
                // equals and hashCode, because the User from a later event is a different
                // instance.
                pendingUsers.add(user);
                user.getProfile().addUpdateListener(userProfileUpdateListener);
            }

            @Override
            public void onExit(User user) {
                logger.trace("User finished waiting for a profile. room: {}, user: {}, smarty: {}", Room.this, user, smarty);
                // Detaching the shared listener here stops further profile updates from reaching
                // the state machine once this state is left.
                user.getProfile().removeUpdateListener(userProfileUpdateListener);
                pendingUsers.remove(user);
            }

            @Override
            public void onUserEnterRoom(User user) {
                smarty.getErrorHandler().reportError(new RuntimeException(ErrorMessage.withContext("Room: " + Room.this)
                        .withCause("User enters room which he has already entered and started waiting for a profile. user: " + user)
                        .withSolutionReportBug().toString()));
            }

            @Override
            public void onUserProfileUpdate(User user, UserProfile profile) {
                logger.trace("User profile received. room: {}, user: {}, smarty: {}", Room.this, user, smarty);
                switchUserState(user, userIsInRoom);
            }

            @Override
            public void onUserExitRoom(User user) {
                switchUserState(user, userIsNotInRoom);
            }
        }

        class UserIsNotInRoom implements RoomUserState {

            @Override
            public void onEnter(User user) {
                // Do nothing
            }

            @Override
            public void onExit(User user) {
                // Do nothing
            }

            @Override
            public void onUserEnterRoom(User user) {
                // Enter notifications are not sent at this point; they are delayed until the
                // profile update moves the user into the room.
                switchUserState(user, userIsWaitingForProfile);
            }

            @Override
            public void onUserProfileUpdate(User user, UserProfile profile) {
                smarty.getErrorHandler().reportError(new RuntimeException(ErrorMessage.withContext("Room: " + Room.this)
                        .withCause("Received user profile data for a user which is not present in the room. user: " + user)
                        .withSolutionReportBug().toString()));
            }

            @Override
            public void onUserExitRoom(User user) {
                smarty.getErrorHandler().reportError(new RuntimeException(ErrorMessage.withContext("Room: " + Room.this)
                        .withCause("User exits room which he didn't enter. user: " + user)
                        .withSolutionReportBug().toString()));
            }
        }
    }

    interface RoomUserState {

        public void onEnter(User user);

        public void onExit(User user);

        public void onUserEnterRoom(User user);

        public void onUserProfileUpdate(User user, UserProfile profile);

        public void onUserExitRoom(User user);
    }
}
