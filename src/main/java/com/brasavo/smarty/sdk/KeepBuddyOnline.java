/*
 * Keeps the current user's own buddy marked online while the buddy manager is in READY. Entering
 * READY sets the user online if needed and subscribes to the user's online state. Any change in
 * that state is fed back through the same state handler, which sets the user online again. Leaving
 * READY unsubscribes.
 */
package com.brasavo.smarty.sdk;

import com.brasavo.smarty.sdk.internal.sm.Event;

class KeepBuddyOnline
{
    /**
     * An internal event type for the online-state callback, handled alongside the manager's enter
     * and exit events.
     */
    private enum BuddyStateEventType
    {
        BUDDY_ONLINE_STATE_CHANGED
    }

    private Smarty smarty;
    private BuddyManager.StateListener buddyManagerStateListener;
    private Buddy.OnlineStateListener buddyOnlineStateListener;

    public KeepBuddyOnline(Smarty smarty)
    {
        this.smarty = smarty;

        this.buddyManagerStateListener = createBuddyManagerStateListener();
        this.buddyOnlineStateListener = createBuddyOnlineStateListener();

        init();
    }

    private void init()
    {
        smarty.getBuddyManager().addStateListener(buddyManagerStateListener);
    }

    private BuddyManager.StateListener createBuddyManagerStateListener()
    {
        return new BuddyManager.StateListener()
        {
            @Override
            public void onStateEnter(BuddyManager manager, BuddyManager.State state)
            {
                onBuddyManagerStateChange(state, Event.enterEvent(null));
            }

            @Override
            public void onStateExit(BuddyManager manager, BuddyManager.State state)
            {
                onBuddyManagerStateChange(state, Event.exitEvent());
            }
        };
    }

    /**
     * Acts only in READY; in every other state each event is ignored.
     */
    private void onBuddyManagerStateChange(BuddyManager.State state, Event<BuddyStateEventType> event)
    {
        switch(state)
        {
            case READY:
                if(event.isEnter())
                {
                    Buddy mySelf = smarty.getBuddyManager().getMySelf();
                    if(!mySelf.isOnline())
                    {
                        mySelf.setOnline(true);
                    }
                    // The listener is registered only after the user has been set online above.
                    mySelf.addOnlineStateListener(buddyOnlineStateListener);
                }
                else if(event.isExit())
                {
                    Buddy mySelf = smarty.getBuddyManager().getMySelf();
                    mySelf.removeOnlineStateListener(buddyOnlineStateListener);
                }
                else if(event.getType() == BuddyStateEventType.BUDDY_ONLINE_STATE_CHANGED)
                {
                    // If the change took the user offline, it is reverted; a change to online does
                    // nothing.
                    Buddy mySelf = smarty.getBuddyManager().getMySelf();
                    if(!mySelf.isOnline())
                    {
                        mySelf.setOnline(true);
                    }
                }
                break;

            default:
                break;
        }
    }

    private Buddy.OnlineStateListener createBuddyOnlineStateListener()
    {
        return new Buddy.OnlineStateListener()
        {
            @Override
            public void onBuddyOnlineStateChanged(Buddy buddy)
            {
                // Routes through the manager's current state, so the event only takes effect while
                // READY.
                onBuddyManagerStateChange(smarty.getBuddyManager().getState(), Event.createEvent(BuddyStateEventType.BUDDY_ONLINE_STATE_CHANGED, buddy, null));
            }
        };
    }
}
