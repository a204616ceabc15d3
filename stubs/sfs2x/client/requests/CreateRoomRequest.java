package sfs2x.client.requests;

import com.smartfoxserver.v2.entities.data.SFSArray;

import sfs2x.client.entities.variables.BaseVariable;
import sfs2x.client.entities.variables.RoomVariable;

/**
 * Stand-in for the SmartFoxServer 2X Java client's CreateRoomRequest (the client API). Sent as
 * {@code {t: "createRoom", name, password (utf or absent), maxUsers, autoJoin,
 * vars: [variable...]}}.
 */
public class CreateRoomRequest extends BaseRequest {
    public CreateRoomRequest(RoomSettings settings, boolean autoJoin) {
        super("createRoom");
        content().putUtfString("name", settings.getName());
        if (settings.getPassword() != null) {
            content().putUtfString("password", settings.getPassword());
        }
        content().putInt("maxUsers", settings.getMaxUsers());
        content().putBool("autoJoin", autoJoin);
        SFSArray vars = new SFSArray();
        for (RoomVariable v : settings.getVariables()) {
            vars.addSFSObject(((BaseVariable) v).toSFSObject());
        }
        content().putSFSArray("vars", vars);
    }
}
