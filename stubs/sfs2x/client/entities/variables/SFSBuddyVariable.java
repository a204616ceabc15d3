package sfs2x.client.entities.variables;

/**
 * Stand-in for the SmartFoxServer 2X Java client's SFSBuddyVariable (the client API).
 */
public class SFSBuddyVariable extends BaseVariable implements BuddyVariable {
    public SFSBuddyVariable(String name, Object value) {
        super(name, value);
    }
}
