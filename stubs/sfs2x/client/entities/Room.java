package sfs2x.client.entities;

import sfs2x.client.entities.variables.RoomVariable;

import java.util.List;

/**
 * Stand-in for the SmartFoxServer 2X Java client's Room (the client API).
 */
public interface Room {
    int getId();

    String getName();

    boolean isGame();

    int getMaxUsers();

    boolean containsVariable(String name);

    RoomVariable getVariable(String name);

    List<User> getUserList();
}
