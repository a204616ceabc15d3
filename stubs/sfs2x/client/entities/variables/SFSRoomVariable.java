package sfs2x.client.entities.variables;

/**
 * Stand-in for the SmartFoxServer 2X Java client's SFSRoomVariable (the client API).
 */
public class SFSRoomVariable extends BaseVariable implements RoomVariable {
    public SFSRoomVariable(String name, Object value) {
        super(name, value);
    }
}
