package sfs2x.client.requests;

import sfs2x.client.entities.Room;

/**
 * Stand-in for the SmartFoxServer 2X Java client's LeaveRoomRequest (the client API). Sent as
 * {@code {t: "leaveRoom", room: id}}.
 */
public class LeaveRoomRequest extends BaseRequest {
    public LeaveRoomRequest(Room room) {
        super("leaveRoom");
        content().putInt("room", room.getId());
    }
}
