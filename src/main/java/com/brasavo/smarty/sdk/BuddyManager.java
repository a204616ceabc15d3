/*
 * Keeps a local copy of the SmartFoxServer client buddy list as Buddy wrappers, and reports state
 * changes and buddy additions and removals to registered listeners. A StateMachine moves through
 * NOT_CONNECTED, NOT_AUTHENTICATED, INITIALIZING and READY, driven by SmartFox connection, login,
 * logout, connection-lost and buddy-list events. Those events arrive through a
 * SmartFoxSyncedEventListener built on smarty's handler and are routed to the onSmartFox methods.
 * Some of those methods feed the state machine, while others update the buddy collections or
 * forward the change to a single Buddy. The public addBuddy, addBlockedBuddy and removeBuddy calls
 * go through the state machine and are only acted on in READY.
 */
package com.brasavo.smarty.sdk;

import com.brasavo.smarty.sdk.internal.sm.Command;
import com.brasavo.smarty.sdk.internal.sm.Event;
import com.brasavo.smarty.sdk.internal.sm.StateMachine;
import com.brasavo.smarty.sdk.internal.utils.Listeners;
import com.brasavo.smarty.sdk.internal.utils.Pair;
import com.brasavo.smarty.sdk.pendingresult.PendingResult;
import com.smartfoxserver.v2.entities.data.ISFSObject;
import com.smartfoxserver.v2.entities.data.SFSObject;
import com.smartfoxserver.v2.exceptions.SFSException;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import sfs2x.client.core.BaseEvent;
import sfs2x.client.core.IEventListener;
import sfs2x.client.requests.buddylist.AddBuddyRequest;
import sfs2x.client.requests.buddylist.InitBuddyListRequest;
import sfs2x.client.requests.buddylist.RemoveBuddyRequest;

class BuddyManager {

    private static final Logger logger = LoggerFactory.getLogger(BuddyManager.class);
    /**
     * 10 000 ms, so the init request is re-sent 10 s after a buddy error received while
     * INITIALIZING.
     */
    private static final int BUDDY_LIST_INIT_RETRY_DELAY_MS = 10000;

    /**
     * init() registers the listener for exactly these event names, and the dispatch chain in
     * createSmartFoxEventListener compares against the same strings. A new event must be added in
     * both places.
     */
    private static final String[] OBSERVED_EVENTS = {
            "connection", "login", "logout", "connectionLost",
            "buddyListInit", "buddyAdd", "buddyRemove", "buddyOnlineStateChange",
            "buddyBlock", "buddyVariablesUpdate", "buddyError"
    };

    public static interface BuddyListener {

        public void onBuddyAdd(BuddyManager manager, Buddy buddy);

        public void onBuddyRemove(BuddyManager manager, Buddy buddy);
    }

    public static interface StateListener {

        public void onStateEnter(BuddyManager manager, State state);

        public void onStateExit(BuddyManager manager, State state);

    }

    /**
     * The usual path runs in declaration order; logout returns to NOT_AUTHENTICATED and a lost
     * connection returns to NOT_CONNECTED.
     */
    public enum State {

        NOT_CONNECTED,
        NOT_AUTHENTICATED,
        INITIALIZING,
        READY
    }

    /**
     * The first six values are raised from SmartFox events; ADD_BUDDY, ADD_BLOCKED_BUDDY and
     * REMOVE_BUDDY come from the public methods.
     */
    public enum EventType {

        CONNECTION,
        CONNECTION_LOST,
        LOGIN,
        LOGOUT,
        BUDDY_LIST_INIT,
        BUDDY_LIST_ERROR,
        ADD_BUDDY,
        ADD_BLOCKED_BUDDY,
        REMOVE_BUDDY
    }

    private Smarty smarty;
    /**
     * buddies and buddiesByName hold the same Buddy objects and are changed together. Both are
     * filled on entering READY and cleared on leaving it.
     */
    private Collection<Buddy> buddies;
    private Map<String, Buddy> buddiesByName;
    /**
     * Built with a null SmartFox buddy on entering READY and set to null on leaving it. Events
     * flagged isItMe are routed here; this object is never added to buddies or buddiesByName.
     */
    private Buddy mySelf;
    private StateMachine<State, EventType> stateMachine;
    private IEventListener smartFoxEventListener;
    /**
     * A single Runnable instance, so that leaving INITIALIZING can cancel a pending retry by
     * passing the same object to removeEvent.
     */
    private Runnable initBuddyListRetry;
    private Listeners<StateListener> stateListeners;
    private Listeners<BuddyListener> buddyListeners;

    public BuddyManager(Smarty smarty) {
        this.smarty = smarty;
        buddies = new HashSet<Buddy>();
        buddiesByName = new HashMap<String, Buddy>();
        // The machine is created here but only started by init(), at the end of the constructor,
        // once both Listeners objects exist for the notify methods to use.
        stateMachine = new StateMachine<State, EventType>(this, createEventHandler());
        stateMachine.addStateListener(new StateMachine.StateListener<State>() {

            @Override
            public void onStateEnter(StateMachine sm, State state) {
                notifyStateEnter(state);
            }

            @Override
            public void onStateExit(StateMachine sm, State state) {
                notifyStateExit(state);
            }

        });
        smartFoxEventListener = createSmartFoxEventListener();
        initBuddyListRetry = new Runnable() {

            @Override
            public void run() {
                smarty.getSmartFox().send(new InitBuddyListRequest());
            }

        };
        stateListeners = new Listeners<StateListener>(this);
        buddyListeners = new Listeners<BuddyListener>(this);
        // Must stay last: it starts the state machine, whose state listener forwards to
        // stateListeners, which is assigned just above.
        init();
    }

    private void init() {
        for (String event : OBSERVED_EVENTS) {
            smarty.getSmartFox().addEventListener(event, smartFoxEventListener);
        }
        stateMachine.start(State.NOT_CONNECTED);
    }

    @Override
    public String toString() {
        return String.format(Locale.US, "{%s smarty: %s, state: %s}", this.getClass().getSimpleName(), smarty, getState());
    }

    public void addBuddy(String name) {
        // Outside READY, processEvent answers this event with Command.unexpectedEvent and sends no
        // request.
        stateMachine.handleEvent(Event.createEvent(EventType.ADD_BUDDY, this, name));
    }

    public void addBlockedBuddy(String name) {
        stateMachine.handleEvent(Event.createEvent(EventType.ADD_BLOCKED_BUDDY, this, name));
    }

    public void removeBuddy(String name) {
        stateMachine.handleEvent(Event.createEvent(EventType.REMOVE_BUDDY, this, name));
    }

    public State getState() {
        return stateMachine.getState();
    }

    public Buddy getMySelf() {
        return mySelf;
    }

    /**
     * A negative id always gives null. Otherwise buddies is scanned in order and mySelf is checked
     * last; for example, id 5 with no buddy of that id but mySelf.getId() == 5 returns mySelf.
     */
    public Buddy getBuddyById(int id) {
        Buddy buddy = null;
        if (id > -1) {
            for (Buddy b : buddies) {
                if (b.getId() == id) {
                    buddy = b;
                    break;
                }
            }
            if (buddy == null) {
                if (mySelf != null && mySelf.getId() == id) {
                    buddy = mySelf;
                }
            }
        }
        return buddy;
    }

    public Buddy getBuddyByName(String name) {
        // Outside READY the map is empty and mySelf is null, so every name gives null.
        Buddy buddy = buddiesByName.get(name);
        if (buddy == null) {
            if (mySelf != null && mySelf.getName().equals(name)) {
                buddy = mySelf;
            }
        }
        return buddy;
    }

    public Collection<Buddy> getMyBuddies() {
        // A read-only view of the live set, so later adds, removes and the clear on leaving READY
        // show through it.
        return Collections.unmodifiableCollection(buddies);
    }

    public boolean containsStateListener(StateListener listener) {
        return stateListeners.containsListener(listener);
    }

    public void addStateListener(StateListener listener) {
        stateListeners.addListener(listener);
    }

    public void removeStateListener(StateListener listener) {
        stateListeners.removeListener(listener);
    }

    private void notifyStateEnter(final State state) {
        logger.debug("Notify state enter. state: {}, bm: {}", state, this);
        stateListeners.notifyListeners(new Listeners.Notifier<StateListener>() {

            @Override
            public void notify(StateListener listener) {
                listener.onStateEnter(BuddyManager.this, state);
            }

        });
    }

    private void notifyStateExit(final State state) {
        logger.debug("Notify state exit. state: {}, bm: {}", state, this);
        stateListeners.notifyListeners(new Listeners.Notifier<StateListener>() {

            @Override
            public void notify(StateListener listener) {
                listener.onStateExit(BuddyManager.this, state);
            }

        });
    }

    public void addBuddyListener(BuddyListener listener) {
        buddyListeners.addListener(listener);
    }

    public void removeBuddyListener(BuddyListener listener) {
        buddyListeners.removeListener(listener);
    }

    public boolean containsBuddyListener(BuddyListener listener) {
        return buddyListeners.containsListener(listener);
    }

    private void notifyBuddyAdd(final Buddy buddy) {
        logger.debug("Notify buddy add. buddy: {}", buddy);
        buddyListeners.notifyListeners(new Listeners.Notifier<BuddyListener>() {

            @Override
            public void notify(BuddyListener listener) {
                listener.onBuddyAdd(BuddyManager.this, buddy);
            }

        });
    }

    private void notifyBuddyRemove(final Buddy buddy) {
        logger.debug("Notify buddy remove. buddy: {}", buddy);
        buddyListeners.notifyListeners(new Listeners.Notifier<BuddyListener>() {

            @Override
            public void notify(BuddyListener listener) {
                listener.onBuddyRemove(BuddyManager.this, buddy);
            }

        });
    }

    /**
     * For each state, the handler checks the enter and exit events first and then the event types
     * that state accepts. Any other type gives Command.unexpectedEvent.
     */
    private StateMachine.EventHandler<State, EventType> createEventHandler() {
        return new StateMachine.EventHandler<State, EventType>() {

            @Override
            public Command<State, EventType> processEvent(State state, Event<EventType> event) {
                Command command;
                switch (state) {

                    case NOT_CONNECTED:
                        if (event.isEnter()) {
                            // nothing
                            command = Command.noop();
                        } else if (event.isExit()) {
                            // nothing
                            command = Command.noop();
                        } else if (event.getType().equals(EventType.CONNECTION)) {
                            // Only a successful connection raises CONNECTION, because
                            // onSmartFoxConnection drops failed attempts.
                            command = Command.switchState(State.NOT_AUTHENTICATED, null);
                        } else {
                            command = Command.unexpectedEvent(state, event);
                        }
                        break;

                    case NOT_AUTHENTICATED:
                        if (event.isEnter()) {
                            // nothing
                            command = Command.noop();
                        } else if (event.isExit()) {
                            // nothing
                            command = Command.noop();
                        } else if (event.getType().equals(EventType.LOGIN)) {
                            command = Command.switchState(State.INITIALIZING, null);
                        } else if (event.getType().equals(EventType.CONNECTION_LOST)) {
                            command = Command.switchState(State.NOT_CONNECTED, null);
                        } else {
                            command = Command.unexpectedEvent(state, event);
                        }
                        break;

                    case INITIALIZING:
                        if (event.isEnter()) {
                            // If the SmartFox buddy manager is already initialized, the request is
                            // skipped and the machine goes straight to READY. Otherwise READY
                            // waits for BUDDY_LIST_INIT.
                            if (smarty.getSmartFox().getBuddyManager().isInited()) {
                                command = Command.switchState(State.READY, null);
                            } else {
                                smarty.getSmartFox().send(new InitBuddyListRequest());
                                command = Command.noop();
                            }
                        } else if (event.isExit()) {
                            // A retry still pending is dropped; the next entry sends its own
                            // request.
                            smarty.getHandler().removeEvent(initBuddyListRetry);
                            command = Command.noop();
                        } else if (event.getType().equals(EventType.BUDDY_LIST_INIT)) {
                            command = Command.switchState(State.READY, null);
                        } else if (event.getType().equals(EventType.BUDDY_LIST_ERROR)) {
                            // Each buddy error while initializing is logged and the init request
                            // is sent again after BUDDY_LIST_INIT_RETRY_DELAY_MS.
                            @SuppressWarnings("unchecked")
                            Pair<Short, String> d = (Pair<Short, String>) event.getData();
                            Short errorCode = d.first;
                            String errorMessage = d.second;
                            logger.error("Buddy list init error. errorCode: {}, errorMessage: {}", errorCode, errorMessage);
                            // No limit on retries: every error while INITIALIZING posts another
                            // delayed InitBuddyListRequest.
                            smarty.getHandler().postEventDelayed(BUDDY_LIST_INIT_RETRY_DELAY_MS, TimeUnit.MILLISECONDS, initBuddyListRetry);
                            command = Command.noop();
                        } else if (event.getType().equals(EventType.LOGOUT)) {
                            // A logout or a lost connection while initializing leaves the state,
                            // and the exit branch cancels any pending retry.
                            command = Command.switchState(State.NOT_AUTHENTICATED, null);
                        } else if (event.getType().equals(EventType.CONNECTION_LOST)) {
                            command = Command.switchState(State.NOT_CONNECTED, null);
                        } else {
                            command = Command.unexpectedEvent(state, event);
                        }
                        break;

                    case READY:
                        if (event.isEnter()) {
                            // mySelf and the local collections are rebuilt from the SmartFox buddy
                            // list each time READY is entered.
                            mySelf = new Buddy(null, smarty);
                            List<sfs2x.client.entities.Buddy> buddyList = smarty.getSmartFox().getBuddyManager().getBuddyList();
                            Buddy buddy;
                            for (sfs2x.client.entities.Buddy sfsBuddy : buddyList) {
                                buddy = new Buddy(sfsBuddy, smarty);
                                buddies.add(buddy);
                                buddiesByName.put(sfsBuddy.getName(), buddy);
                            }
                            logger.debug("Start. mySelf: {}, buddies: {}",  mySelf, buddies);
                            command = Command.noop();
                        } else if (event.isExit()) {
                            logger.debug("Cleanup");
                            mySelf = null;
                            buddies.clear();
                            buddiesByName.clear();
                            // Marking the SmartFox buddy manager as not initialized makes the next
                            // entry into INITIALIZING send a new InitBuddyListRequest instead of
                            // jumping to READY with the old list.
                            smarty.getSmartFox().getBuddyManager().setInited(false);
                            command = Command.noop();
                        } else if (event.getType().equals(EventType.ADD_BUDDY)) {
                            String name = (String) event.getData();
                            // Only sends the request. The local collections change later, when a
                            // buddyAdd event reaches onSmartFoxBuddyAdd.
                            smarty.getSmartFox().send(new AddBuddyRequest(name));
                            command = Command.noop();
                        } else if (event.getType().equals(EventType.ADD_BLOCKED_BUDDY)) {
                            String name = (String) event.getData();
                            // A custom server request is used instead of a SmartFox buddy request;
                            // the PendingResult it returns is not used here.
                            addBlockedBuddyInternal(name);
                            command = Command.noop();
                        } else if (event.getType().equals(EventType.REMOVE_BUDDY)) {
                            String name = (String) event.getData();
                            // As with adding, the entry is removed locally only when the
                            // buddyRemove event arrives.
                            smarty.getSmartFox().send(new RemoveBuddyRequest(name));
                            command = Command.noop();
                        } else if (event.getType().equals(EventType.LOGOUT)) {
                            command = Command.switchState(State.NOT_AUTHENTICATED, null);
                        } else if (event.getType().equals(EventType.CONNECTION_LOST)) {
                            command = Command.switchState(State.NOT_CONNECTED, null);
                        } else {
                            command = Command.unexpectedEvent(state, event);
                        }
                        break;

                    default:
                        command = Command.unexpectedState(state);
                        break;
                }
                return command;
            }
        };
    }

    private IEventListener createSmartFoxEventListener() {
            return new SmartFoxSyncedEventListener(smarty.getHandler(), new IEventListener() {
                @Override
                public void dispatch(BaseEvent event) throws SFSException {
                    String type = event.getType();
                    // Event types not matched here are ignored.
                    if (type.equals("connection")) {
                        onSmartFoxConnection(event);
                    } else if (type.equals("login")) {
                        onSmartFoxLogin(event);
                    } else if (type.equals("logout")) {
                        onSmartFoxLogout();
                    } else if (type.equals("connectionLost")) {
                        onSmartFoxConnectionLost();
                    } else if (type.equals("buddyListInit")) {
                        onSmartFoxBuddyListInit(event);
                    } else if (type.equals("buddyAdd")) {
                        onSmartFoxBuddyAdd(event);
                    } else if (type.equals("buddyRemove")) {
                        onSmartFoxBuddyRemove(event);
                    } else if (type.equals("buddyOnlineStateChange")) {
                        onSmartFoxBuddyOnlineStateUpdate(event);
                    } else if (type.equals("buddyBlock")) {
                        onSmartFoxBuddyBlock(event);
                    } else if (type.equals("buddyVariablesUpdate")) {
                        onSmartFoxBuddyVariablesUpdate(event);
                    } else if (type.equals("buddyError")) {
                        onSmartFoxBuddyError(event);
                    }
                }
            });
    }

    private void onSmartFoxConnection(BaseEvent event) {
        // When success is false, no event is raised and the machine stays in NOT_CONNECTED.
        Boolean success = (Boolean) event.getArguments().get("success");
        if (success) {
            stateMachine.handleEvent(Event.createEvent(EventType.CONNECTION, this, null));
        }
    }

    private void onSmartFoxLogin(BaseEvent event) {
        stateMachine.handleEvent(Event.createEvent(EventType.LOGIN, this, null));
    }

    private void onSmartFoxLogout() {
        stateMachine.handleEvent(Event.createEvent(EventType.LOGOUT, this, null));
    }

    private void onSmartFoxConnectionLost() {
        stateMachine.handleEvent(Event.createEvent(EventType.CONNECTION_LOST, this, null));
    }

    private void onSmartFoxBuddyListInit(BaseEvent event) {
        stateMachine.handleEvent(Event.createEvent(EventType.BUDDY_LIST_INIT, this, null));
    }

    /**
     * Called whatever the current state, without going through the state machine. The new wrapper
     * is stored in both collections before listeners are told, so getBuddyByName already finds it
     * inside onBuddyAdd.
     */
    private void onSmartFoxBuddyAdd(BaseEvent event) {
        sfs2x.client.entities.Buddy sfsBuddy = (sfs2x.client.entities.Buddy) event.getArguments().get("buddy");
        Buddy buddy = new Buddy(sfsBuddy, smarty);
        logger.debug("Buddy list add. buddy: {}", buddy);
        buddies.add(buddy);
        buddiesByName.put(sfsBuddy.getName(), buddy);
        notifyBuddyAdd(buddy);
    }

    private void onSmartFoxBuddyRemove(BaseEvent event) {
        sfs2x.client.entities.Buddy sfsBuddy = (sfs2x.client.entities.Buddy) event.getArguments().get("buddy");
        Buddy buddy = buddiesByName.get(sfsBuddy.getName());
        logger.debug("Buddy list remove. buddy: {}", buddy);
        // Listeners are notified before removal, so the buddy is still in getMyBuddies and
        // getBuddyByName while onBuddyRemove runs. If the name is not in the map, listeners
        // receive null.
        notifyBuddyRemove(buddy);
        buddies.remove(buddy);
        buddiesByName.remove(sfsBuddy.getName());
    }

    private void onSmartFoxBuddyOnlineStateUpdate(BaseEvent event) {
        sfs2x.client.entities.Buddy sfsBuddy = (sfs2x.client.entities.Buddy) event.getArguments().get("buddy");
        boolean isItMe = (Boolean) event.getArguments().get("isItMe");
        Buddy buddy;
        // isItMe selects mySelf; otherwise the name is looked up among buddies, and if nothing is
        // found the event is only logged.
        if (isItMe) {
            buddy = mySelf;
        } else {
            buddy = buddiesByName.get(sfsBuddy.getName());
        }
        if (buddy != null) {
            buddy.onSmartFoxBuddyOnlineStateChange();
        } else {
            logger.error("Buddy not found. buddyId: {}, buddyName: {}", (sfsBuddy != null ? sfsBuddy.getId() : null), (sfsBuddy != null ? sfsBuddy.getName() : null));
        }
    }

    private void onSmartFoxBuddyBlock(BaseEvent event) {
        sfs2x.client.entities.Buddy sfsBuddy = (sfs2x.client.entities.Buddy) event.getArguments().get("buddy");
        // Block events are looked up only among buddies, never mySelf.
        Buddy buddy = buddiesByName.get(sfsBuddy.getName());
        if (buddy != null) {
            buddy.onSmartFoxBuddyBlock();
        } else {
            logger.error("Buddy not found. buddyId: {}, buddyName: {}", (sfsBuddy != null ? sfsBuddy.getId() : null), (sfsBuddy != null ? sfsBuddy.getName() : null));
        }
    }

    private void onSmartFoxBuddyVariablesUpdate(BaseEvent event) {
        sfs2x.client.entities.Buddy sfsBuddy = (sfs2x.client.entities.Buddy) event.getArguments().get("buddy");
        boolean isItMe = (Boolean) event.getArguments().get("isItMe");
        // The changed variable names are passed unchanged to the Buddy, which handles the update.
        List<String> changedVars = (List<String>) event.getArguments().get("changedVars");
        Buddy buddy;
        if (isItMe) {
            buddy = mySelf;
        } else {
            buddy = buddiesByName.get(sfsBuddy.getName());
        }
        if (buddy != null) {
            buddy.onSmartFoxBuddyVariablesUpdate(changedVars);
        } else {
            logger.error("Buddy not found. buddyId: {}, buddyName: {}", (sfsBuddy != null ? sfsBuddy.getId() : null), (sfsBuddy != null ? sfsBuddy.getName() : null));
        }
    }

    private void onSmartFoxBuddyError(BaseEvent event) {
        Short errorCode = (Short) event.getArguments().get("errorCode");
        String errorMessage = (String) event.getArguments().get("errorMessage");
        // Code and message are packed into a Pair for BUDDY_LIST_ERROR. Only INITIALIZING handles
        // that event; other states answer it with Command.unexpectedEvent.
        stateMachine.handleEvent(Event.createEvent(EventType.BUDDY_LIST_ERROR, this, new Pair<Short, String>(errorCode, errorMessage)));
    }

    /**
     * Sends "buddies.addBlockedBuddy" with the userName parameter through the task manager. The
     * converter ignores the response object and returns null, so the PendingResult signals only
     * completion or failure.
     */
    private PendingResult<Void> addBlockedBuddyInternal(String userName) {
        ISFSObject params = new SFSObject();
        params.putUtfString("userName", userName);
        Request request = new Request("buddies.addBlockedBuddy", params);
        RequestTask<Void> rq = new RequestTask<Void>(request, smarty.getRequestSender(), new RequestTask.ResultConverter<Void>() {

            @Override
            public Void convert(ISFSObject sfsObject) {
                return null;
            }
        });
        return smarty.getTaskManager().runTask(rq);
    }

}
