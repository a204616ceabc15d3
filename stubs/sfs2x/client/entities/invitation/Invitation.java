package sfs2x.client.entities.invitation;

import com.smartfoxserver.v2.entities.data.ISFSObject;

import sfs2x.client.entities.User;

/**
 * Stand-in for the SmartFoxServer 2X Java client's Invitation (the client API).
 */
public interface Invitation {
    int getId();

    User getInviter();

    User getInvitee();

    int getSecondsForAnswer();

    ISFSObject getParams();
}
