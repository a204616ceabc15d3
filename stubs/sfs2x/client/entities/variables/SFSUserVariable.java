package sfs2x.client.entities.variables;

/**
 * Stand-in for the SmartFoxServer 2X Java client's SFSUserVariable (the client API). The type code
 * (0 null, 1 bool, 2 int, ...) is implied by the value.
 */
public class SFSUserVariable extends BaseVariable implements UserVariable {
    public SFSUserVariable(String name, Object value) {
        super(name, value);
    }

    public SFSUserVariable(String name, Object value, int type) {
        super(name, value);
    }
}
