package sfs2x.client.entities;

import sfs2x.client.entities.variables.UserVariable;

import java.util.List;

/**
 * Stand-in for the SmartFoxServer 2X Java client's User (the client API).
 */
public interface User {
    int getId();

    String getName();

    boolean isItMe();

    UserVariable getVariable(String name);

    List<UserVariable> getVariables();
}
