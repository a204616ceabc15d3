/*
 * Holds one outgoing invitation: package id, send date, inviter, invitee id, answer time and
 * payload, plus a reply that starts null and is attached later through setReply. Equality and
 * hashing use only the package id and invitee id, so attaching a reply never changes where the
 * object sits in a hash set.
 */
package com.brasavo.smarty.sdk;

import java.util.Date;
import java.util.Locale;

class SentInvitation implements Invitation {
    private int packageId;
    private Date date;
    private User inviter;
    private Integer inviteeId;
    private int secondsForAnswer;
    private Data data;
    private InvitationReply reply;

    public SentInvitation(int packageId, Date date, User inviter, Integer inviteeId, int secondsForAnswer, Data data) {
        this.packageId = packageId;
        this.date = date;
        this.inviter = inviter;
        this.inviteeId = inviteeId;
        this.secondsForAnswer = secondsForAnswer;
        this.data = data;
        this.reply = null;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        SentInvitation that = (SentInvitation) o;

        // inviteeId must be non-null here; a null one throws NullPointerException, as it also does
        // in hashCode through intValue.
        return packageId == that.packageId && getInviteeId().equals(that.getInviteeId());

    }

    @Override
    public int hashCode() {
        int result = packageId;
        // For packageId 5 and invitee 7 the result is 31 * 5 + 7 = 162.
        result = 31 * result + (getInviteeId().intValue());
        return result;
    }

    @Override
    public String toString() {
        // Locale.US fixes the digits used for the %d values whatever the default locale is.
        return String.format(Locale.US, "{%s packageId: %d, date: %s, inviter: %s, invitee: %s, secsForAns: %d, data: %s, reply: %s}",
                this.getClass().getSimpleName(), this.getId(), this.getDate(), this.getInviter(), this.getInviteeId(), this.getSecondsForAnswer(), this.getData(), this.getReply());
    }


    @Override
    public int getId() {
        return packageId;
    }

    @Override
    public Date getDate() {
        return date;
    }

    @Override
    public User getInviter() {
        return inviter;
    }

    @Override
    public Integer getInviteeId() {
        return inviteeId;
    }

    @Override
    public int getSecondsForAnswer() {
        return secondsForAnswer;
    }

    @Override
    public Data getData() {
        return data;
    }

    @Override
    public boolean hasReply() {
        // True once setReply has stored a non-null reply; setting null makes it false again.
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
}
