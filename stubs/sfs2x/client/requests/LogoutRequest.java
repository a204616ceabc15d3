package sfs2x.client.requests;

/**
 * Stand-in for the SmartFoxServer 2X Java client's LogoutRequest (the client API). Sent as
 * {@code {t: "logout"}}.
 */
public class LogoutRequest extends BaseRequest {
    public LogoutRequest() {
        super("logout");
    }
}
