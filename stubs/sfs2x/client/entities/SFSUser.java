/*
 * Keeps just an id, a name, the it-me flag and variables; the real SFSUser also carries a
 * privilege id and per-room player ids, which this stub lacks.
 */
package sfs2x.client.entities;

import com.smartfoxserver.v2.entities.data.ISFSArray;
import com.smartfoxserver.v2.entities.data.ISFSObject;

import sfs2x.client.entities.variables.BaseVariable;
import sfs2x.client.entities.variables.SFSUserVariable;
import sfs2x.client.entities.variables.UserVariable;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the SmartFoxServer 2X Java client's SFSUser (the client API). Wire form:
 * {@code {id: int, name: utf, vars: [variable...]}}.
 */
public class SFSUser implements User {
    private final int id;
    private final String name;
    private final boolean itMe;
    private final Map<String, UserVariable> variables = new LinkedHashMap<>();

    public SFSUser(int id, String name, boolean isItMe) {
        this.id = id;
        this.name = name;
        this.itMe = isItMe;
    }

    public static SFSUser fromSFSObject(ISFSObject o, boolean isItMe) {
        SFSUser user = new SFSUser(o.getInt("id"), o.getUtfString("name"), isItMe);
        user.updateVariables(o.getSFSArray("vars"));
        return user;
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
    public boolean isItMe() {
        return itMe;
    }

    @Override
    public UserVariable getVariable(String name) {
        return variables.get(name);
    }

    @Override
    public List<UserVariable> getVariables() {
        return new ArrayList<>(variables.values());
    }

    /** Sets (or, for a null value, removes) the given variables; returns their names. */
    public List<String> updateVariables(ISFSArray vars) {
        return BaseVariable.update(variables, vars, SFSUserVariable::new);
    }

    @Override
    public String toString() {
        return "{SFSUser id: " + id + ", name: " + name + ", isItMe: " + itMe + "}";
    }
}
