package sfs2x.client.entities;

import com.smartfoxserver.v2.entities.data.ISFSArray;
import com.smartfoxserver.v2.entities.data.ISFSObject;

import sfs2x.client.entities.variables.BaseVariable;
import sfs2x.client.entities.variables.BuddyVariable;
import sfs2x.client.entities.variables.SFSBuddyVariable;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the SmartFoxServer 2X Java client's SFSBuddy (the client API). Wire form:
 * {@code {id: int, name: utf, blocked: bool, online: bool, vars: [variable...]}}; the state is
 * the variable {@code $__BV_STATE__}. The buddy manager keeps one instance per name and updates it
 * in place.
 */
public class SFSBuddy implements Buddy {
    public static final String VARIABLE_STATE = "$__BV_STATE__";

    private final int id;
    private final String name;
    private boolean blocked;
    private boolean online;
    private final Map<String, BuddyVariable> variables = new LinkedHashMap<>();

    public SFSBuddy(int id, String name, boolean blocked) {
        this.id = id;
        this.name = name;
        this.blocked = blocked;
    }

    public static SFSBuddy fromSFSObject(ISFSObject o) {
        SFSBuddy buddy = new SFSBuddy(o.getInt("id"), o.getUtfString("name"), Boolean.TRUE.equals(o.getBool("blocked")));
        buddy.online = Boolean.TRUE.equals(o.getBool("online"));
        buddy.updateVariables(o.getSFSArray("vars"));
        return buddy;
    }

    @Override
    public int getId() {
        return id;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public boolean isBlocked() {
        return blocked;
    }

    public void setBlocked(boolean blocked) {
        this.blocked = blocked;
    }

    @Override
    public boolean isOnline() {
        return online;
    }

    public void setOnline(boolean online) {
        this.online = online;
    }

    @Override
    public String getState() {
        BuddyVariable state = variables.get(VARIABLE_STATE);
        return state == null ? null : (String) state.getValue();
    }

    @Override
    public BuddyVariable getVariable(String name) {
        return variables.get(name);
    }

    @Override
    public List<BuddyVariable> getVariables() {
        return new ArrayList<>(variables.values());
    }

    /** Sets (or, for a null value, removes) the given variables; returns their names. */
    public List<String> updateVariables(ISFSArray vars) {
        return BaseVariable.update(variables, vars, SFSBuddyVariable::new);
    }

    @Override
    public String toString() {
        return "{SFSBuddy id: " + id + ", name: " + name + ", online: " + online + ", blocked: " + blocked + "}";
    }
}
