/*
 * Sets the status badge image from the buddy manager's state and, once the manager is READY, from
 * the own buddy's online flag and presence state. There is no state machine here: the class
 * follows the manager's own states instead. start registers a manager state listener and replays
 * an enter event for the current state, and stop removes it and replays an exit event. Entering
 * READY subscribes to the own buddy's online and data changes, which redraw the badge; exiting
 * READY unsubscribes them.
 */
package com.brasavo.smarty.sdk;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.brasavo.smarty.sdk.internal.sm.Event;

class UserAvatarViewStatusUpdater {
    private ImageView imageStatus;

    private Smarty smarty;
    private ResourcesProvider resourcesProvider;
    private ResourceSize size;

    /**
     * Kept as fields so the same instances can be removed in stop and on leaving READY.
     */
    private BuddyManager.StateListener buddyManagerStateListener;
    private Buddy.OnlineStateListener buddyOnlineStateListener;
    private Buddy.DataUpdateListener buddyDataUpdateListener;

    public UserAvatarViewStatusUpdater(ResourceSize size, Smarty smarty, ImageView imageStatus) {
        this.smarty = smarty;
        this.imageStatus = imageStatus;
        this.resourcesProvider = new ResourcesProvider(imageStatus.getContext());
        this.size = size;
        buddyManagerStateListener = createBuddyManagerStateListener();
        buddyOnlineStateListener = createBuddyOnlineStateListener();
        buddyDataUpdateListener = createBuddyDataUpdateListener();
    }

    /**
     * The listener goes in first, then a synthetic enter event for the present state draws the
     * badge at once. For example, a manager that is already READY subscribes to the own buddy and
     * draws its badge right away.
     */
    public void start() {
        smarty.getBuddyManager().addStateListener(buddyManagerStateListener);
        onBuddyManagerStateChange(smarty.getBuddyManager().getState(), Event.<BuddyStateEventType>enterEvent(null));
    }

    /**
     * The synthetic exit event runs after the removal, so a manager that is still READY also
     * unsubscribes the buddy listeners.
     */
    public void stop() {
        smarty.getBuddyManager().removeStateListener(buddyManagerStateListener);
        onBuddyManagerStateChange(smarty.getBuddyManager().getState(), Event.<BuddyStateEventType>exitEvent());
    }

    /**
     * Every update goes through this method. Buddy callbacks pass in the manager's current state,
     * so buddy changes redraw the badge only while the manager is READY.
     */
    private void onBuddyManagerStateChange(BuddyManager.State buddyManagerState, Event<BuddyStateEventType> event) {
        switch (buddyManagerState) {
            case NOT_CONNECTED:
            case NOT_AUTHENTICATED:
            case INITIALIZING:
                // In the three not-ready states only entering matters: the badge shows the offline
                // drawable with no presence state, and all other events are ignored.
                if (event.isEnter()) {
                    final Drawable drawable =
                            resourcesProvider.getBuddyStateDrawable(false, null, size);
                    imageStatus.setImageDrawable(drawable);
                } else {
                    // do nothing
                }
                break;
            case READY:
                if (event.isEnter()) {
                    final Buddy mySelf = smarty.getBuddyManager().getMySelf();
                    mySelf.addOnlineStateListener(buddyOnlineStateListener);
                    mySelf.addDataUpdateListener(buddyDataUpdateListener);
                    final Drawable drawable =
                            resourcesProvider.getBuddyStateDrawable(mySelf.isOnline(),
                                    mySelf.getState(), size);
                    imageStatus.setImageDrawable(drawable);
                } else if (event.isExit()) {
                    // Fetches the own buddy again to remove the same listeners that were added on
                    // entry.
                    final Buddy mySelf = smarty.getBuddyManager().getMySelf();
                    mySelf.removeOnlineStateListener(buddyOnlineStateListener);
                    mySelf.removeDataUpdateListener(buddyDataUpdateListener);
                } else {
                    // Both buddy event kinds redraw from the buddy's current online flag and
                    // state, never from data carried in the event.
                    if (event.getType() == BuddyStateEventType.BUDDY_ONLINE_STATE_CHANGED ||
                            event.getType() == BuddyStateEventType.BUDDY_DATA_CHANGED) {
                        final Buddy mySelf = smarty.getBuddyManager().getMySelf();
                        final Drawable drawable =
                                resourcesProvider.getBuddyStateDrawable(mySelf.isOnline(),
                                        mySelf.getState(), size);
                        imageStatus.setImageDrawable(drawable);
                    } else {
                        // do nothing
                    }
                }
                break;
        }
    }

    /**
     * Turns manager state transitions into enter and exit events for the state that is entered or
     * left.
     */
    private BuddyManager.StateListener createBuddyManagerStateListener() {
        return new BuddyManager.StateListener() {
            @Override
            public void onStateEnter(BuddyManager buddyManager, BuddyManager.State state) {
                onBuddyManagerStateChange(state, Event.<BuddyStateEventType>enterEvent(null));
            }

            @Override
            public void onStateExit(BuddyManager buddyManager, BuddyManager.State state) {
                onBuddyManagerStateChange(state, Event.<BuddyStateEventType>exitEvent());
            }
        };
    }

    private Buddy.OnlineStateListener createBuddyOnlineStateListener() {
        return new Buddy.OnlineStateListener() {
            @Override
            public void onBuddyOnlineStateChanged(Buddy buddy) {
                onBuddyManagerStateChange(
                        smarty.getBuddyManager().getState(),
                        Event.createEvent(BuddyStateEventType.BUDDY_ONLINE_STATE_CHANGED, buddy, null));
            }
        };
    }

    private Buddy.DataUpdateListener createBuddyDataUpdateListener() {
        return new Buddy.DataUpdateListener() {
            @Override
            public void onBuddyDataUpdate(Buddy buddy) {
                onBuddyManagerStateChange(
                        smarty.getBuddyManager().getState(),
                        Event.createEvent(BuddyStateEventType.BUDDY_DATA_CHANGED, buddy, null));
            }
        };
    }

    private enum BuddyStateEventType {
        BUDDY_ONLINE_STATE_CHANGED,
        BUDDY_DATA_CHANGED
    }
}
