/*
 * Static wrappers that each run one Room method through Sync.runOnUIThread and record the call
 * with a Profiler. Every wrapper follows the same steps: build a Profiler named after the Room
 * method with the logger's trace-enabled flag, pass runOnUIThread a Sync.Func that makes the call
 * together with RuntimeException.class and the profiler, then log the profiler, adding the
 * arguments when the method takes any. Primitive results come back boxed from the Func and are
 * unboxed on return. No state is shared between calls apart from the logger.
 */
package com.brasavo.smarty.sdk;

import com.brasavo.smarty.sdk.internal.utils.Profiler;
import com.brasavo.smarty.sdk.internal.utils.Sync;
import com.smartfoxserver.v2.entities.data.ISFSObject;

import java.util.Collection;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import sfs2x.client.core.BaseEvent;

public class RoomSync {

   /**
    * Created for Room.class rather than this class, so wrapper output appears under Room's logger
    * name.
    */
   public static final Logger logger =
         LoggerFactory.getLogger(Room.class);

   public static void addUserListener(
         final Room room, final Room.UserListener listener) {
      // The trace flag is read once here, so the profiler's setting stays fixed for this call.
      Profiler profiler = new Profiler("Room.addUserListener",
            logger.isTraceEnabled());

      Sync.runOnUIThread(new Sync.Func<Void, RuntimeException>() {
         @Override
         public Void apply() {
            room.addUserListener(listener);
            return null;
         }
      }, RuntimeException.class, profiler);

      // Logging happens after runOnUIThread returns, on the calling thread, with the listener as
      // the only argument.
      profiler.log(logger, "arg0: {}", listener);
   }

   public static boolean containsUserListener(
         final Room room, final Room.UserListener listener) {
      Profiler profiler = new Profiler("Room.containsUserListener",
            logger.isTraceEnabled());

      // The Func result is boxed as Boolean and unboxed when returned as boolean.
      Boolean ret = Sync.runOnUIThread(new Sync.Func<Boolean, RuntimeException>() {
         @Override
         public Boolean apply() {
            return room.containsUserListener(listener);
         }
      }, RuntimeException.class, profiler);

      profiler.log(logger, "arg0: {}", listener);
      return ret;
   }

   /**
    * The listener is created on the UI thread, so any state it captures from room is read there.
    */
   public static UserProfile.UpdateListener createUserProfileUpdateListener(
         final Room room) {
      Profiler profiler = new Profiler("Room.createUserProfileUpdateListener",
            logger.isTraceEnabled());

      UserProfile.UpdateListener ret = Sync.runOnUIThread(
            new Sync.Func<UserProfile.UpdateListener, RuntimeException>() {
               @Override
               public UserProfile.UpdateListener apply() {
                  return room.createUserProfileUpdateListener();
               }
            }, RuntimeException.class, profiler);

      profiler.log(logger);
      return ret;
   }

   /**
    * Runs the Room's own equals on the UI thread; other is logged as the argument.
    */
   public static boolean equals(final Room room, final Object other) {
      Profiler profiler = new Profiler("Room.equals",
            logger.isTraceEnabled());

      Boolean ret = Sync.runOnUIThread(new Sync.Func<Boolean, RuntimeException>() {
         @Override
         public Boolean apply() {
            return room.equals(other);
         }
      }, RuntimeException.class, profiler);

      profiler.log(logger, "arg0: {}", other);
      return ret;
   }

   /**
    * The Integer from the Func is unboxed into the int return.
    */
   public static int getId(final Room room) {
      Profiler profiler = new Profiler("Room.getId",
            logger.isTraceEnabled());

      Integer ret = Sync.runOnUIThread(new Sync.Func<Integer, RuntimeException>() {
         @Override
         public Integer apply() {
            return room.getId();
         }
      }, RuntimeException.class, profiler);

      profiler.log(logger);
      return ret;
   }

   /**
    * Returns whatever collection Room.getJoinedUsers returns, only fetched on the UI thread.
    */
   public static Collection<User> getJoinedUsers(final Room room) {
      Profiler profiler = new Profiler("Room.getJoinedUsers",
            logger.isTraceEnabled());

      Collection<User> ret = Sync.runOnUIThread(
            new Sync.Func<Collection<User>, RuntimeException>() {
               @Override
               public Collection<User> apply() {
                  return room.getJoinedUsers();
               }
            }, RuntimeException.class, profiler);

      profiler.log(logger);
      return ret;
   }

   public static int getMaxUsers(final Room room) {
      Profiler profiler = new Profiler("Room.getMaxUsers",
            logger.isTraceEnabled());

      Integer ret = Sync.runOnUIThread(new Sync.Func<Integer, RuntimeException>() {
         @Override
         public Integer apply() {
            return room.getMaxUsers();
         }
      }, RuntimeException.class, profiler);

      profiler.log(logger);
      return ret;
   }

   public static String getName(final Room room) {
      Profiler profiler = new Profiler("Room.getName",
            logger.isTraceEnabled());

      String ret = Sync.runOnUIThread(new Sync.Func<String, RuntimeException>() {
         @Override
         public String apply() {
            return room.getName();
         }
      }, RuntimeException.class, profiler);

      profiler.log(logger);
      return ret;
   }

   /**
    * Hands out the underlying SmartFox room object fetched on the UI thread.
    */
   public static sfs2x.client.entities.Room getSfsRoom(final Room room) {
      Profiler profiler = new Profiler("Room.getSfsRoom",
            logger.isTraceEnabled());

      sfs2x.client.entities.Room ret = Sync.runOnUIThread(
            new Sync.Func<sfs2x.client.entities.Room, RuntimeException>() {
               @Override
               public sfs2x.client.entities.Room apply() {
                  return room.getSfsRoom();
               }
            }, RuntimeException.class, profiler);

      profiler.log(logger);
      return ret;
   }

   /**
    * userId is captured as a final parameter so the Func can read it on the other thread.
    */
   public static User getUserById(final Room room, final int userId) {
      Profiler profiler = new Profiler("Room.getUserById",
            logger.isTraceEnabled());

      User ret = Sync.runOnUIThread(new Sync.Func<User, RuntimeException>() {
         @Override
         public User apply() {
            return room.getUserById(userId);
         }
      }, RuntimeException.class, profiler);

      profiler.log(logger, "arg0: {}", userId);
      return ret;
   }

   /**
    * Runs the Room's own hashCode on the UI thread and unboxes the result.
    */
   public static int hashCode(final Room room) {
      Profiler profiler = new Profiler("Room.hashCode",
            logger.isTraceEnabled());

      Integer ret = Sync.runOnUIThread(new Sync.Func<Integer, RuntimeException>() {
         @Override
         public Integer apply() {
            return room.hashCode();
         }
      }, RuntimeException.class, profiler);

      profiler.log(logger);
      return ret;
   }

   public static void notify(final Room room) {
      Profiler profiler = new Profiler("Room.notify",
            logger.isTraceEnabled());

      Sync.runOnUIThread(new Sync.Func<Void, RuntimeException>() {
         @Override
         public Void apply() {
            // Object.notify throws IllegalMonitorStateException unless the calling thread holds
            // the object's monitor, so the lock on room is taken inside the Func, on the thread
            // that runs it.
            synchronized (room) {
               room.notify();
            }
            return null;
         }
      }, RuntimeException.class, profiler);

      profiler.log(logger);
   }

   public static void notifyAll(final Room room) {
      Profiler profiler = new Profiler("Room.notifyAll",
            logger.isTraceEnabled());

      Sync.runOnUIThread(new Sync.Func<Void, RuntimeException>() {
         @Override
         public Void apply() {
            // The same monitor rule holds for notifyAll, so the lock is again taken on the UI
            // thread around the call.
            synchronized (room) {
               room.notifyAll();
            }
            return null;
         }
      }, RuntimeException.class, profiler);

      profiler.log(logger);
   }

   /**
    * Forwards an extension response for this room, as routed by RoomManager, together with both
    * its command and parameters.
    */
   public static void onSmartFoxExtensionRequest(
         final Room room, final String cmd, final ISFSObject params) {
      Profiler profiler = new Profiler("Room.onSmartFoxExtensionRequest",
            logger.isTraceEnabled());

      Sync.runOnUIThread(new Sync.Func<Void, RuntimeException>() {
         @Override
         public Void apply() {
            room.onSmartFoxExtensionRequest(cmd, params);
            return null;
         }
      }, RuntimeException.class, profiler);

      profiler.log(logger, "arg0: {}, arg1: {}", cmd, params);
   }

   /**
    * The whole BaseEvent is passed on, so the Room reads the changed variables itself.
    */
   public static void onSmartFoxRoomVariablesUpdate(
         final Room room, final BaseEvent event) {
      Profiler profiler = new Profiler("Room.onSmartFoxRoomVariablesUpdate",
            logger.isTraceEnabled());

      Sync.runOnUIThread(new Sync.Func<Void, RuntimeException>() {
         @Override
         public Void apply() {
            room.onSmartFoxRoomVariablesUpdate(event);
            return null;
         }
      }, RuntimeException.class, profiler);

      profiler.log(logger, "arg0: {}", event);
   }

   /**
    * Takes the raw SmartFox user, as RoomManager receives it from userEnterRoom.
    */
   public static void onSmartFoxUserEnterRoom(
         final Room room, final sfs2x.client.entities.User user) {
      Profiler profiler = new Profiler("Room.onSmartFoxUserEnterRoom",
            logger.isTraceEnabled());

      Sync.runOnUIThread(new Sync.Func<Void, RuntimeException>() {
         @Override
         public Void apply() {
            room.onSmartFoxUserEnterRoom(user);
            return null;
         }
      }, RuntimeException.class, profiler);

      profiler.log(logger, "arg0: {}", user);
   }

   /**
    * Takes the raw SmartFox user from the userExitRoom event, after RoomManager has dealt with any
    * pending profile wait.
    */
   public static void onSmartFoxUserExitRoom(
         final Room room, final sfs2x.client.entities.User user) {
      Profiler profiler = new Profiler("Room.onSmartFoxUserExitRoom",
            logger.isTraceEnabled());

      Sync.runOnUIThread(new Sync.Func<Void, RuntimeException>() {
         @Override
         public Void apply() {
            room.onSmartFoxUserExitRoom(user);
            return null;
         }
      }, RuntimeException.class, profiler);

      profiler.log(logger, "arg0: {}", user);
   }

   /**
    * Mirrors addUserListener, with the same profiler logging of the listener.
    */
   public static void removeUserListener(
         final Room room, final Room.UserListener listener) {
      Profiler profiler = new Profiler("Room.removeUserListener",
            logger.isTraceEnabled());

      Sync.runOnUIThread(new Sync.Func<Void, RuntimeException>() {
         @Override
         public Void apply() {
            room.removeUserListener(listener);
            return null;
         }
      }, RuntimeException.class, profiler);

      profiler.log(logger, "arg0: {}", listener);
   }

   /**
    * Converts the given users into their SmartFox ids through the Room, on the UI thread; the
    * users are logged as the argument.
    */
   public static Collection<Integer> toSFSUsersIds(
         final Room room, final Collection<User> users) {
      Profiler profiler = new Profiler("Room.toSFSUsersIds",
            logger.isTraceEnabled());

      Collection<Integer> ret = Sync.runOnUIThread(
            new Sync.Func<Collection<Integer>, RuntimeException>() {
               @Override
               public Collection<Integer> apply() {
                  return room.toSFSUsersIds(users);
               }
            }, RuntimeException.class, profiler);

      profiler.log(logger, "arg0: {}", users);
      return ret;
   }

   /**
    * The Room's own toString runs on the UI thread, and the profiler logs without arguments.
    */
   public static String toString(final Room room) {
      Profiler profiler = new Profiler("Room.toString",
            logger.isTraceEnabled());

      String ret = Sync.runOnUIThread(new Sync.Func<String, RuntimeException>() {
         @Override
         public String apply() {
            return room.toString();
         }
      }, RuntimeException.class, profiler);

      profiler.log(logger);
      return ret;
   }

}
