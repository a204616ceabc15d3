package sfs2x.client.requests;

/**
 * Stand-in for the SmartFoxServer 2X Java client's JoinRoomRequest (the client API). Sent as
 * {@code {t: "joinRoom", id: int, password (utf or absent)}}.
 */
public class JoinRoomRequest extends BaseRequest {
    public JoinRoomRequest(Object id, String pass) {
        super("joinRoom");
        content().putInt("id", (Integer) id);
        if (pass != null) {
            content().putUtfString("password", pass);
        }
    }
}
