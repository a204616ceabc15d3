/*
 * Creates the explicit broadcast intents that the invitation notification's actions fire, and on
 * receipt forwards them inside the app through LocalBroadcastManager to
 * InvitationLocalNotificationBroadcastReceiver. Each intent carries one of three action strings,
 * the invitation id and the sending app's package name. onReceive compares that package name with
 * its own before forwarding.
 */
package com.brasavo.smarty.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class InvitationNotificationBroadcastReceiver extends BroadcastReceiver
{
    private static final Logger logger = LoggerFactory.getLogger(InvitationNotificationBroadcastReceiver.class);

    /**
     * The action tells the local receiver whether the user accepted, blocked or rejected
     * (dismissed) the invitation.
     */
    private static final String ACTION_NOTIFICATION_ACCEPT = "com.brasavo.smarty.sdk.ActionNotificationAccept";
    private static final String ACTION_NOTIFICATION_BLOCK = "com.brasavo.smarty.sdk.ActionNotificationBlock";
    private static final String ACTION_NOTIFICATION_REJECT = "com.brasavo.smarty.sdk.ActionNotificationReject";

    private static final String INTENT_EXTRA_NAME_INVITATION_ID = "InvitationId";
    /**
     * Records the package that built the intent; onReceive drops intents whose value differs from
     * the receiving app's package.
     */
    private static final String INTENT_EXTRA_NAME_PACKAGE_NAME = "PackageName";

    public static Intent acceptIntent(Context context, int invitationId)
    {
        Intent intent = new Intent(context, InvitationNotificationBroadcastReceiver.class);
        intent.setAction(ACTION_NOTIFICATION_ACCEPT);
        intent.putExtra(INTENT_EXTRA_NAME_INVITATION_ID, invitationId);
        intent.putExtra(INTENT_EXTRA_NAME_PACKAGE_NAME, context.getPackageName());
        return intent;
    }

    public static Intent blockIntent(Context context, int invitationId)
    {
        Intent intent = new Intent(context, InvitationNotificationBroadcastReceiver.class);
        intent.setAction(ACTION_NOTIFICATION_BLOCK);
        intent.putExtra(INTENT_EXTRA_NAME_INVITATION_ID, invitationId);
        intent.putExtra(INTENT_EXTRA_NAME_PACKAGE_NAME, context.getPackageName());
        return intent;
    }

    public static Intent rejectIntent(Context context, int invitationId)
    {
        Intent intent = new Intent(context, InvitationNotificationBroadcastReceiver.class);
        intent.setAction(ACTION_NOTIFICATION_REJECT);
        intent.putExtra(INTENT_EXTRA_NAME_INVITATION_ID, invitationId);
        intent.putExtra(INTENT_EXTRA_NAME_PACKAGE_NAME, context.getPackageName());
        return intent;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        String packageName = intent.getStringExtra(INTENT_EXTRA_NAME_PACKAGE_NAME);
        // A missing package extra counts as a mismatch, and the intent is ignored.
        if(packageName == null || !packageName.equals(context.getPackageName()))
        {
            // Different app is handling the intent.
            return;
        }

        logger.debug("Received intent: {}", intent);

        // The copy keeps the action and extras but is re-targeted at the local receiver class, so
        // the listener sees the same invitation id and action.
        Intent localBroadcastIntent = new Intent(intent);
        localBroadcastIntent.setClass(context, InvitationLocalNotificationBroadcastReceiver.class);
        LocalBroadcastManager.getInstance(context).sendBroadcast(localBroadcastIntent);
    }
}
