package com.brasavo.smarty.sdk;

import java.util.Date;

/**
 * A game invitation, sent ({@link SentInvitation}) or received ({@link ReceivedInvitation}).
 */
interface Invitation {
    int getId();

    Date getDate();

    User getInviter();

    Integer getInviteeId();

    int getSecondsForAnswer();

    Data getData();

    boolean hasReply();

    InvitationReply getReply();

    void setReply(InvitationReply reply);
}
