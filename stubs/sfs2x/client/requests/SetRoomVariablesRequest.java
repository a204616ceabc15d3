package sfs2x.client.requests;

import com.smartfoxserver.v2.entities.data.SFSArray;

import sfs2x.client.entities.Room;
import sfs2x.client.entities.variables.BaseVariable;
import sfs2x.client.entities.variables.RoomVariable;

import java.util.List;

/**
 * Stand-in for the SmartFoxServer 2X Java client's SetRoomVariablesRequest (the client API). Sent
 * as {@code {t: "setRoomVars", room: id, vars: [variable...]}}.
 */
public class SetRoomVariablesRequest extends BaseRequest {
    public SetRoomVariablesRequest(List<RoomVariable> roomVariables, Room room) {
        super("setRoomVars");
        content().putInt("room", room.getId());
        SFSArray vars = new SFSArray();
        for (RoomVariable v : roomVariables) {
            vars.addSFSObject(((BaseVariable) v).toSFSObject());
        }
        content().putSFSArray("vars", vars);
    }
}
