package sfs2x.client.requests.game;

import com.smartfoxserver.v2.entities.data.ISFSObject;
import com.smartfoxserver.v2.entities.data.SFSObject;

import sfs2x.client.entities.User;
import sfs2x.client.requests.BaseRequest;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the SmartFoxServer 2X Java client's InviteUsersRequest (the client API). Sent as
 * {@code {t: "inviteUsers", users: [int ids], seconds, params}}.
 */
public class InviteUsersRequest extends BaseRequest {

    public InviteUsersRequest(List<Object> invitedUsers, int secondsForAnswer, ISFSObject params) {
        super("inviteUsers");
        List<Integer> ids = new ArrayList<>();
        for (Object o : invitedUsers) {
            ids.add(((User) o).getId());
        }
        content().putIntArray("users", ids);
        content().putInt("seconds", secondsForAnswer);
        content().putSFSObject("params", params == null ? new SFSObject() : params);
    }
}
