/*
 * Connects the invitation manager to system notifications for lobby invitations. On construction
 * it reads the app's label, registers notification channels, subscribes to invitation events and
 * registers a local receiver for notification actions. Each received lobby invitation gets an
 * InvitationNotification stored in a map by invitation id: expiration ticks update it, a reply
 * cancels and removes it, and leaving the manager's READY state cancels and clears all of them.
 * User actions from the notification become invitation replies; accept also broadcasts a game
 * join, and block also blocks the inviter.
 */
package com.brasavo.smarty.sdk;

import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.support.v4.content.LocalBroadcastManager;

import com.brasavo.smarty.sdk.internal.sm.Event;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class InvitationNotificationsHandler implements InvitationLocalNotificationBroadcastReceiver.Listener
{
    private static final Logger logger = LoggerFactory.getLogger(InvitationNotificationsHandler.class);

    private Context context;
    private Smarty smarty;
    private InvitationManager.StateListener invitationManagerStateListener;
    private InvitationManager.InvitationReceivingListener invitationReceivingListener;
    private ApplicationInfo applicationInfo;
    private int appNotificationIconResId;
    private int appNotificationSoundResId;
    /**
     * Maps each invitation id to its live notification; entries are added on receive and removed
     * on reply or when READY is left.
     */
    private Map<Integer, InvitationNotification> notifications;
    private InvitationLocalNotificationBroadcastReceiver broadcastReceiver;
    private IntentFilter intentFilter;

    public InvitationNotificationsHandler(Context context, Smarty smarty, int appNotificationIconResId, int appNotificationSoundResId)
    {
        this.smarty = smarty;
        this.context = context;

        String packageName = context.getPackageName();
        PackageManager packageManager = context.getPackageManager();
        try
        {
            // The application info is used later only for its label, which becomes the app name in
            // the notification text.
            applicationInfo = packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
        }
        catch(PackageManager.NameNotFoundException e)
        {
            logger.error("Failed to get application info.", e);
            // If the app's own package cannot be found, construction fails with an unchecked
            // exception.
            throw new RuntimeException("Failed to get application info", e);
        }
        this.appNotificationIconResId = appNotificationIconResId;
        this.appNotificationSoundResId = appNotificationSoundResId;

        this.notifications = new HashMap<>();
        this.invitationManagerStateListener = createInvitationManagerStateListener();
        this.invitationReceivingListener = createInvitationReceivingListener();
        this.broadcastReceiver = new InvitationLocalNotificationBroadcastReceiver();
        this.broadcastReceiver.setListener(this);
        this.intentFilter = InvitationLocalNotificationBroadcastReceiver.intentFilter();

        // Called last because it registers listeners and a receiver that rely on the fields set
        // above.
        init();
    }

    private void init()
    {
        NotificationChannels.register(context);

        smarty.getInvitationManager().addStateListener(invitationManagerStateListener);
        smarty.getInvitationManager().addInvitationReceivingListener(invitationReceivingListener);
        // Registers with the filter from InvitationLocalNotificationBroadcastReceiver, so the
        // forwarded notification actions reach this object's listener methods.
        LocalBroadcastManager.getInstance(context).registerReceiver(broadcastReceiver, intentFilter);
    }

    private InvitationManager.StateListener createInvitationManagerStateListener()
    {
        return new InvitationManager.StateListener()
        {
            @Override
            public void onStateEnter(InvitationManager invitationManager, InvitationManager.State state)
            {
                onInvitationManagerStateChange(state, Event.enterEvent(null));
            }

            @Override
            public void onStateExit(InvitationManager invitationManager, InvitationManager.State state)
            {
                onInvitationManagerStateChange(state, Event.exitEvent());
            }
        };
    }

    private void onInvitationManagerStateChange(InvitationManager.State state, Event<Void> event)
    {
        switch(state)
        {
            case READY:
                // Leaving READY cancels every notification; entering READY and all other states do
                // nothing.
                if(event.isExit())
                {
                    cleanupNotifications();
                }
                break;
        }
    }

    private InvitationManager.InvitationReceivingListener createInvitationReceivingListener()
    {
        return new InvitationManager.InvitationReceivingListener()
        {
            @Override
            public void onReceiveInvitation(InvitationManager invitationManager, Invitation invitation)
            {
                String invitationType = invitation.getData().getString("$type");
                // Only invitations whose "$type" data equals the LOBBY type string get a
                // notification; the tick and reply callbacks apply the same check.
                if(invitationType.equals(InvitationType.LOBBY.toString()))
                {
                    Context context = InvitationNotificationsHandler.this.context;
                    ResourcesProvider resourcesProvider = new ResourcesProvider(context);

                    int id = invitation.getId();
                    int smallIconResourceId = appNotificationIconResId;
                    // The inviter's avatar at normal size, which the notification later loads as
                    // its large icon.
                    Resource largeIconResource = resourcesProvider.getAvatarResource(invitation.getInviter().getProfile(), ResourceSize.NORMAL);
                    String contentTitle = invitation.getInviter().getProfile().getDisplayName();
                    String appName = applicationInfo.loadLabel(context.getPackageManager()).toString();
                    int soundResourceId = appNotificationSoundResId;

                    BuddyManager buddyManager = smarty.getBuddyManager();
                    Buddy inviterBuddy = buddyManager.getBuddyByName(invitation.getInviter().getName());
                    // Whether the inviter is already a buddy decides if the notification offers a
                    // Block action.
                    boolean inviterIsBuddy = inviterBuddy != null;

                    InvitationNotification inviationNotification = new InvitationNotification(context, id, NotificationChannels.INVITATION_CHANNEL_ID, smallIconResourceId, largeIconResource, contentTitle, appName, soundResourceId, inviterIsBuddy);
                    // Stored before show() so that ticks and replies for this id can find it; a
                    // second invitation with the same id replaces the map entry.
                    notifications.put(id, inviationNotification);
                    inviationNotification.show();
                }
            }

            @Override
            public void onReceivedInvitationExpirationTick(InvitationManager invitationManager, Invitation invitation)
            {
                String invitationType = invitation.getData().getString("$type");
                if(invitationType.equals(InvitationType.LOBBY.toString()))
                {
                    InvitationNotification notification = notifications.get(invitation.getId());
                    // Passes the total answer time and the seconds left, which getRemainingSeconds
                    // clamps at zero.
                    notification.update(invitation.getSecondsForAnswer(), getRemainingSeconds(invitation));
                }
            }

            @Override
            public void onReceivedInvitationReply(InvitationManager invitationManager, Invitation invitation)
            {
                String invitationType = invitation.getData().getString("$type");
                if(invitationType.equals(InvitationType.LOBBY.toString()))
                {
                    InvitationNotification notification = notifications.get(invitation.getId());
                    // Cancelling removes the shown notification; the entry is then dropped, so
                    // later lookups for this id find nothing.
                    notification.cancel();
                    notifications.remove(invitation.getId());
                }
            }
        };
    }

    private void cleanupNotifications()
    {
        // Cancels each notification before clearing the map, so none stays shown or loading.
        for(Map.Entry<Integer, InvitationNotification> entry : notifications.entrySet())
        {
            InvitationNotification notification = entry.getValue();
            notification.cancel();
        }
        notifications.clear();
    }

    @Override
    public void onInvitationNotificationAccept(int invitationId)
    {
        // An id of -1 is treated as no invitation and is only logged.
        if(invitationId != -1)
        {
            Invitation invitation = smarty.getInvitationManager().getReceivedInvitation(invitationId);
            if(invitation != null)
            {
                // Sends an ACCEPT reply with empty data, then broadcasts a game join using the
                // lobby room id and password stored in the invitation's data.
                smarty.getInvitationManager().sendInvitationReply(invitation, new InvitationReply(InvitationReply.Type.ACCEPT, new Data()));

                Data data = invitation.getData();
                Integer lobbyRoomId = data.getInt("lobbyRoomId");
                String lobbyRoomPassword = data.getString("lobbyRoomPassword");
                GameBroadcastReceiver.broadcastGameJoin(context, lobbyRoomId, lobbyRoomPassword);
            }
            else
            {
                logger.error("Failed to find invitation. invitationId: {}", invitationId);
            }
        }
        else
        {
            logger.error("Unknown invitation deleted. invitationId: {}", invitationId);
        }
    }

    @Override
    public void onInvitationNotificationBlock(int invitationId)
    {
        if(invitationId != -1)
        {
            Invitation invitation = smarty.getInvitationManager().getReceivedInvitation(invitationId);
            if(invitation != null)
            {
                // Blocking also refuses the invitation; the inviter is then blocked, either by
                // setting the flag on an existing buddy or by adding a new blocked buddy by name.
                smarty.getInvitationManager().sendInvitationReply(invitation, new InvitationReply(InvitationReply.Type.REFUSE, new Data()));

                Buddy buddy = smarty.getBuddyManager().getBuddyByName(invitation.getInviter().getName());
                if(buddy == null)
                {
                    smarty.getBuddyManager().addBlockedBuddy(invitation.getInviter().getName());
                }
                else
                {
                    buddy.setBlocked(true);
                }
            }
            else
            {
                logger.error("Failed to find invitation. invitationId: {}", invitationId);
            }
        }
        else
        {
            logger.error("Unknown invitation deleted. invitationId: {}", invitationId);
        }
    }

    @Override
    public void onInvitationNotificationReject(int invitationId)
    {
        // Reached when the notification is dismissed; it sends a REFUSE reply with empty data.
        if(invitationId != -1)
        {
            Invitation invitation = smarty.getInvitationManager().getReceivedInvitation(invitationId);
            if(invitation != null)
            {
                smarty.getInvitationManager().sendInvitationReply(invitation, new InvitationReply(InvitationReply.Type.REFUSE, new Data()));
            }
            else
            {
                logger.error("Failed to find invitation. invitationId: {}", invitationId);
            }
        }
        else
        {
            logger.error("Unknown invitation deleted. invitationId: {}", invitationId);
        }
    }

    /**
     * Computes the seconds left until the invitation's date plus its answer time, never below
     * zero.
     */
    private long getRemainingSeconds(Invitation invitation)
    {
        Date currentDate = new Date();

        long invitationExpirationTimeMilliseconds = invitation.getDate().getTime() + invitation.getSecondsForAnswer() * 1000l;
        // Integer division truncates: for an invitation sent at t with 30 seconds to answer, a
        // current time of t+12.5s gives (30000 - 12500) / 1000 = 17; after expiry the negative
        // result becomes 0 below.
        long remainingTimeSeconds = (invitationExpirationTimeMilliseconds - currentDate.getTime()) / 1000l;
        return Math.max(remainingTimeSeconds, 0);
    }
}
