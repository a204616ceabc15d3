package sfs2x.client.requests;

import sfs2x.client.entities.variables.RoomVariable;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the SmartFoxServer 2X Java client's RoomSettings (the client API).
 */
public class RoomSettings {
    private String name;
    private String password;
    private int maxUsers = 10;
    private List<RoomVariable> variables = new ArrayList<>();

    public RoomSettings(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    /**
     * This stub drops the group id, unlike the SmartFoxServer 2X client's RoomSettings, which
     * stores it.
     */
    public void setGroupId(String groupId) {
    }

    public int getMaxUsers() {
        return maxUsers;
    }

    public void setMaxUsers(int maxUsers) {
        this.maxUsers = maxUsers;
    }

    public List<RoomVariable> getVariables() {
        return variables;
    }

    public void setVariables(List<RoomVariable> variables) {
        this.variables = variables;
    }
}
