/*
 * Tracks my online state as a separate flag set by setMyOnlineState, whereas the real manager
 * derives it from my reserved online buddy variable and answers false before init.
 */
package sfs2x.client.entities.managers;

import com.smartfoxserver.v2.entities.data.ISFSArray;

import sfs2x.client.entities.Buddy;
import sfs2x.client.entities.SFSBuddy;
import sfs2x.client.entities.variables.BaseVariable;
import sfs2x.client.entities.variables.BuddyVariable;
import sfs2x.client.entities.variables.SFSBuddyVariable;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the SmartFoxServer 2X Java client's SFSBuddyManager (the client API): my buddy
 * list, my buddy variables and my online state, as the server last sent them.
 */
public class SFSBuddyManager implements IBuddyManager {
    private volatile boolean inited;
    private final Map<String, SFSBuddy> buddies = new LinkedHashMap<>();
    private final Map<String, BuddyVariable> myVariables = new LinkedHashMap<>();
    private volatile boolean myOnlineState;

    @Override
    public boolean isInited() {
        return inited;
    }

    @Override
    public void setInited(boolean inited) {
        this.inited = inited;
    }

    @Override
    public synchronized List<Buddy> getBuddyList() {
        return new ArrayList<Buddy>(buddies.values());
    }

    public synchronized SFSBuddy getBuddyByName(String name) {
        return buddies.get(name);
    }

    @Override
    public synchronized BuddyVariable getMyVariable(String name) {
        return myVariables.get(name);
    }

    @Override
    public synchronized List<BuddyVariable> getMyVariables() {
        return new ArrayList<>(myVariables.values());
    }

    @Override
    public boolean getMyOnlineState() {
        return myOnlineState;
    }

    public void setMyOnlineState(boolean online) {
        myOnlineState = online;
    }

    @Override
    public synchronized String getMyState() {
        BuddyVariable state = myVariables.get(SFSBuddy.VARIABLE_STATE);
        return state == null ? null : (String) state.getValue();
    }

    public synchronized void addBuddy(SFSBuddy buddy) {
        buddies.put(buddy.getName(), buddy);
    }

    public synchronized SFSBuddy removeBuddy(String name) {
        return buddies.remove(name);
    }

    /** Sets (or, for a null value, removes) my variables; returns their names. */
    public synchronized List<String> updateMyVariables(ISFSArray vars) {
        return BaseVariable.update(myVariables, vars, SFSBuddyVariable::new);
    }

    public synchronized void clear() {
        inited = false;
        buddies.clear();
        myVariables.clear();
        myOnlineState = false;
    }
}
