package sfs2x.client.requests.game;

import com.smartfoxserver.v2.entities.data.ISFSObject;
import com.smartfoxserver.v2.entities.data.SFSObject;

import sfs2x.client.ISmartFox;
import sfs2x.client.entities.Buddy;
import sfs2x.client.entities.User;
import sfs2x.client.exceptions.SFSValidationException;
import sfs2x.client.requests.BaseRequest;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the SmartFoxServer 2X Java client's InviteUsersRequest (the client API). Sent as
 * {@code {t: "inviteUsers", users: [int ids], seconds, params}}; refused before sending for no or
 * more than 8 invitees, or an answer time outside 5..300 s.
 */
public class InviteUsersRequest extends BaseRequest {
    private final int count;
    private final int seconds;

    public InviteUsersRequest(List<Object> invitedUsers, int secondsForAnswer, ISFSObject params) {
        super("inviteUsers");
        List<Integer> ids = new ArrayList<>();
        for (Object o : invitedUsers) {
            ids.add(o instanceof User ? ((User) o).getId() : ((Buddy) o).getId());
        }
        count = ids.size();
        seconds = secondsForAnswer;
        content().putIntArray("users", ids);
        content().putInt("seconds", secondsForAnswer);
        content().putSFSObject("params", params == null ? new SFSObject() : params);
    }

    @Override
    public void validate(ISmartFox sfs) throws SFSValidationException {
        if (count < 1 || count > 8 || seconds < 5 || seconds > 300) {
            throw new SFSValidationException("InviteUsersRequest: " + count + " invitees, " + seconds + " s");
        }
    }
}
