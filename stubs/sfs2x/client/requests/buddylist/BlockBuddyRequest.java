package sfs2x.client.requests.buddylist;

import sfs2x.client.requests.BaseRequest;

/**
 * Stand-in for the SmartFoxServer 2X Java client's BlockBuddyRequest (the client API). Sent as
 * {@code {t: "blockBuddy", name, blocked}}.
 */
public class BlockBuddyRequest extends BaseRequest {
    public BlockBuddyRequest(String buddyName, boolean blocked) {
        super("blockBuddy");
        content().putUtfString("name", buddyName);
        content().putBool("blocked", blocked);
    }
}
