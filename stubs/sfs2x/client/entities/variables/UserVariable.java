package sfs2x.client.entities.variables;

/**
 * Stand-in for the SmartFoxServer 2X Java client's UserVariable (the client API).
 */
public interface UserVariable {
    String getName();

    Object getValue();

    boolean isNull();

    Boolean getBoolValue();

    Integer getIntValue();
}
