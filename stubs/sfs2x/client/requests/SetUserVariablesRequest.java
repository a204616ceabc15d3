package sfs2x.client.requests;

import com.smartfoxserver.v2.entities.data.SFSArray;

import sfs2x.client.entities.variables.BaseVariable;
import sfs2x.client.entities.variables.UserVariable;

import java.util.List;

/**
 * Stand-in for the SmartFoxServer 2X Java client's SetUserVariablesRequest (the client API). Sent
 * as {@code {t: "setUserVars", vars: [variable...]}}.
 */
public class SetUserVariablesRequest extends BaseRequest {
    public SetUserVariablesRequest(List<UserVariable> userVariables) {
        super("setUserVars");
        SFSArray vars = new SFSArray();
        for (UserVariable v : userVariables) {
            vars.addSFSObject(((BaseVariable) v).toSFSObject());
        }
        content().putSFSArray("vars", vars);
    }
}
