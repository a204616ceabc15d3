package sfs2x.client.requests;

import com.smartfoxserver.v2.entities.data.ISFSObject;
import com.smartfoxserver.v2.entities.data.SFSObject;

import sfs2x.client.entities.Room;

/**
 * Stand-in for the SmartFoxServer 2X Java client's ExtensionRequest (the client API). Sent as
 * {@code {t: "ext", cmd, params}}.
 */
public class ExtensionRequest extends BaseRequest {
    public ExtensionRequest(String extCmd, ISFSObject params) {
        this(extCmd, params, null, false);
    }

    public ExtensionRequest(String extCmd, ISFSObject params, Room room, boolean useUDP) {
        super("ext");
        content().putUtfString("cmd", extCmd);
        content().putSFSObject("params", params == null ? new SFSObject() : params);
    }

    @Override
    public String toString() {
        return "ExtensionRequest{cmd: " + content().getUtfString("cmd") + "}";
    }
}
