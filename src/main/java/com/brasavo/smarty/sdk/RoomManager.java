/*
 * Tracks the rooms the local user has joined and reports joins, join errors and leaves to
 * registered RoomListeners. One SmartFox listener, wrapped to dispatch through the smarty handler,
 * receives the observed events and routes them to the handlers below. Rooms are created on
 * roomJoin and kept in two maps, one keyed by id and one by name, which must always change
 * together. A join is reported only once every user already in the room has a profile: users with
 * empty profiles get a shared update listener, and the room waits in pendingJoinRooms until the
 * last of them arrives or leaves. Logout and connection loss clear all three collections.
 */
package com.brasavo.smarty.sdk;

import com.brasavo.smarty.sdk.internal.utils.Listeners;
import com.brasavo.smarty.sdk.internal.utils.SparseArray;
import com.smartfoxserver.v2.entities.data.ISFSObject;
import com.smartfoxserver.v2.exceptions.SFSException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import sfs2x.client.core.BaseEvent;
import sfs2x.client.core.IEventListener;
import sfs2x.client.requests.CreateRoomRequest;
import sfs2x.client.requests.JoinRoomRequest;
import sfs2x.client.requests.LeaveRoomRequest;
import sfs2x.client.requests.RoomSettings;

class RoomManager {

   /**
    * A join may be reported later than the SmartFox roomJoin event, because it waits for user
    * profiles. Leave callbacks go out through the reverse-order variant of Listeners.
    */
   interface RoomListener {
      void onRoomJoin(RoomManager sender, Room room);
      void onRoomJoinError(RoomManager sender, Error error);
      void onRoomLeave(RoomManager sender, Room room);
   }

   private static final Logger logger =
         LoggerFactory.getLogger(RoomManager.class);

   /**
    * Each name is registered in init and must also be matched in the dispatch inside
    * createSmartFoxEventListener, or it is received but ignored.
    */
   private static final String[] OBSERVED_EVENTS = {
         "roomCreationError",
         "roomJoin",
         "roomJoinError",
         "userEnterRoom",
         "userExitRoom",
         "roomVariablesUpdate",
         "extensionResponse",
         "logout",
         "connectionLost"
   };

   private Smarty smarty;

   /**
    * A single instance is registered under every observed event name, so one dispatch method sees
    * all of them.
    */
   private IEventListener smartFoxEventListener;
   /**
    * Holds the same Room objects as roomsByName. Variables updates and extension responses look
    * rooms up here by id; joins, leaves and user enter or exit look them up by name.
    */
   private SparseArray<Room> roomsById;
   private Map<String, Room> roomsByName;
   /**
    * Rooms already in both maps whose join has not been reported yet. A room leaves this set when
    * its last missing profile arrives (or the last user without one leaves) or when the room is
    * left.
    */
   private Set<Room> pendingJoinRooms;
   /**
    * A single shared instance. Its presence on a profile marks that user as still awaited for a
    * pending join, which is why code checks containsUpdateListener before counting or removing.
    */
   private UserProfile.UpdateListener userProfileUpdateListener;
   private Listeners<RoomListener> roomListeners;

   /**
    * The listener and the collections are built before init runs, so everything the registered
    * listener touches exists once events can be dispatched.
    */
   RoomManager(Smarty smarty) {
      this.smarty = smarty;

      smartFoxEventListener = createSmartFoxEventListener();

      roomsById = new SparseArray<>();
      roomsByName = new HashMap<>();
      pendingJoinRooms = new HashSet<>();

      userProfileUpdateListener = createUserProfileUpdateListener();

      roomListeners = new Listeners<>(this);

      init();
   }

   private void init() {
      for (String event : OBSERVED_EVENTS) {
         smarty.getSmartFox().addEventListener(event, smartFoxEventListener);
      }
   }

   /**
    * Runs on logout and on connection loss. Rooms are dropped without onRoomLeave being sent;
    * pending ones are detached from their users' profiles first, as on a leave.
    */
   private void cleanup() {
      // Detaching the shared listener here keeps later profile updates from reaching onUpdate,
      // where with no pending rooms left they would only log an unknown room.
      for (Room room : pendingJoinRooms) {
         for (User user : room.getJoinedUsers()) {
            user.getProfile().removeUpdateListener(userProfileUpdateListener);
         }
      }
      pendingJoinRooms.clear();
      roomsById.clear();
      roomsByName.clear();
   }

   /**
    * The current user's id is recorded as creator in the room settings. The true flag asks the
    * server to join the creator as well, so success comes back later as a roomJoin event handled
    * by onSmartFoxRoomJoin.
    */
   void createAndJoinLobbyRoom(
         String roomName, String password, GameSettings gameSettings) {
      logger.debug("Create and join lobby room. roomName: {}, gameSettings: {}, smarty: {}",
            roomName, gameSettings, smarty);

      int createdByUserId = smarty.getMySelf().getId();
      RoomSettings roomSettings =
            LobbyRoom.createRoomSettings(roomName, password, gameSettings, createdByUserId);

      smarty.getSmartFox().send(new CreateRoomRequest(roomSettings, true));
   }

   /**
    * Sends only the request; the outcome arrives asynchronously as roomJoin or roomJoinError.
    */
   void joinLobbyRoom(int lobbyRoomId, String password) {
      logger.debug("Join lobby room. lobbyRoomId: {}, smarty: {}", lobbyRoomId, smarty);

      smarty.getSmartFox().send(new JoinRoomRequest(lobbyRoomId, password));
   }

   /**
    * The server answers with userExitRoom carrying our own user id, which onSmartFoxUserExitRoom
    * turns into onSmartFoxRoomLeave.
    */
   void leaveRoom(Room room) {
      logger.debug("Leave room. roomName: {}, smarty: {}", room.getName(), smarty);

      smarty.getSmartFox().send(new LeaveRoomRequest(room.getSfsRoom()));
   }

   /**
    * The handlers below treat a null result as a room that is not tracked.
    */
   Room getRoomById(int roomId) {
      return roomsById.get(roomId);
   }

   boolean containsRoomListener(RoomListener listener) {
      return roomListeners.containsListener(listener);
   }

   void addRoomListener(RoomListener listener) {
      roomListeners.addListener(listener);
   }

   void removeRoomListener(RoomListener listener) {
      roomListeners.removeListener(listener);
   }

   /**
    * The inner listener runs through smarty.getHandler() via the synced wrapper. The
    * roomCreationError test sits outside the else-if chain, but the event names are distinct, so
    * at most one handler runs per event.
    */
   private IEventListener createSmartFoxEventListener() {
      return new SmartFoxSyncedEventListener(smarty.getHandler(), new IEventListener() {
         @Override
         public void dispatch(BaseEvent event)
               throws SFSException {
            String eventName = event.getType();

            if (eventName.equals("roomCreationError")) {
               onSmartFoxRoomCreationError(event);
            }

            if (eventName.equals("roomJoin")) {
               onSmartFoxRoomJoin(event);
            } else if (eventName.equals("roomJoinError")) {
               onSmartFoxRoomJoinError(event);
            } else if (eventName.equals("userEnterRoom")) {
               onSmartFoxUserEnterRoom(event);
            } else if (eventName.equals("userExitRoom")) {
               onSmartFoxUserExitRoom(event);
            } else if (eventName.equals("roomVariablesUpdate")) {
               onSmartFoxRoomVariablesUpdate(event);
            } else if (eventName.equals("extensionResponse")) {
               onSmartFoxExtensionResponse(event);
            } else if (eventName.equals("logout")) {
               onSmartFoxLogout();
            } else if (eventName.equals("connectionLost")) {
               onSmartFoxConnectionLost();
            }
         }
      });
   }

   private void onSmartFoxRoomCreationError(BaseEvent event) {
   }

   /**
    * A second roomJoin for a name already held is only logged, so existing Room objects and their
    * listeners are never replaced.
    */
   private void onSmartFoxRoomJoin(BaseEvent event) {
      sfs2x.client.entities.Room sfsRoom = (sfs2x.client.entities.Room) event
            .getArguments().get("room");

      boolean roomExists = roomsByName.get(sfsRoom.getName()) != null;
      if (!roomExists) {
         Room room;
         // The type is chosen in order: a game room becomes a GameRoom; otherwise a room whose
         // lobby variable is present and true becomes a LobbyRoom; anything else is a plain Room.
         if (sfsRoom.isGame()) {
            room = new GameRoom(smarty, sfsRoom);
         } else if (sfsRoom.containsVariable(LobbyRoom.ROOM_VARIABLE_LOBBY) &&
               sfsRoom.getVariable(LobbyRoom.ROOM_VARIABLE_LOBBY).getBoolValue()) {
            room = new LobbyRoom(smarty, sfsRoom);
         } else {
            room = new Room(smarty, sfsRoom);
         }

         // Both maps are filled before any profile listener is added, because onUpdate and
         // onSmartFoxRoomLeave rely on the room already being tracked.
         roomsById.put(sfsRoom.getId(), room);
         roomsByName.put(sfsRoom.getName(), room);

         logger.debug("Room join. room: {}, users: {}, smarty: {}",
               room, room.getJoinedUsers(), smarty);

         // We should have profiles for all users in the room before we notify listeners about
         // room join. Add update listeners to all users' profiles.
         List<User> usersWithoutProfile = new ArrayList<>();
         for (User user : room.getJoinedUsers()) {
            // A profile of size zero means its data has not arrived yet. For example, with users A
            // (filled), B and C (empty), only B and C get the listener, and the join is reported
            // after both update.
            if (user.getProfile().getSize() == 0) {
               user.getProfile().addUpdateListener(userProfileUpdateListener);
               usersWithoutProfile.add(user);
            }
         }

         if (usersWithoutProfile.isEmpty()) {
            notifyRoomJoin(room);
         } else {
            // We will wait until all user profiles have arrived.
            logger.trace("Waiting for user profiles. " +
                  "room: {}, usersWithoutProfile: {}, smarty: {}",
                  room, usersWithoutProfile, smarty);
            // Only rooms that are actually waiting go into the set, so findRoomByProfile searches
            // nothing else.
            pendingJoinRooms.add(room);
         }
      } else {
         logger.error("Room join error. Room already joined. roomId: {}, roomName: {}, smarty: {}",
               sfsRoom.getId(), sfsRoom.getName(), smarty);
      }
   }

   private void onSmartFoxRoomJoinError(BaseEvent event) {
      // The Short is unboxed into the short parameter of notifyRoomJoinError.
      Short errorCode = (Short) event.getArguments().get("errorCode");
      String errorMessage = (String) event.getArguments().get("errorMessage");

      logger.error("Room join error. errorCode: {}, errorMessage: {}, smarty: {}",
            errorCode, errorMessage, smarty);

      notifyRoomJoinError(errorCode, errorMessage);
   }

   private void onSmartFoxRoomLeave(sfs2x.client.entities.Room sfsRoom) {
      Room room = roomsByName.get(sfsRoom.getName());
      if (room != null) {
         logger.debug("Room leave. room: {}, smarty: {}", room, smarty);

         // Only users still holding the shared listener are detached; users whose profiles already
         // arrived removed it themselves in onUpdate.
         if (pendingJoinRooms.contains(room)) {
            for (User user : room.getJoinedUsers()) {
               if (user.getProfile().containsUpdateListener(userProfileUpdateListener)) {
                  user.getProfile().removeUpdateListener(userProfileUpdateListener);
               }
            }
            pendingJoinRooms.remove(room);
         }

         // The maps are cleared before listeners are told, so getRoomById returns null for this
         // room inside onRoomLeave callbacks.
         roomsById.remove(room.getId());
         roomsByName.remove(room.getName());

         notifyRoomLeave(room);
      } else {
         logger.error("Room leave error. Room is not joined. roomId: {}, roomName: {}, smarty: {}",
               sfsRoom.getId(), sfsRoom.getName(), smarty);
      }
   }

   private void onSmartFoxUserEnterRoom(BaseEvent event) {
      sfs2x.client.entities.Room sfsRoom = (sfs2x.client.entities.Room) event.getArguments().get("room");
      sfs2x.client.entities.User sfsUser = (sfs2x.client.entities.User) event.getArguments().get("user");

      Room room = roomsByName.get(sfsRoom.getName());
      if (room != null) {
         room.onSmartFoxUserEnterRoom(sfsUser);
      } else {
         logger.error("User enter room error. Unknown room. userId: {}, userName: {}, roomId: {}, roomName: {}, smarty: {}",
               sfsUser.getId(), sfsUser.getName(), sfsRoom.getId(), sfsRoom.getName(), smarty);
      }
   }

   private void onSmartFoxUserExitRoom(BaseEvent event) {
      sfs2x.client.entities.Room sfsRoom = (sfs2x.client.entities.Room) event.getArguments().get("room");
      sfs2x.client.entities.User sfsUser = (sfs2x.client.entities.User) event.getArguments().get("user");

      // The local user's own exit means the whole room was left; anyone else's exit changes only
      // that room's user list.
      if (sfsUser.getId() == smarty.getMySelf().getId()) {
         onSmartFoxRoomLeave(sfsRoom);
      } else {
         Room room = roomsByName.get(sfsRoom.getName());
         if (room != null) {
            // A user who leaves a pending room before its profile arrived holds its join back no
            // more: handled as that profile's arrival, while the user is still in the room.
            User user = room.getUserById(sfsUser.getId());
            if (user != null && user.getProfile().containsUpdateListener(userProfileUpdateListener)) {
               // onUpdate runs before the Room drops the user, because findRoomByProfile searches
               // the joined users. For example, if a pending room waits only on B and B exits,
               // onUpdate removes the listener from B, counts zero, and reports the join.
               userProfileUpdateListener.onUpdate(user.getProfile());
            }
            room.onSmartFoxUserExitRoom(sfsUser);
         } else {
            logger.error("User exit room error. Unknown room. roomId: {}, roomName: {}, smarty: {}",
                  sfsRoom.getId(), sfsRoom.getName(), smarty);
         }
      }
   }

   private void onSmartFoxRoomVariablesUpdate(BaseEvent event) {
      sfs2x.client.entities.Room sfsRoom = (sfs2x.client.entities.Room) event.getArguments().get("room");

      Room room = roomsById.get(sfsRoom.getId());
      if (room != null) {
         room.onSmartFoxRoomVariablesUpdate(event);
      } else {
         logger.error("Room variables update error. Unknown room. roomId: {}, roomName: {}, smarty: {}",
               sfsRoom.getId(), sfsRoom.getName(), smarty);
      }
   }

   private void onSmartFoxExtensionResponse(BaseEvent event) {
      String cmd = (String) event.getArguments().get("cmd");
      ISFSObject params = (ISFSObject) event.getArguments().get("params");

      // Only responses whose params carry a non-null room id are routed to a room; all others are
      // ignored here.
      if (params.containsKey("room") &&
            !params.isNull("room")) {
         Integer roomId = params.getInt("room");
         Room room = roomsById.get(roomId);
         if (room == null) {
            logger.error("Extension response from unknown room. roomId: {}, smarty: {}",
                  roomId, smarty);
         } else {
            room.onSmartFoxExtensionRequest(cmd, params);
         }
      }
   }

   /**
    * Rooms are dropped by cleanup without any onRoomLeave being sent.
    */
   private void onSmartFoxLogout() {
      cleanup();
   }

   private void onSmartFoxConnectionLost() {
      cleanup();
   }

   private UserProfile.UpdateListener createUserProfileUpdateListener() {
      return new UserProfile.UpdateListener() {
         @Override
         public void onUpdate(UserProfile profile) {
            // The listener removes itself first, so the count below no longer includes this
            // profile even when its size is still zero, as in the user-exit case.
            profile.removeUpdateListener(userProfileUpdateListener);

            // Only pending rooms are searched, so an update for a room already reported or left
            // falls into the error branch.
            final Room room = findRoomByProfile(profile);
            if (room != null) {
               logger.debug("User profile received. room: {}, user: {}, smarty: {}",
                     room, profile.getOwner(), smarty);

               // Profile update can arrive later than room leave/join,
               // so we have to check whether all profiles are already arrived.
               int usersWithoutProfile = 0;
               for (User user : room.getJoinedUsers()) {
                  // A user counts as missing only while holding the listener and still empty, so
                  // profiles handled earlier are not counted again.
                  if (user.getProfile().containsUpdateListener(userProfileUpdateListener)
                        && user.getProfile().getSize() == 0) {
                     usersWithoutProfile++;
                  }
               }

               // We have data about all joined users, notify listeners.
               if (usersWithoutProfile == 0) {
                  logger.trace("All user profiles received. room: {}, smarty: {}", room, smarty);

                  pendingJoinRooms.remove(room);
                  notifyRoomJoin(room);
               }
            } else {
               // room is always null in this branch, so it is logged as null.
               logger.error("Profile update from unknown room. room: {}, user: {}",
                     room, profile.getOwner());
            }
         }

         // Returns the first pending room, in set iteration order, whose joined users include an
         // equal profile, or null when none does.
         private Room findRoomByProfile(UserProfile profile) {
            for (Room room : pendingJoinRooms) {
               for (User user : room.getJoinedUsers()) {
                  if (user.getProfile().equals(profile)) {
                     return room;
                  }
               }
            }
            return null;
         }
      };
   }

   private void notifyRoomJoin(final Room room) {
      logger.debug("Notify room join. room: {}, smarty: {}", room, smarty);

      roomListeners.notifyListeners(new Listeners.Notifier<RoomListener>() {
         @Override
         public void notify(RoomListener listener) {
            listener.onRoomJoin(RoomManager.this, room);
         }
      });
   }

   private void notifyRoomJoinError(final short errorCode, final String errorMessage) {
      logger.debug("Notify room join error. errorMsg: {}, smarty: {}", errorMessage, smarty);

      roomListeners.notifyListeners(new Listeners.Notifier<RoomListener>() {
         @Override
         public void notify(RoomListener listener) {
            // The Error is built inside notify, so each listener receives its own instance.
            Error error = Error.createSmartFoxError(errorCode, errorMessage);
            listener.onRoomJoinError(RoomManager.this, error);
         }
      });
   }

   private void notifyRoomLeave(final Room room) {
      logger.debug("Notify room leave. room: {}, smarty: {}", room, smarty);

      // Leave callbacks use the reverse-order variant, unlike join and join error.
      roomListeners.notifyListenersInReverse(new Listeners.Notifier<RoomListener>() {
         @Override
         public void notify(RoomListener listener) {
            listener.onRoomLeave(RoomManager.this, room);
         }
      });
   }
}
