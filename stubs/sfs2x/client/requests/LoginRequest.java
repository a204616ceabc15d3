package sfs2x.client.requests;

import com.smartfoxserver.v2.entities.data.ISFSObject;
import com.smartfoxserver.v2.entities.data.SFSObject;

/**
 * Stand-in for the SmartFoxServer 2X Java client's LoginRequest (the client API). Sent as
 * {@code {t: "login", userName, password, zoneName, params}}.
 */
public class LoginRequest extends BaseRequest {
    public LoginRequest(String userName, String password, String zoneName, ISFSObject params) {
        super("login");
        content().putUtfString("userName", userName == null ? "" : userName);
        content().putUtfString("password", password == null ? "" : password);
        content().putUtfString("zoneName", zoneName);
        content().putSFSObject("params", params == null ? new SFSObject() : params);
    }

    @Override
    public String toString() {
        return "LoginRequest{userName: " + content().getUtfString("userName") + ", zoneName: " + content().getUtfString("zoneName") + "}";
    }
}
