package sfs2x.client.requests.buddylist;

import sfs2x.client.requests.BaseRequest;

/**
 * Stand-in for the SmartFoxServer 2X Java client's GoOnlineRequest (the client API). Sent as
 * {@code {t: "goOnline", online}}.
 */
public class GoOnlineRequest extends BaseRequest {
    public GoOnlineRequest(boolean online) {
        super("goOnline");
        content().putBool("online", online);
    }
}
