package sfs2x.client.entities;

import com.smartfoxserver.v2.entities.data.ISFSArray;
import com.smartfoxserver.v2.entities.data.ISFSObject;

import sfs2x.client.entities.variables.BaseVariable;
import sfs2x.client.entities.variables.RoomVariable;
import sfs2x.client.entities.variables.SFSRoomVariable;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the SmartFoxServer 2X Java client's SFSRoom (the client API). Wire form:
 * {@code {id: int, name: utf, isGame: bool, maxUsers: int, vars: [variable...], users: [user...]}}.
 * The client keeps one instance per joined room and updates it in place.
 */
public class SFSRoom implements Room {
    private final int id;
    private final String name;
    private final boolean game;
    private final int maxUsers;
    private final Map<String, RoomVariable> variables = new LinkedHashMap<>();
    private final Map<Integer, User> users = new LinkedHashMap<>();

    public SFSRoom(int id, String name, boolean isGame, int maxUsers) {
        this.id = id;
        this.name = name;
        this.game = isGame;
        this.maxUsers = maxUsers;
    }

    public static SFSRoom fromSFSObject(ISFSObject o) {
        return new SFSRoom(o.getInt("id"), o.getUtfString("name"),
                Boolean.TRUE.equals(o.getBool("isGame")), o.getInt("maxUsers"));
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
    public boolean isGame() {
        return game;
    }

    @Override
    public int getMaxUsers() {
        return maxUsers;
    }

    @Override
    public boolean containsVariable(String name) {
        return variables.containsKey(name);
    }

    @Override
    public RoomVariable getVariable(String name) {
        return variables.get(name);
    }

    @Override
    public List<User> getUserList() {
        return new ArrayList<>(users.values());
    }

    public User getUserById(int id) {
        return users.get(id);
    }

    public void addUser(User user) {
        users.put(user.getId(), user);
    }

    public User removeUser(int userId) {
        return users.remove(userId);
    }

    /** Sets (or, for a null value, removes) the given variables; returns their names. */
    public List<String> updateVariables(ISFSArray vars) {
        return BaseVariable.update(variables, vars, SFSRoomVariable::new);
    }

    @Override
    public String toString() {
        return "{SFSRoom id: " + id + ", name: " + name + ", isGame: " + game + "}";
    }
}
