package sfs2x.client.requests.buddylist;

import com.smartfoxserver.v2.entities.data.SFSArray;

import sfs2x.client.entities.variables.BaseVariable;
import sfs2x.client.entities.variables.BuddyVariable;
import sfs2x.client.requests.BaseRequest;

import java.util.List;

/**
 * Stand-in for the SmartFoxServer 2X Java client's SetBuddyVariablesRequest (the client API). Sent
 * as {@code {t: "setBuddyVars", vars: [variable...]}}.
 */
public class SetBuddyVariablesRequest extends BaseRequest {
    public SetBuddyVariablesRequest(List<BuddyVariable> buddyVariables) {
        super("setBuddyVars");
        SFSArray vars = new SFSArray();
        for (BuddyVariable v : buddyVariables) {
            vars.addSFSObject(((BaseVariable) v).toSFSObject());
        }
        content().putSFSArray("vars", vars);
    }
}
