package sfs2x.client.entities;

import sfs2x.client.entities.variables.BuddyVariable;

import java.util.List;

/**
 * Stand-in for the SmartFoxServer 2X Java client's Buddy (the client API).
 */
public interface Buddy {
    int getId();

    String getName();

    boolean isBlocked();

    boolean isOnline();

    String getState();

    BuddyVariable getVariable(String name);

    List<BuddyVariable> getVariables();
}
