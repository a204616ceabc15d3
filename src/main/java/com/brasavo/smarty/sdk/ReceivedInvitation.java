/*
 * Wraps a SmartFox invitation that this user received and stamps it with the local receive time.
 * On first access it builds the inviter User and the params Data, then caches both. The reply is
 * held only in this object and starts as null, so hasReply is false until setReply is given a
 * non-null reply.
 */
package com.brasavo.smarty.sdk;

import java.util.Date;
import java.util.Locale;

/**
 * An invitation this user received. Its id is the server's invitation id; the inviter's profile
 * comes with the invitation's params under "$inviterProfile".
 */
class ReceivedInvitation implements Invitation {
    private final sfs2x.client.entities.invitation.Invitation sfsInvitation;
    private final Date date;
    private final Smarty smarty;
    private User inviter;
    private Data data;
    private InvitationReply reply;

    ReceivedInvitation(sfs2x.client.entities.invitation.Invitation sfsInvitation, Date receivedAt, Smarty smarty) {
        this.sfsInvitation = sfsInvitation;
        this.date = receivedAt;
        this.smarty = smarty;
    }

    sfs2x.client.entities.invitation.Invitation getSfsInvitation() {
        return sfsInvitation;
    }

    @Override
    public int getId() {
        return sfsInvitation.getId();
    }

    @Override
    public Date getDate() {
        return date;
    }

    @Override
    public User getInviter() {
        // Built once from the SmartFox inviter and the profile array in the params; later calls
        // return the same User.
        if (inviter == null) {
            inviter = new User(smarty, sfsInvitation.getInviter(), sfsInvitation.getParams().getSFSArray("$inviterProfile"));
        }
        return inviter;
    }

    @Override
    public Integer getInviteeId() {
        return sfsInvitation.getInvitee().getId();
    }

    @Override
    public int getSecondsForAnswer() {
        return sfsInvitation.getSecondsForAnswer();
    }

    @Override
    public Data getData() {
        // Wraps the invitation params once, so every caller shares the same Data instance.
        if (data == null) {
            data = new Data(sfsInvitation.getParams());
        }
        return data;
    }

    @Override
    public boolean hasReply() {
        return reply != null;
    }

    @Override
    public InvitationReply getReply() {
        return reply;
    }

    @Override
    public void setReply(InvitationReply reply) {
        this.reply = reply;
    }

    @Override
    public String toString() {
        // Uses the raw SmartFox inviter name, so printing never builds the User.
        return String.format(Locale.US, "{%s id: %d, date: %s, inviter: %s, secsForAns: %d, reply: %s}",
                getClass().getSimpleName(), getId(), getDate(), sfsInvitation.getInviter().getName(), getSecondsForAnswer(), getReply());
    }
}
