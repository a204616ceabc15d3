package sfs2x.client.entities.variables;

/**
 * Stand-in for the SmartFoxServer 2X Java client's RoomVariable (the client API). getIntValue is
 * boxed: callers test it against null.
 */
public interface RoomVariable {
    Boolean getBoolValue();

    Integer getIntValue();
}
