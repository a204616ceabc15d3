/*
 * Holds back a Runnable until every user who was joined, and had not loaded resources, at the
 * first run call has either loaded them or left. Callers register the listeners with init before
 * use and remove them with deinit. The set of users waited for is captured once and kept for later
 * calls, so users who join afterwards are never waited for.
 */
package com.brasavo.smarty.game;

import com.brasavo.smarty.sdk.GameRoom;
import com.brasavo.smarty.sdk.Room;
import com.brasavo.smarty.sdk.User;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Defers an action until every user who had joined at the first run call has loaded resources or
 * left the room.
 */
class RunActionWhenAllUsersLoadedResources implements GameRoom.UserResourcesLoadedListener, Room.UserListener {

  private static final Logger logger = LoggerFactory.getLogger(RunActionWhenAllUsersLoadedResources.class);

  private Object owner;

  private GameRoom gameRoom;
  private List<Integer> pendingUsersIds;
  private Runnable pendingAction;

  RunActionWhenAllUsersLoadedResources(GameRoom gameRoom, Object owner) {
    this.gameRoom = gameRoom;
    this.owner = owner;
  }

  @Override
  public String toString() {
    return String.format("{%s owner: %s}", getClass().getName(), owner);
  }

  public void init() {
    logger.debug("Init.");
    gameRoom.addUserResourcesLoadedListener(this);
    gameRoom.addUserListener(this);
  }

  public void deinit() {
    logger.debug("Deinit.");
    gameRoom.removeUserResourcesLoadedListener(this);
    gameRoom.removeUserListener(this);
  }

  public void run(Runnable action) {
    // The list is built only on the first call, and later calls reuse the same shrinking list.
    if (pendingUsersIds == null) {
      pendingUsersIds = new ArrayList<Integer>();
      for (User u : gameRoom.getJoinedUsers()) {
        if (!gameRoom.isUserResourcesLoaded(u)) {
          pendingUsersIds.add(u.getId());
        }
      }
    }

    if (pendingUsersIds.isEmpty()) {
      action.run();
    } else {

      logger.debug("Wait until everyone load resources. this: {}, gameRoom: {}", this, gameRoom);

      // A second waiting action replaces the earlier one, which then never runs.
      pendingAction = action;
    }
  }

  @Override
  public void onUserResourcesLoaded(GameRoom gameRoom, User user) {
    logger.debug("User loaded resources. this: {}, gameRoom: {}, user: {}", this, gameRoom, user);

    // Ids are removed only while an action is waiting.
    if (pendingAction != null) {

      // Remove by value, not by index
      pendingUsersIds.remove((Integer)user.getId());
      if (pendingUsersIds.isEmpty()) {

        logger.debug("All users loaded resources. this: {}, gameRoom: {}", this, gameRoom);
        // The action runs inside the callback for the last awaited user who loads or leaves.
        pendingAction.run();
        pendingAction = null;
      }
    }
  }

  @Override
  public void onUserEnterRoom(Room room, User user) {
  }

  @Override
  public void onUserExitRoom(Room room, User user) {
    // A user who left loads no resources any more, so it is waited for no longer.
    onUserResourcesLoaded(gameRoom, user);
  }
}
