/*
 * Takes the id in the constructor and never changes it; the real SFSInvitation leaves the id out
 * of its constructors and receives it later through setId.
 */
package sfs2x.client.entities.invitation;

import com.smartfoxserver.v2.entities.data.ISFSObject;

import sfs2x.client.entities.SFSUser;
import sfs2x.client.entities.User;

/**
 * Stand-in for the SmartFoxServer 2X Java client's SFSInvitation (the client API). Wire form:
 * {@code {id: int, inviter: user, seconds: int, params: SFSObject}}.
 */
public class SFSInvitation implements Invitation {
    private final int id;
    private final User inviter;
    private final User invitee;
    private final int secondsForAnswer;
    private final ISFSObject params;

    public SFSInvitation(int id, User inviter, User invitee, int secondsForAnswer, ISFSObject params) {
        this.id = id;
        this.inviter = inviter;
        this.invitee = invitee;
        this.secondsForAnswer = secondsForAnswer;
        this.params = params;
    }

    public static SFSInvitation fromSFSObject(ISFSObject o, User mySelf) {
        return new SFSInvitation(o.getInt("id"), SFSUser.fromSFSObject(o.getSFSObject("inviter"), false),
                mySelf, o.getInt("seconds"), o.getSFSObject("params"));
    }

    @Override
    public int getId() {
        return id;
    }

    @Override
    public User getInviter() {
        return inviter;
    }

    @Override
    public User getInvitee() {
        return invitee;
    }

    @Override
    public int getSecondsForAnswer() {
        return secondsForAnswer;
    }

    @Override
    public ISFSObject getParams() {
        return params;
    }

    @Override
    public String toString() {
        return "{SFSInvitation id: " + id + ", inviter: " + inviter + ", seconds: " + secondsForAnswer + "}";
    }
}
