package sfs2x.client.requests.buddylist;

import sfs2x.client.requests.BaseRequest;

/**
 * Stand-in for the SmartFoxServer 2X Java client's AddBuddyRequest (the client API). Sent as
 * {@code {t: "addBuddy", name}}.
 */
public class AddBuddyRequest extends BaseRequest {
    public AddBuddyRequest(String buddyName) {
        super("addBuddy");
        content().putUtfString("name", buddyName);
    }
}
