/*
 * Exposes each GameRoom operation as a static method that takes the room as its first argument and
 * runs the real call inside Sync.runOnUIThread. Every method follows the same three steps. First
 * it builds a Profiler named "GameRoom.<method>" with the current trace flag. Then it runs an
 * anonymous Sync.Func that calls the room and returns its value, or null for void calls. Finally
 * it logs the profiler with the call's arguments. Results come back through the Func's boxed
 * return type and are unboxed wherever the wrapper returns a primitive. The only state shared by
 * the methods is the static logger.
 */
package com.brasavo.smarty.sdk;

import com.brasavo.smarty.sdk.internal.utils.Profiler;
import com.smartfoxserver.v2.entities.data.ISFSObject;

import java.util.Collection;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import sfs2x.client.core.BaseEvent;

public class GameRoomSync {
    /**
     * The logger is looked up by GameRoom.class, not by this class, so these trace lines appear
     * under the GameRoom category. Its isTraceEnabled() value is read afresh in every wrapper and
     * handed to that call's Profiler.
     */
    public static final Logger logger = LoggerFactory.getLogger(GameRoom.class);
    
    /**
     * Adds a countdown listener to the room. The parameters are final because the anonymous Func
     * captures them, and the Func returns null only to fill its Void type. The profiler is logged
     * after runOnUIThread returns, so if that call throws, the log line is never reached and the
     * exception goes to the caller.
     */
    public static void addCountdownListener(final GameRoom room, final com.brasavo.smarty.sdk.GameRoom.CountdownListener listener) {
        // The profiler name carries the GameRoom prefix rather than this class's name, so its log
        // lines read as calls on the room itself.
        Profiler profiler = new Profiler("GameRoom.addCountdownListener", logger.isTraceEnabled());
        com.brasavo.smarty.sdk.internal.utils.Sync.runOnUIThread(new com.brasavo.smarty.sdk.internal.utils.Sync.Func<Void ,RuntimeException>() {
            public Void apply() {
                room.addCountdownListener(listener);
                return null;
            }
        }, RuntimeException.class, profiler);
        profiler.log(logger, "arg0: {}", listener);
    }
    
    /**
     * Same pattern for message listeners. In the log, "arg0" is the listener, because the
     * numbering counts only the parameters after the room.
     */
    public static void addMessageListener(final GameRoom room, final com.brasavo.smarty.sdk.GameRoom.MessageListener listener) {
        Profiler profiler = new Profiler("GameRoom.addMessageListener", logger.isTraceEnabled());
        com.brasavo.smarty.sdk.internal.utils.Sync.runOnUIThread(new com.brasavo.smarty.sdk.internal.utils.Sync.Func<Void ,RuntimeException>() {
            public Void apply() {
                room.addMessageListener(listener);
                return null;
            }
        }, RuntimeException.class, profiler);
        profiler.log(logger, "arg0: {}", listener);
    }
    
    /**
     * Adds a state listener using the same Func-and-profiler steps. Only the listener is logged.
     */
    public static void addStateListener(final GameRoom room, final com.brasavo.smarty.sdk.GameRoom.StateListener listener) {
        Profiler profiler = new Profiler("GameRoom.addStateListener", logger.isTraceEnabled());
        com.brasavo.smarty.sdk.internal.utils.Sync.runOnUIThread(new com.brasavo.smarty.sdk.internal.utils.Sync.Func<Void ,RuntimeException>() {
            public Void apply() {
                room.addStateListener(listener);
                return null;
            }
        }, RuntimeException.class, profiler);
        profiler.log(logger, "arg0: {}", listener);
    }
    
    /**
     * User listeners are typed as Room.UserListener rather than a type nested in GameRoom, but
     * they are still added through the GameRoom instance.
     */
    public static void addUserListener(final GameRoom room, final Room.UserListener listener) {
        Profiler profiler = new Profiler("GameRoom.addUserListener", logger.isTraceEnabled());
        com.brasavo.smarty.sdk.internal.utils.Sync.runOnUIThread(new com.brasavo.smarty.sdk.internal.utils.Sync.Func<Void ,RuntimeException>() {
            public Void apply() {
                room.addUserListener(listener);
                return null;
            }
        }, RuntimeException.class, profiler);
        profiler.log(logger, "arg0: {}", listener);
    }
    
    /**
     * Adds a listener for other users' loaded resources.
     * GameRoomUserResourcesLoadedListenerOnUserResourcesLoadedUnity is one such listener; it
     * compares equal by the integer it was built with, not by its delegate.
     */
    public static void addUserResourcesLoadedListener(final GameRoom room, final com.brasavo.smarty.sdk.GameRoom.UserResourcesLoadedListener listener) {
        Profiler profiler = new Profiler("GameRoom.addUserResourcesLoadedListener", logger.isTraceEnabled());
        com.brasavo.smarty.sdk.internal.utils.Sync.runOnUIThread(new com.brasavo.smarty.sdk.internal.utils.Sync.Func<Void ,RuntimeException>() {
            public Void apply() {
                room.addUserResourcesLoadedListener(listener);
                return null;
            }
        }, RuntimeException.class, profiler);
        profiler.log(logger, "arg0: {}", listener);
    }
    
    /**
     * Returns the room's answer as a Boolean produced by the Func, unboxed to boolean on return.
     * The listener is logged as arg0 after the check.
     */
    public static boolean containsCountdownListener(final GameRoom room, final com.brasavo.smarty.sdk.GameRoom.CountdownListener listener) {
        Profiler profiler = new Profiler("GameRoom.containsCountdownListener", logger.isTraceEnabled());
        final Boolean result = com.brasavo.smarty.sdk.internal.utils.Sync.runOnUIThread(new com.brasavo.smarty.sdk.internal.utils.Sync.Func<Boolean ,RuntimeException>() {
            public Boolean apply() {
                return room.containsCountdownListener(listener);
            }
        }, RuntimeException.class, profiler);
        profiler.log(logger, "arg0: {}", listener);
        return result;
    }
    
    /**
     * Checks for a message listener, with the same boxing and logging as
     * containsCountdownListener.
     */
    public static boolean containsMessageListener(final GameRoom room, final com.brasavo.smarty.sdk.GameRoom.MessageListener listener) {
        Profiler profiler = new Profiler("GameRoom.containsMessageListener", logger.isTraceEnabled());
        final Boolean result = com.brasavo.smarty.sdk.internal.utils.Sync.runOnUIThread(new com.brasavo.smarty.sdk.internal.utils.Sync.Func<Boolean ,RuntimeException>() {
            public Boolean apply() {
                return room.containsMessageListener(listener);
            }
        }, RuntimeException.class, profiler);
        profiler.log(logger, "arg0: {}", listener);
        return result;
    }
    
    /**
     * Checks for a state listener. The Boolean from the Func is unboxed on return.
     */
    public static boolean containsStateListener(final GameRoom room, final com.brasavo.smarty.sdk.GameRoom.StateListener listener) {
        Profiler profiler = new Profiler("GameRoom.containsStateListener", logger.isTraceEnabled());
        final Boolean result = com.brasavo.smarty.sdk.internal.utils.Sync.runOnUIThread(new com.brasavo.smarty.sdk.internal.utils.Sync.Func<Boolean ,RuntimeException>() {
            public Boolean apply() {
                return room.containsStateListener(listener);
            }
        }, RuntimeException.class, profiler);
        profiler.log(logger, "arg0: {}", listener);
        return result;
    }
    
    /**
     * Takes a Room.UserListener, matching the type that addUserListener and removeUserListener
     * accept.
     */
    public static boolean containsUserListener(final GameRoom room, final Room.UserListener listener) {
        Profiler profiler = new Profiler("GameRoom.containsUserListener", logger.isTraceEnabled());
        final Boolean result = com.brasavo.smarty.sdk.internal.utils.Sync.runOnUIThread(new com.brasavo.smarty.sdk.internal.utils.Sync.Func<Boolean ,RuntimeException>() {
            public Boolean apply() {
                return room.containsUserListener(listener);
            }
        }, RuntimeException.class, profiler);
        profiler.log(logger, "arg0: {}", listener);
        return result;
    }
    
    /**
     * Checks for a resources-loaded listener, with the same boxing and logging as the other
     * contains methods.
     */
    public static boolean containsUserResourcesLoadedListener(final GameRoom room, final com.brasavo.smarty.sdk.GameRoom.UserResourcesLoadedListener listener) {
        Profiler profiler = new Profiler("GameRoom.containsUserResourcesLoadedListener", logger.isTraceEnabled());
        final Boolean result = com.brasavo.smarty.sdk.internal.utils.Sync.runOnUIThread(new com.brasavo.smarty.sdk.internal.utils.Sync.Func<Boolean ,RuntimeException>() {
            public Boolean apply() {
                return room.containsUserResourcesLoadedListener(listener);
            }
        }, RuntimeException.class, profiler);
        profiler.log(logger, "arg0: {}", listener);
        return result;
    }
    
    /**
     * A static form of Object.equals that takes the room explicitly, so it overrides nothing on
     * this class. The comparison still runs through runOnUIThread, and only the other object is
     * logged.
     */
    public static boolean equals(final GameRoom room, final Object object) {
        Profiler profiler = new Profiler("GameRoom.equals", logger.isTraceEnabled());
        final Boolean result = com.brasavo.smarty.sdk.internal.utils.Sync.runOnUIThread(new com.brasavo.smarty.sdk.internal.utils.Sync.Func<Boolean ,RuntimeException>() {
            public Boolean apply() {
                return room.equals(object);
            }
        }, RuntimeException.class, profiler);
        profiler.log(logger, "arg0: {}", object);
        return result;
    }
    
    /**
     * Unlike getId and getMaxUsers, this keeps the boxed Integer as its return type, so whatever
     * the Func yields, null included, is returned without unboxing.
     */
    public static Integer getCountdownValue(final GameRoom room) {
        Profiler profiler = new Profiler("GameRoom.getCountdownValue", logger.isTraceEnabled());
        final Integer result = com.brasavo.smarty.sdk.internal.utils.Sync.runOnUIThread(new com.brasavo.smarty.sdk.internal.utils.Sync.Func<Integer ,RuntimeException>() {
            public Integer apply() {
                return room.getCountdownValue();
            }
        }, RuntimeException.class, profiler);
        profiler.log(logger);
        return result;
    }
    
    /**
     * The Integer from the Func is unboxed to int on return. With only the room as a parameter,
     * the profiler is logged with no arguments.
     */
    public static int getId(final GameRoom room) {
        Profiler profiler = new Profiler("GameRoom.getId", logger.isTraceEnabled());
        final Integer result = com.brasavo.smarty.sdk.internal.utils.Sync.runOnUIThread(new com.brasavo.smarty.sdk.internal.utils.Sync.Func<Integer ,RuntimeException>() {
            public Integer apply() {
                return room.getId();
            }
        }, RuntimeException.class, profiler);
        profiler.log(logger);
        return result;
    }
    
    /**
     * Returns the collection that the room hands back, with no copy made in this method.
     */
    public static Collection<User> getJoinedUsers(final GameRoom room) {
        Profiler profiler = new Profiler("GameRoom.getJoinedUsers", logger.isTraceEnabled());
        final Collection<User> result = com.brasavo.smarty.sdk.internal.utils.Sync.runOnUIThread(new com.brasavo.smarty.sdk.internal.utils.Sync.Func<Collection<User> ,RuntimeException>() {
            public Collection<User> apply() {
                return room.getJoinedUsers();
            }
        }, RuntimeException.class, profiler);
        profiler.log(logger);
        return result;
    }
    
    /**
     * The maximum user count comes back as an Integer from the Func and is unboxed to int.
     */
    public static int getMaxUsers(final GameRoom room) {
        Profiler profiler = new Profiler("GameRoom.getMaxUsers", logger.isTraceEnabled());
        final Integer result = com.brasavo.smarty.sdk.internal.utils.Sync.runOnUIThread(new com.brasavo.smarty.sdk.internal.utils.Sync.Func<Integer ,RuntimeException>() {
            public Integer apply() {
                return room.getMaxUsers();
            }
        }, RuntimeException.class, profiler);
        profiler.log(logger);
        return result;
    }
    
    /**
     * Returns the room's name string exactly as the room returns it.
     */
    public static String getName(final GameRoom room) {
        Profiler profiler = new Profiler("GameRoom.getName", logger.isTraceEnabled());
        final String result = com.brasavo.smarty.sdk.internal.utils.Sync.runOnUIThread(new com.brasavo.smarty.sdk.internal.utils.Sync.Func<String ,RuntimeException>() {
            public String apply() {
                return room.getName();
            }
        }, RuntimeException.class, profiler);
        profiler.log(logger);
        return result;
    }
    
    /**
     * Returns the User that the room reports as starting the game, unchanged.
     */
    public static User getStartingPlayer(final GameRoom room) {
        Profiler profiler = new Profiler("GameRoom.getStartingPlayer", logger.isTraceEnabled());
        final User result = com.brasavo.smarty.sdk.internal.utils.Sync.runOnUIThread(new com.brasavo.smarty.sdk.internal.utils.Sync.Func<User ,RuntimeException>() {
            public User apply() {
                return room.getStartingPlayer();
            }
        }, RuntimeException.class, profiler);
        profiler.log(logger);
        return result;
    }
    
    /**
     * Uses the fully qualified GameRoom.State type for both the Func's type parameter and the
     * return value.
     */
    public static com.brasavo.smarty.sdk.GameRoom.State getState(final GameRoom room) {
        Profiler profiler = new Profiler("GameRoom.getState", logger.isTraceEnabled());
        final com.brasavo.smarty.sdk.GameRoom.State result = com.brasavo.smarty.sdk.internal.utils.Sync.runOnUIThread(new com.brasavo.smarty.sdk.internal.utils.Sync.Func<com.brasavo.smarty.sdk.GameRoom.State ,RuntimeException>() {
            public com.brasavo.smarty.sdk.GameRoom.State apply() {
                return room.getState();
            }
        }, RuntimeException.class, profiler);
        profiler.log(logger);
        return result;
    }
    
    /**
     * The primitive id is captured by the Func and logged as arg0 once the lookup is done. The
     * User found is returned as is.
     */
    public static User getUserById(final GameRoom room, final int id) {
        Profiler profiler = new Profiler("GameRoom.getUserById", logger.isTraceEnabled());
        final User result = com.brasavo.smarty.sdk.internal.utils.Sync.runOnUIThread(new com.brasavo.smarty.sdk.internal.utils.Sync.Func<User ,RuntimeException>() {
            public User apply() {
                return room.getUserById(id);
            }
        }, RuntimeException.class, profiler);
        profiler.log(logger, "arg0: {}", id);
        return result;
    }
    
    /**
     * A static wrapper for the room's own hashCode, unboxed to int on return.
     */
    public static int hashCode(final GameRoom room) {
        Profiler profiler = new Profiler("GameRoom.hashCode", logger.isTraceEnabled());
        final Integer result = com.brasavo.smarty.sdk.internal.utils.Sync.runOnUIThread(new com.brasavo.smarty.sdk.internal.utils.Sync.Func<Integer ,RuntimeException>() {
            public Integer apply() {
                return room.hashCode();
            }
        }, RuntimeException.class, profiler);
        profiler.log(logger);
        return result;
    }
    
    /**
     * Returns the room's flag for whether the local player starts, unboxed from the Func's
     * Boolean.
     */
    public static boolean isMeStarts(final GameRoom room) {
        Profiler profiler = new Profiler("GameRoom.isMeStarts", logger.isTraceEnabled());
        final Boolean result = com.brasavo.smarty.sdk.internal.utils.Sync.runOnUIThread(new com.brasavo.smarty.sdk.internal.utils.Sync.Func<Boolean ,RuntimeException>() {
            public Boolean apply() {
                return room.isMeStarts();
            }
        }, RuntimeException.class, profiler);
        profiler.log(logger);
        return result;
    }
    
    /**
     * Asks the room about one user's loaded state. The user is logged as arg0.
     */
    public static boolean isUserResourcesLoaded(final GameRoom room, final User user) {
        Profiler profiler = new Profiler("GameRoom.isUserResourcesLoaded", logger.isTraceEnabled());
        final Boolean result = com.brasavo.smarty.sdk.internal.utils.Sync.runOnUIThread(new com.brasavo.smarty.sdk.internal.utils.Sync.Func<Boolean ,RuntimeException>() {
            public Boolean apply() {
                return room.isUserResourcesLoaded(user);
            }
        }, RuntimeException.class, profiler);
        profiler.log(logger, "arg0: {}", user);
        return result;
    }
    
    /**
     * Object.notify throws IllegalMonitorStateException unless the caller holds the object's
     * monitor, so the Func locks the room before calling it. The lock is taken on whichever thread
     * runOnUIThread uses to run the Func.
     */
    public static void notify(final GameRoom room) {
        Profiler profiler = new Profiler("GameRoom.notify", logger.isTraceEnabled());
        com.brasavo.smarty.sdk.internal.utils.Sync.runOnUIThread(new com.brasavo.smarty.sdk.internal.utils.Sync.Func<Void ,RuntimeException>() {
            public Void apply() {
                synchronized (room) {
                    room.notify();
                }
                return null;
            }
        }, RuntimeException.class, profiler);
        profiler.log(logger);
    }
    
    /**
     * Uses the same monitor rule as notify, but wakes every thread waiting on the room's monitor
     * instead of just one.
     */
    public static void notifyAll(final GameRoom room) {
        Profiler profiler = new Profiler("GameRoom.notifyAll", logger.isTraceEnabled());
        com.brasavo.smarty.sdk.internal.utils.Sync.runOnUIThread(new com.brasavo.smarty.sdk.internal.utils.Sync.Func<Void ,RuntimeException>() {
            public Void apply() {
                synchronized (room) {
                    room.notifyAll();
                }
                return null;
            }
        }, RuntimeException.class, profiler);
        profiler.log(logger);
    }
    
    /**
     * Passes a SmartFox extension command and its ISFSObject parameters to the room. Both are
     * logged, as arg0 and arg1, only after the room has handled them.
     */
    public static void onSmartFoxExtensionRequest(final GameRoom room, final String cmd, final ISFSObject params) {
        Profiler profiler = new Profiler("GameRoom.onSmartFoxExtensionRequest", logger.isTraceEnabled());
        com.brasavo.smarty.sdk.internal.utils.Sync.runOnUIThread(new com.brasavo.smarty.sdk.internal.utils.Sync.Func<Void ,RuntimeException>() {
            public Void apply() {
                room.onSmartFoxExtensionRequest(cmd, params);
                return null;
            }
        }, RuntimeException.class, profiler);
        profiler.log(logger, "arg0: {}, arg1: {}", cmd, params);
    }
    
    /**
     * Hands a SmartFox room-variables event to the room inside runOnUIThread. The event is logged
     * as arg0.
     */
    public static void onSmartFoxRoomVariablesUpdate(final GameRoom room, final BaseEvent event) {
        Profiler profiler = new Profiler("GameRoom.onSmartFoxRoomVariablesUpdate", logger.isTraceEnabled());
        com.brasavo.smarty.sdk.internal.utils.Sync.runOnUIThread(new com.brasavo.smarty.sdk.internal.utils.Sync.Func<Void ,RuntimeException>() {
            public Void apply() {
                room.onSmartFoxRoomVariablesUpdate(event);
                return null;
            }
        }, RuntimeException.class, profiler);
        profiler.log(logger, "arg0: {}", event);
    }
    
    /**
     * Removes a countdown listener. It is the counterpart of addCountdownListener and takes the
     * same argument type.
     */
    public static void removeCountdownListener(final GameRoom room, final com.brasavo.smarty.sdk.GameRoom.CountdownListener listener) {
        Profiler profiler = new Profiler("GameRoom.removeCountdownListener", logger.isTraceEnabled());
        com.brasavo.smarty.sdk.internal.utils.Sync.runOnUIThread(new com.brasavo.smarty.sdk.internal.utils.Sync.Func<Void ,RuntimeException>() {
            public Void apply() {
                room.removeCountdownListener(listener);
                return null;
            }
        }, RuntimeException.class, profiler);
        profiler.log(logger, "arg0: {}", listener);
    }
    
    /**
     * Removes a message listener, with the same Func-and-profiler steps as the add method.
     */
    public static void removeMessageListener(final GameRoom room, final com.brasavo.smarty.sdk.GameRoom.MessageListener listener) {
        Profiler profiler = new Profiler("GameRoom.removeMessageListener", logger.isTraceEnabled());
        com.brasavo.smarty.sdk.internal.utils.Sync.runOnUIThread(new com.brasavo.smarty.sdk.internal.utils.Sync.Func<Void ,RuntimeException>() {
            public Void apply() {
                room.removeMessageListener(listener);
                return null;
            }
        }, RuntimeException.class, profiler);
        profiler.log(logger, "arg0: {}", listener);
    }
    
    /**
     * Removes a state listener. The listener is logged after the call returns.
     */
    public static void removeStateListener(final GameRoom room, final com.brasavo.smarty.sdk.GameRoom.StateListener listener) {
        Profiler profiler = new Profiler("GameRoom.removeStateListener", logger.isTraceEnabled());
        com.brasavo.smarty.sdk.internal.utils.Sync.runOnUIThread(new com.brasavo.smarty.sdk.internal.utils.Sync.Func<Void ,RuntimeException>() {
            public Void apply() {
                room.removeStateListener(listener);
                return null;
            }
        }, RuntimeException.class, profiler);
        profiler.log(logger, "arg0: {}", listener);
    }
    
    /**
     * Takes a Room.UserListener, the same type that addUserListener accepts.
     */
    public static void removeUserListener(final GameRoom room, final Room.UserListener listener) {
        Profiler profiler = new Profiler("GameRoom.removeUserListener", logger.isTraceEnabled());
        com.brasavo.smarty.sdk.internal.utils.Sync.runOnUIThread(new com.brasavo.smarty.sdk.internal.utils.Sync.Func<Void ,RuntimeException>() {
            public Void apply() {
                room.removeUserListener(listener);
                return null;
            }
        }, RuntimeException.class, profiler);
        profiler.log(logger, "arg0: {}", listener);
    }
    
    /**
     * Removes a resources-loaded listener, the counterpart of addUserResourcesLoadedListener.
     */
    public static void removeUserResourcesLoadedListener(final GameRoom room, final com.brasavo.smarty.sdk.GameRoom.UserResourcesLoadedListener listener) {
        Profiler profiler = new Profiler("GameRoom.removeUserResourcesLoadedListener", logger.isTraceEnabled());
        com.brasavo.smarty.sdk.internal.utils.Sync.runOnUIThread(new com.brasavo.smarty.sdk.internal.utils.Sync.Func<Void ,RuntimeException>() {
            public Void apply() {
                room.removeUserResourcesLoadedListener(listener);
                return null;
            }
        }, RuntimeException.class, profiler);
        profiler.log(logger, "arg0: {}", listener);
    }
    
    /**
     * Three sendMessage overloads share the profiler name "GameRoom.sendMessage". In the trace log
     * they differ only by what is logged: the message alone, the message and one user, or the
     * message and a user collection.
     */
    public static void sendMessage(final GameRoom room, final Data message) {
        Profiler profiler = new Profiler("GameRoom.sendMessage", logger.isTraceEnabled());
        com.brasavo.smarty.sdk.internal.utils.Sync.runOnUIThread(new com.brasavo.smarty.sdk.internal.utils.Sync.Func<Void ,RuntimeException>() {
            public Void apply() {
                room.sendMessage(message);
                return null;
            }
        }, RuntimeException.class, profiler);
        profiler.log(logger, "arg0: {}", message);
    }
    
    /**
     * Sends the message addressed to a single user. Both the message and the user are logged.
     */
    public static void sendMessage(final GameRoom room, final Data message, final User user) {
        Profiler profiler = new Profiler("GameRoom.sendMessage", logger.isTraceEnabled());
        com.brasavo.smarty.sdk.internal.utils.Sync.runOnUIThread(new com.brasavo.smarty.sdk.internal.utils.Sync.Func<Void ,RuntimeException>() {
            public Void apply() {
                room.sendMessage(message, user);
                return null;
            }
        }, RuntimeException.class, profiler);
        profiler.log(logger, "arg0: {}, arg1: {}", message, user);
    }
    
    /**
     * Passes the user collection to the room as given. The whole collection is logged as arg1.
     */
    public static void sendMessage(final GameRoom room, final Data message, final Collection<User> users) {
        Profiler profiler = new Profiler("GameRoom.sendMessage", logger.isTraceEnabled());
        com.brasavo.smarty.sdk.internal.utils.Sync.runOnUIThread(new com.brasavo.smarty.sdk.internal.utils.Sync.Func<Void ,RuntimeException>() {
            public Void apply() {
                room.sendMessage(message, users);
                return null;
            }
        }, RuntimeException.class, profiler);
        profiler.log(logger, "arg0: {}, arg1: {}", message, users);
    }
    
    /**
     * Takes only the room, so the profiler is logged with no arguments.
     */
    public static void sendPong(final GameRoom room) {
        Profiler profiler = new Profiler("GameRoom.sendPong", logger.isTraceEnabled());
        com.brasavo.smarty.sdk.internal.utils.Sync.runOnUIThread(new com.brasavo.smarty.sdk.internal.utils.Sync.Func<Void ,RuntimeException>() {
            public Void apply() {
                room.sendPong();
                return null;
            }
        }, RuntimeException.class, profiler);
        profiler.log(logger);
    }
    
    /**
     * Calls sendReady on the room through the same runOnUIThread path as the other void wrappers.
     */
    public static void sendReady(final GameRoom room) {
        Profiler profiler = new Profiler("GameRoom.sendReady", logger.isTraceEnabled());
        com.brasavo.smarty.sdk.internal.utils.Sync.runOnUIThread(new com.brasavo.smarty.sdk.internal.utils.Sync.Func<Void ,RuntimeException>() {
            public Void apply() {
                room.sendReady();
                return null;
            }
        }, RuntimeException.class, profiler);
        profiler.log(logger);
    }
    
    /**
     * Marks the local player's resources as loaded on the room. No arguments are logged.
     */
    public static void setMyResourcesLoaded(final GameRoom room) {
        Profiler profiler = new Profiler("GameRoom.setMyResourcesLoaded", logger.isTraceEnabled());
        com.brasavo.smarty.sdk.internal.utils.Sync.runOnUIThread(new com.brasavo.smarty.sdk.internal.utils.Sync.Func<Void ,RuntimeException>() {
            public Void apply() {
                room.setMyResourcesLoaded();
                return null;
            }
        }, RuntimeException.class, profiler);
        profiler.log(logger);
    }
    
    /**
     * A static form of toString that takes the room explicitly. It returns the room's string
     * unchanged.
     */
    public static String toString(final GameRoom room) {
        Profiler profiler = new Profiler("GameRoom.toString", logger.isTraceEnabled());
        final String result = com.brasavo.smarty.sdk.internal.utils.Sync.runOnUIThread(new com.brasavo.smarty.sdk.internal.utils.Sync.Func<String ,RuntimeException>() {
            public String apply() {
                return room.toString();
            }
        }, RuntimeException.class, profiler);
        profiler.log(logger);
        return result;
    }
    
}
