/*
 * Registers the SDK's notification channels with the system, here a single high-importance channel
 * for invitations. Channels exist only from Android 8.0 (API 26), so register does nothing on
 * older versions.
 */
package com.brasavo.smarty.sdk;

import android.annotation.TargetApi;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;

class NotificationChannels {

    public static final String INVITATION_CHANNEL_ID = "smarty.invitation";

    public static void register(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager =
                    (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);

            List<NotificationChannel> notificationChannels = new ArrayList<>();

            /**
             * Register a notification channel for invitations (that's why the high
             * importance).
             */
            notificationChannels.add(createInvitationNotificationChannel(context));

            // Registering an id that already exists updates that channel instead of adding a
            // second one, so repeated calls do not duplicate it.
            notificationManager.createNotificationChannels(notificationChannels);
        }
    }

    @TargetApi(Build.VERSION_CODES.O)
    public static NotificationChannel createInvitationNotificationChannel(Context context) {
        return new NotificationChannel(
                INVITATION_CHANNEL_ID,
                context.getString(R.string.smarty__notification_channel__invitation),
                NotificationManager.IMPORTANCE_HIGH);
    }
}
