package sfs2x.client.requests;

/**
 * Stand-in for the SmartFoxServer 2X Java client's JoinRoomRequest (the client API). Sent as
 * {@code {t: "joinRoom", id: int or name: utf, password (utf or absent)}}.
 */
public class JoinRoomRequest extends BaseRequest {
    public JoinRoomRequest(Object id, String pass) {
        super("joinRoom");
        if (id instanceof Integer) {
            content().putInt("id", (Integer) id);
        } else {
            content().putUtfString("name", String.valueOf(id));
        }
        if (pass != null) {
            content().putUtfString("password", pass);
        }
    }

    public JoinRoomRequest(Object id) {
        this(id, null);
    }
}
