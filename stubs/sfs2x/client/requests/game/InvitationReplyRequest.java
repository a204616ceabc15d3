package sfs2x.client.requests.game;

import com.smartfoxserver.v2.entities.data.ISFSObject;

import sfs2x.client.entities.invitation.Invitation;
import sfs2x.client.requests.BaseRequest;

/**
 * Stand-in for the SmartFoxServer 2X Java client's InvitationReplyRequest (the client API). Sent
 * as {@code {t: "invitationReply", id, reply, params (or absent)}}.
 */
public class InvitationReplyRequest extends BaseRequest {
    public InvitationReplyRequest(Invitation invitation, int invitationReply, ISFSObject params) {
        super("invitationReply");
        content().putInt("id", invitation.getId());
        content().putInt("reply", invitationReply);
        if (params != null) {
            content().putSFSObject("params", params);
        }
    }
}
