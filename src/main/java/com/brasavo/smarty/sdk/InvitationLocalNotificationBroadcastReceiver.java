/*
 * Forwards user actions on invitation notifications to one optional listener. intentFilter()
 * builds the filter for the three action strings that onReceive compares against, to be used when
 * the receiver is registered. onReceive reads the "InvitationId" extra and calls the listener
 * method matching the action.
 */
package com.brasavo.smarty.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class InvitationLocalNotificationBroadcastReceiver extends BroadcastReceiver {

    private final static Logger logger = LoggerFactory.getLogger(InvitationLocalNotificationBroadcastReceiver.class);

    /**
     * Lists the same three action strings that onReceive tests, so adding an action means changing
     * both places.
     */
    public static IntentFilter intentFilter() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.brasavo.smarty.sdk.ActionNotificationAccept");
        intentFilter.addAction("com.brasavo.smarty.sdk.ActionNotificationBlock");
        intentFilter.addAction("com.brasavo.smarty.sdk.ActionNotificationReject");
        return intentFilter;
    }

    /**
     * Only one listener is held; while it is null, matching intents are logged and then dropped.
     */
    private Listener listener;

    public InvitationLocalNotificationBroadcastReceiver() {
    }

    //
    // Listener
    //

    public interface Listener {
        void onInvitationNotificationAccept(int invitationId);

        void onInvitationNotificationBlock(int invitationId);

        void onInvitationNotificationReject(int invitationId);
    }

    public Listener getListener() {
        return listener;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    //
    // Receiving
    //

    @Override
    public void onReceive(Context context, Intent intent) {
        logger.debug("Received intent: {}", intent);
        String action = intent.getAction();
        // Intents with any other action fall through every branch and have no effect.
        if (action.equals("com.brasavo.smarty.sdk.ActionNotificationAccept")) {
            // A missing "InvitationId" extra gives -1, which is passed to the listener unchanged.
            int invitationId = intent.getIntExtra("InvitationId", -1);
            // Only the accept path broadcasts ACTION_CLOSE_SYSTEM_DIALOGS, which asks the system
            // to close open system dialogs such as the notification shade.
            Intent it = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
            context.sendBroadcast(it);
            if (listener != null) {
                listener.onInvitationNotificationAccept(invitationId);
            }
        } else if (action.equals("com.brasavo.smarty.sdk.ActionNotificationBlock")) {
            int invitationId = intent.getIntExtra("InvitationId", -1);
            if (listener != null) {
                listener.onInvitationNotificationBlock(invitationId);
            }
        } else if (action.equals("com.brasavo.smarty.sdk.ActionNotificationReject")) {
            int invitationId = intent.getIntExtra("InvitationId", -1);
            if (listener != null) {
                listener.onInvitationNotificationReject(invitationId);
            }
        }
    }

}
