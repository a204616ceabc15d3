package sfs2x.client.entities.managers;

import sfs2x.client.entities.Buddy;
import sfs2x.client.entities.variables.BuddyVariable;

import java.util.List;

/**
 * Stand-in for the SmartFoxServer 2X Java client's IBuddyManager (the client API).
 */
public interface IBuddyManager {
    boolean isInited();

    void setInited(boolean inited);

    List<Buddy> getBuddyList();

    BuddyVariable getMyVariable(String name);

    List<BuddyVariable> getMyVariables();

    boolean getMyOnlineState();

    String getMyState();
}
