package sfs2x.client.requests.buddylist;

import sfs2x.client.requests.BaseRequest;

/**
 * Stand-in for the SmartFoxServer 2X Java client's RemoveBuddyRequest (the client API). Sent as
 * {@code {t: "removeBuddy", name}}.
 */
public class RemoveBuddyRequest extends BaseRequest {
    public RemoveBuddyRequest(String buddyName) {
        super("removeBuddy");
        content().putUtfString("name", buddyName);
    }
}
