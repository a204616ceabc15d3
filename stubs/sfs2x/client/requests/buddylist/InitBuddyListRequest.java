package sfs2x.client.requests.buddylist;

import sfs2x.client.requests.BaseRequest;

/**
 * Stand-in for the SmartFoxServer 2X Java client's InitBuddyListRequest (the client API). Sent as
 * {@code {t: "initBuddyList"}}.
 */
public class InitBuddyListRequest extends BaseRequest {
    public InitBuddyListRequest() {
        super("initBuddyList");
    }
}
