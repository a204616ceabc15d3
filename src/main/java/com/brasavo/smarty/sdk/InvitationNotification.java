/*
 * Builds and posts one high-priority game-invitation notification and drives it through a
 * three-state machine. Its accept, block and dismiss actions broadcast to
 * InvitationNotificationBroadcastReceiver. show() moves IDLE to LOADING, where the inviter's
 * avatar is loaded into this object as a Picasso Target; whether that load succeeds or fails, the
 * machine moves to SHOWING, which posts the notification. While SHOWING, update() reposts a silent
 * countdown, and cancel() from LOADING or SHOWING returns to IDLE, removing any posted
 * notification. The builder is shared state: the constructor fills it, the load adds the large
 * icon, and updates change its sound and text before each rebuild.
 */
package com.brasavo.smarty.sdk;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;

import com.brasavo.smarty.sdk.internal.sm.Command;
import com.brasavo.smarty.sdk.internal.sm.Event;
import com.brasavo.smarty.sdk.internal.sm.StateMachine;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

class InvitationNotification implements Target
{
    /**
     * IDLE means nothing is posted or loading; LOADING waits for the avatar; SHOWING has a
     * notification posted under NOTIFICATION_TAG_GAME_INVITATION and id.
     */
    private enum State
    {
        IDLE,
        LOADING,
        SHOWING
    }

    /**
     * SHOW, UPDATE and CANCEL come from the public methods; the two LARGE_ICON events come from
     * the Picasso Target callbacks.
     */
    private enum EventType
    {
        SHOW,
        UPDATE,
        CANCEL,
        LARGE_ICON_LOADED,
        LARGE_ICON_LOADING_FAILED
    }

    /**
     * Paired with id in every notify and cancel call, so this notification is addressed by tag and
     * invitation id together.
     */
    private static final String NOTIFICATION_TAG_GAME_INVITATION = "SmartySDK.Notification.GameInvitation";

    private Context context;
    private StateMachine<State, EventType> stateMachine;
    private int id;
    /**
     * Kept across states and changed in place; every post calls build() on it, so earlier settings
     * such as the large icon carry into each later post.
     */
    private NotificationCompat.Builder notificationBuilder;
    private NotificationManagerCompat notificationManager;
    private Resource largeIconResource;

    public InvitationNotification(Context context, int id, String channel, int smallIconResourceId, Resource largeIconResource, String contentTitle, String appName, int soundResourceId, boolean inviterIsBuddy)
    {
        this.context = context;
        this.id = id;
        this.largeIconResource = largeIconResource;

        notificationManager = NotificationManagerCompat.from(context);

        NotificationCompat.Builder notificationBuilder;
        // From Android O the builder takes the channel id; older versions have no channels and use
        // the single-argument constructor.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationBuilder = new NotificationCompat.Builder(context, channel);
        }
        else {
            notificationBuilder = new NotificationCompat.Builder(context);
        }
        notificationBuilder.setSmallIcon(smallIconResourceId);
        notificationBuilder.setContentTitle(contentTitle);
        notificationBuilder.setContentText(context.getString(R.string.smarty__notification__content_game_invitation, appName));
        notificationBuilder.setShowWhen(false);
        notificationBuilder.setPriority(NotificationCompat.PRIORITY_HIGH);
        notificationBuilder.setCategory(NotificationCompat.CATEGORY_MESSAGE);
        // Together with clearing sound and defaults on UPDATE, this keeps countdown reposts from
        // alerting again.
        notificationBuilder.setOnlyAlertOnce(true);
        // Builds an android.resource URI from the app's package name and the raw sound resource
        // id.
        notificationBuilder.setSound(Uri.parse("android.resource://" + context.getPackageName() + "/" + soundResourceId));
        notificationBuilder.setDefaults(NotificationCompat.DEFAULT_LIGHTS | NotificationCompat.DEFAULT_VIBRATE);

        // Tapping the notification body sends the same accept broadcast as the Accept action
        // button.
        Intent clickIntent = InvitationNotificationBroadcastReceiver.acceptIntent(context, id);
        // Every PendingIntent here uses the invitation id as its request code; FLAG_UPDATE_CURRENT
        // replaces the extras of a matching PendingIntent that already exists.
        PendingIntent clickPendingIntent = PendingIntent.getBroadcast(context, id, clickIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        notificationBuilder.setContentIntent(clickPendingIntent);

        Intent acceptIntent = InvitationNotificationBroadcastReceiver.acceptIntent(context, id);
        PendingIntent acceptPendingIntent = PendingIntent.getBroadcast(context, id, acceptIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        notificationBuilder.addAction(R.drawable.ic_done_32dp, context.getString(R.string.smarty__notification__action_accept), acceptPendingIntent);

        // The Block action is offered only when the inviter is not already a buddy.
        if(!inviterIsBuddy)
        {
            Intent blockIntent = InvitationNotificationBroadcastReceiver.blockIntent(context, id);
            PendingIntent blockPendingIntent = PendingIntent.getBroadcast(context, id, blockIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            notificationBuilder.addAction(R.drawable.ic_block_32dp, context.getString(R.string.smarty__notification__action_block), blockPendingIntent);
        }

        // Set as the delete intent, so dismissing the notification reports a rejection.
        Intent rejectIntent = InvitationNotificationBroadcastReceiver.rejectIntent(context, id);
        PendingIntent rejectPendingIntent = PendingIntent.getBroadcast(context, id, rejectIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        notificationBuilder.setDeleteIntent(rejectPendingIntent);

        this.notificationBuilder = notificationBuilder;

        // Starts in IDLE; nothing is posted until show() is called.
        this.stateMachine = new StateMachine<>(this, createEventHandler());
        this.stateMachine.start(State.IDLE);
    }

    public void show()
    {
        this.stateMachine.handleEvent(Event.createEvent(EventType.SHOW, this, null));
    }

    /**
     * Packs both values into a long array that the SHOWING handler reads by index: index 0 is the
     * total answer time and index 1 the remaining time.
     */
    public void update(long timeForAnswerSeconds, long remainingTimeSeconds)
    {
        this.stateMachine.handleEvent(Event.createEvent(EventType.UPDATE, this, new long[] {timeForAnswerSeconds, remainingTimeSeconds}));
    }

    public void cancel()
    {
        this.stateMachine.handleEvent(Event.createEvent(EventType.CANCEL, this, null));
    }

    /**
     * Maps each state and event to a Command; loading, posting and cancelling happen in the enter
     * and exit branches of the states.
     */
    @NonNull
    private StateMachine.EventHandler<State, EventType> createEventHandler()
    {
        return new StateMachine.EventHandler<State, EventType>()
        {
            @Override
            public Command<State, EventType> processEvent(final State state, final Event<EventType> event)
            {
                Command<State, EventType> command;

                switch(state)
                {
                    case IDLE:
                        // Enter and exit events in IDLE need no action; any other event except
                        // SHOW, such as an UPDATE or a repeated CANCEL, goes to
                        // Command.unexpectedEvent.
                        if(event.isEnter() || event.isExit())
                        {
                            command = Command.noop();
                            break;
                        }
                        else if(event.getType() == EventType.SHOW)
                        {
                            command = Command.switchState(State.LOADING, null);
                            break;
                        }
                        else
                        {
                            command = Command.unexpectedEvent(state, event);
                            break;
                        }

                    case LOADING:
                        if(event.isEnter())
                        {
                            // Entering LOADING starts the avatar load with this object as the
                            // target, so the result arrives through onBitmapLoaded or
                            // onBitmapFailed.
                            largeIconResource.load(context).into(InvitationNotification.this);
                            command = Command.noop();
                            break;
                        }
                        else if(event.isExit())
                        {
                            // Cancels any pending load for this target when leaving LOADING, so a
                            // cancel during loading is not followed by a late icon callback.
                            Picasso.with(context).cancelRequest(InvitationNotification.this);
                            command = Command.noop();
                            break;
                        }

                        if(event.getType() == EventType.LARGE_ICON_LOADED)
                        {
                            Bitmap largeIcon = (Bitmap)event.getData();
                            notificationBuilder.setLargeIcon(largeIcon);
                            command = Command.switchState(State.SHOWING, null);
                            break;
                        }
                        else if(event.getType() == EventType.LARGE_ICON_LOADING_FAILED)
                        {
                            // A failed avatar load still shows the notification, just without a
                            // large icon.
                            command = Command.switchState(State.SHOWING, null);
                            break;
                        }
                        else if(event.getType() == EventType.UPDATE)
                        {
                            // Countdown ticks that arrive before the notification is posted are
                            // dropped.
                            command = Command.noop();
                            break;
                        }
                        else if(event.getType() == EventType.CANCEL)
                        {
                            // Nothing has been posted yet, so returning to IDLE needs only the
                            // load cancellation done on exit.
                            command = Command.switchState(State.IDLE, null);
                            break;
                        }
                        else
                        {
                            command = Command.unexpectedEvent(state, event);
                            break;
                        }

                    case SHOWING:
                        if(event.isEnter())
                        {
                            // Entering SHOWING posts the notification with whatever large icon, if
                            // any, was set while loading.
                            notificationManager.notify(NOTIFICATION_TAG_GAME_INVITATION, id, notificationBuilder.build());
                            command = Command.noop();
                            break;
                        }
                        else if(event.isExit())
                        {
                            // Leaving SHOWING, which happens on CANCEL, removes the posted
                            // notification by the same tag and id.
                            notificationManager.cancel(NOTIFICATION_TAG_GAME_INVITATION, id);
                            command = Command.noop();
                            break;
                        }

                        if(event.getType() == EventType.UPDATE)
                        {
                            long[] timeData = (long[])event.getData();
                            long timeForAnswerSeconds = timeData[0];
                            long remainingTimeSeconds = timeData[1];

                            // Clearing the sound and the default lights and vibration makes every
                            // repost after the first one silent.
                            notificationBuilder.setSound(null);
                            notificationBuilder.setDefaults(0);

                            // From Android N the remaining time goes in the sub text; older
                            // versions show it as content info.
                            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                            {
                                notificationBuilder.setSubText(context.getString(R.string.smarty__common__text_abbreviation_second_short, remainingTimeSeconds));
                            }
                            else
                            {
                                notificationBuilder.setContentInfo(context.getString(R.string.smarty__common__text_abbreviation_second_short, remainingTimeSeconds));
                            }

                            // Reposts only once more than ten seconds have passed: with 30 seconds
                            // to answer, 25 remaining gives 25 < 20, false, so nothing is posted,
                            // while 19 remaining reposts with the new text.
                            if(remainingTimeSeconds < timeForAnswerSeconds - 10)
                            {
                                notificationManager.notify(NOTIFICATION_TAG_GAME_INVITATION, id, notificationBuilder.build());
                            }

                            command = Command.noop();
                            break;
                        }
                        else if(event.getType() == EventType.CANCEL)
                        {
                            command = Command.switchState(State.IDLE, null);
                            break;
                        }
                        else
                        {
                            command = Command.unexpectedEvent(state, event);
                            break;
                        }

                    default:
                        command = Command.unexpectedState(state);
                }

                return command;
            }
        };
    }

    /**
     * Picasso's success callback, turned into a LARGE_ICON_LOADED event that carries the bitmap to
     * the LOADING handler.
     */
    @Override
    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from)
    {
        this.stateMachine.handleEvent(Event.createEvent(EventType.LARGE_ICON_LOADED, this, bitmap));
    }

    /**
     * Picasso's failure callback, turned into an event that shows the notification without a large
     * icon.
     */
    @Override
    public void onBitmapFailed(Drawable errorDrawable)
    {
        this.stateMachine.handleEvent(Event.createEvent(EventType.LARGE_ICON_LOADING_FAILED, this, null));
    }

    /**
     * No placeholder is used, so nothing happens before the load.
     */
    @Override
    public void onPrepareLoad(Drawable placeHolderDrawable)
    {

    }
}
