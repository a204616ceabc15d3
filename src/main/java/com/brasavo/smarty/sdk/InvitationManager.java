/*
 * Tracks game invitations sent and received over a SmartFox connection, routing every input
 * through one state machine. Connection and login callbacks from Smarty, the SmartFox "invitation"
 * and "invitationReply" events, the two public send methods and a repeating Retryer each wrap
 * their input in an Event and pass it to stateMachine.handleEvent, so the manager's own list
 * changes happen inside processEvent. The machine moves through NOT_CONNECTED, NOT_AUTHENTICATED
 * and READY. Only READY handles invitation events, and connection loss or logout drops back from
 * any state. Sent invitations wait in sentInvitations for a matching reply. Received ones stay in
 * receivedInvitations until answered locally, expired by TICK events, or READY is left, and each
 * change is reported through three Listeners groups.
 */
package com.brasavo.smarty.sdk;

import com.brasavo.smarty.sdk.internal.sm.Command;
import com.brasavo.smarty.sdk.internal.sm.Event;
import com.brasavo.smarty.sdk.internal.sm.StateMachine;
import com.brasavo.smarty.sdk.internal.utils.EventLoop;
import com.brasavo.smarty.sdk.internal.utils.Listeners;
import com.brasavo.smarty.sdk.internal.utils.Retryer;
import com.smartfoxserver.v2.entities.data.ISFSObject;
import com.smartfoxserver.v2.exceptions.SFSException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import sfs2x.client.core.BaseEvent;
import sfs2x.client.core.IEventListener;
import sfs2x.client.entities.SFSUser;
import sfs2x.client.requests.IRequest;
import sfs2x.client.requests.game.InvitationReplyRequest;
import sfs2x.client.requests.game.InviteUsersRequest;

class InvitationManager {

    //
    // Constants
    //

    private final static Logger logger = LoggerFactory.getLogger(InvitationManager.class);

    /**
     * SmartFox event types subscribed to in init; the dispatcher in createSmartFoxEventListener
     * compares against these same strings.
     */
    private final static String[] OBSERVED_EVENTS = new String[]{
            "invitation",
            "invitationReply"
    };

    //
    // StateListener
    //

    public interface StateListener {
        void onStateEnter(InvitationManager manager, State state);

        void onStateExit(InvitationManager manager, State state);
    }

    //
    // InvitationSendingListener
    //

    public interface InvitationSendingListener {

        void onInvitationSend(InvitationManager manager, Invitation invitation);

        void onInvitationReceivedReply(InvitationManager manager, Invitation invitation);
    }

    //
    // InvitationReceivingListener
    //

    public interface InvitationReceivingListener {

        void onReceiveInvitation(InvitationManager manager, Invitation invitation);

        void onReceivedInvitationExpirationTick(InvitationManager manager, Invitation invitation);

        void onReceivedInvitationReply(InvitationManager manager, Invitation invitation);
    }

    //
    // Enums
    //

    public enum State {
        NOT_CONNECTED,
        NOT_AUTHENTICATED,
        READY
    }

    /**
     * CONNECTION, CONNECTION_LOST, LOGIN and LOGOUT come from the Smarty listeners. RECEIVED_*
     * come from SmartFox events, SEND_* from the public send methods, and TICK from the retryer.
     */
    public enum EventType {
        CONNECTION,
        CONNECTION_LOST,
        LOGIN,
        LOGOUT,
        SEND_INVITATION,
        RECEIVED_INVITATION,
        SEND_INVITATION_REPLY,
        RECEIVED_INVITATION_REPLY,
        TICK
    }

    //
    // Fields
    //

    private Smarty smarty;
    private StateMachine<State, EventType> stateMachine;
    private IEventListener smartFoxEventListener;
    private ConnectionListener connectionListener;
    private AuthenticationListener authenticationListener;

    /**
     * Starts at 0 and is post-incremented once per handled SEND_INVITATION, so the first call uses
     * 0 and the next 1. Every invitation created in one call shares the value, which is also
     * written into params as "$invPackageId" and later matched against replies.
     */
    private int nextInvitationPackageId;

    /**
     * Holds invitations awaiting an answer; an entry is removed once a matching reply is
     * processed, and leaving READY does not clear this list.
     */
    private List<Invitation> sentInvitations;
    /**
     * Holds invitations not yet answered or expired; cleared when READY is exited.
     */
    private List<Invitation> receivedInvitations;

    /**
     * Produces TICK events; it is switched on when an invitation is received and off whenever
     * receivedInvitations becomes empty or READY is left.
     */
    private Retryer retryer;
    private Listeners<StateListener> stateListeners;
    private Listeners<InvitationSendingListener> invitationSendingListeners;
    private Listeners<InvitationReceivingListener> invitationReceivingListeners;

    //
    // Constructor
    //

    public InvitationManager(Smarty smarty, EventLoop.Handler handler) {
        this.smarty = smarty;
        // smarty must already be assigned here, because createSmartFoxEventListener reads
        // smarty.getHandler() while building the wrapper.
        this.smartFoxEventListener = createSmartFoxEventListener();
        this.stateMachine = new StateMachine<>(this, createEventHandler());
        this.sentInvitations = new ArrayList<>();
        this.receivedInvitations = new ArrayList<>();
        // Each run feeds one TICK into the state machine and reports completion at once; the first
        // numeric argument is 1000 and the second 0.
        this.retryer = new Retryer("InvitationManager", 1000, 0, handler, new Retryer.Action() {
            @Override
            public void run(Retryer.Action.CompletionHandler completionHandler) {
                InvitationManager.this.stateMachine.handleEvent(Event.createEvent(EventType.TICK, InvitationManager.this, null));
                completionHandler.onFinish();
            }
        });
        this.connectionListener = createConnectionListener();
        this.authenticationListener = createAuthenticationListener();
        this.stateListeners = new Listeners<>(this);
        this.invitationSendingListeners = new Listeners<>(this);
        this.invitationReceivingListeners = new Listeners<>(this);
        // init comes last because it registers listeners that reach into stateMachine and the
        // Listeners objects, all of which must already exist.
        init(smarty);
    }
    
    //
    // toString
    //

    @Override
    public String toString() {
        return String.format(Locale.US,
                "{%s smarty: %s, state: %s}",
                getClass().getSimpleName(), smarty, stateMachine.getState());
    }

    //
    // Init
    //

    private void init(Smarty smarty) {
        smarty.addConnectionListener(connectionListener);
        smarty.addAuthenticationListener(authenticationListener);
        for (String event : OBSERVED_EVENTS) {
            smarty.getSmartFox().addEventListener(event, smartFoxEventListener);
        }
        // Bridges the generic state machine callbacks to this manager's own StateListener group.
        stateMachine.addStateListener(new StateMachine.StateListener<State>() {
            @Override
            public void onStateEnter(StateMachine stateMachine, State state) {
                notifyStateEnter(state);
            }

            @Override
            public void onStateExit(StateMachine stateMachine, State state) {
                notifyStateExit(state);
            }
        });
        // Starts in NOT_CONNECTED; processEvent moves on only when CONNECTION and then LOGIN
        // events arrive.
        stateMachine.start(State.NOT_CONNECTED);
    }

    //
    // Sending
    //

    public void sendInvitation(List<Integer> inviteesIds, int secondsForAnswer, Data params) {
        // Packs the arguments in the order the SEND_INVITATION branch unpacks them: ids, seconds,
        // params. Outside READY the event reaches unexpectedEvent and nothing is sent.
        stateMachine.handleEvent(Event.createEvent(EventType.SEND_INVITATION, this, Arrays.asList(inviteesIds, secondsForAnswer, params)));
    }

    public void sendInvitationReply(Invitation invitation, InvitationReply reply) {
        // Packs invitation then reply, the order the SEND_INVITATION_REPLY branch reads them; like
        // sending, this only acts in READY.
        stateMachine.handleEvent(Event.createEvent(EventType.SEND_INVITATION_REPLY, this, Arrays.asList(invitation, reply)));
    }

    //
    // Getters
    //

    public List<Invitation> getSentInvitations() {
        // Returns the manager's own list, so callers see entries added and removed as events are
        // processed.
        return sentInvitations;
    }

    /**
     * Linear search by id. It returns null when no entry matches, including after the invitation
     * was replied to, expired, or cleared on leaving READY.
     */
    public Invitation getReceivedInvitation(int invitationId) {
        for (Invitation invitation : receivedInvitations) {
            if (invitation.getId() == invitationId) {
                return invitation;
            }
        }
        return null;
    }

    public List<Invitation> getReceivedInvitations() {
        return receivedInvitations;
    }

    //
    // State listeners
    //

    public boolean containsStateListener(StateListener listener) {
        return stateListeners.containsListener(listener);
    }

    public void addStateListener(StateListener listener) {
        stateListeners.addListener(listener);
    }

    public void removeStateListener(StateListener listener) {
        stateListeners.removeListener(listener);
    }

    /**
     * Invoked from the state machine bridge in init on every state entry, with the manager passed
     * as source.
     */
    private void notifyStateEnter(final State state) {
        logger.debug("Notify state enter. state: {}, im: {}", state, this);
        stateListeners.notifyListeners(new Listeners.Notifier<StateListener>() {
            @Override
            public void notify(StateListener listener) {
                listener.onStateEnter(InvitationManager.this, state);
            }
        });
    }

    private void notifyStateExit(final State state) {
        logger.debug("Notify state exit. state: {}, im: {}", state, this);
        stateListeners.notifyListeners(new Listeners.Notifier<StateListener>() {
            @Override
            public void notify(StateListener listener) {
                listener.onStateExit(InvitationManager.this, state);
            }
        });
    }

    //
    // Invitation sending listeners
    //

    public boolean containsInvitationSendingListener(InvitationSendingListener listener) {
        return invitationSendingListeners.containsListener(listener);
    }

    public void addInvitationSendingListener(InvitationSendingListener listener) {
        invitationSendingListeners.addListener(listener);
    }

    public void removeInvitationSendingListener(InvitationSendingListener listener) {
        invitationSendingListeners.removeListener(listener);
    }

    /**
     * Called once per created invitation after the request has been handed to SmartFox.
     */
    private void notifyInvitationSend(final Invitation invitation) {
        logger.debug("Notify invitation send. invitation: {}", invitation);
        invitationSendingListeners.notifyListeners(new Listeners.Notifier<InvitationSendingListener>() {
            @Override
            public void notify(InvitationSendingListener listener) {
                listener.onInvitationSend(InvitationManager.this, invitation);
            }
        });
    }

    /**
     * Called after the reply is stored on the invitation but before it is removed from
     * sentInvitations, so listeners still find it in that list.
     */
    private void notifyInvitationReceivedReply(final Invitation invitation) {
        logger.debug("Notify invitation received reply. invitation: {}", invitation);
        invitationSendingListeners.notifyListeners(new Listeners.Notifier<InvitationSendingListener>() {
            @Override
            public void notify(InvitationSendingListener listener) {
                listener.onInvitationReceivedReply(InvitationManager.this, invitation);
            }
        });
    }

    //
    // Invitation receiving listeners
    //

    public boolean containsInvitationReceivingListener(InvitationReceivingListener listener) {
        return invitationReceivingListeners.containsListener(listener);
    }

    public void addInvitationReceivingListener(InvitationReceivingListener listener) {
        invitationReceivingListeners.addListener(listener);
    }

    public void removeInvitationReceivingListener(InvitationReceivingListener listener) {
        invitationReceivingListeners.removeListener(listener);
    }

    private void notifyReceiveInvitation(final Invitation invitation) {
        logger.debug("Notify receive invitation. invitation: {}", invitation);
        invitationReceivingListeners.notifyListeners(new Listeners.Notifier<InvitationReceivingListener>() {
            @Override
            public void notify(InvitationReceivingListener listener) {
                listener.onReceiveInvitation(InvitationManager.this, invitation);
            }
        });
    }

    /**
     * Sent on each TICK for every received invitation that has no reply and has not yet reached
     * its answer time.
     */
    private void notifyReceivedInvitationExpirationTick(final Invitation invitation) {
        logger.debug("Notify received invitation expiration tick. invitation: {}", invitation);
        invitationReceivingListeners.notifyListeners(new Listeners.Notifier<InvitationReceivingListener>() {
            @Override
            public void notify(InvitationReceivingListener listener) {
                listener.onReceivedInvitationExpirationTick(InvitationManager.this, invitation);
            }
        });
    }

    /**
     * Shared by local replies sent through SEND_INVITATION_REPLY and by expiry on TICK; in both
     * cases the reply is already set.
     */
    private void notifyReceivedInvitationReply(final Invitation invitation) {
        logger.debug("Notify received invitation reply. invitation: {}", invitation);
        invitationReceivingListeners.notifyListeners(new Listeners.Notifier<InvitationReceivingListener>() {
            @Override
            public void notify(InvitationReceivingListener listener) {
                listener.onReceivedInvitationReply(InvitationManager.this, invitation);
            }
        });
    }

    //
    // Event handler
    //

    private StateMachine.EventHandler<State, EventType> createEventHandler() {
        return new StateMachine.EventHandler<State, EventType>() {
            @Override
            public Command<State, EventType> processEvent(State state, Event<EventType> event) {
                // These two events are tested before the per-state switch, so they apply in every
                // state.
                if (event.getType() == EventType.CONNECTION_LOST) {
                    return Command.switchState(State.NOT_CONNECTED, null);
                } else if (event.getType() == EventType.LOGOUT) {
                    return Command.switchState(State.NOT_AUTHENTICATED, null);
                } else {
                    // An event a state does not match reaches the break after its case and
                    // then unexpectedEvent.
                    switch (state) {
                        //
                        // NOT_CONNECTED
                        //
                        case NOT_CONNECTED: {
                            // Entering or leaving NOT_CONNECTED needs no work; any other event
                            // besides CONNECTION reaches the break below.
                            if (event.isEnter()) {
                                return Command.noop();
                            } else if (event.isExit()) {
                                return Command.noop();
                            } else if (event.getType() == EventType.CONNECTION) {
                                return Command.switchState(State.NOT_AUTHENTICATED, null);
                            }
                            break;
                        }

                        //
                        // NOT_AUTHENTICATED
                        //
                        case NOT_AUTHENTICATED: {
                            // Same pattern as NOT_CONNECTED, with LOGIN as the only event that
                            // moves on.
                            if (event.isEnter()) {
                                return Command.noop();
                            } else if (event.isExit()) {
                                return Command.noop();
                            } else if (event.getType() == EventType.LOGIN) {
                                return Command.switchState(State.READY, null);
                            }
                            break;
                        }

                        //
                        // READY
                        //
                        case READY: {
                            // READY is the only state that handles sending, receiving, replying
                            // and ticks.
                            if (event.isEnter()) {
                                return Command.noop();
                            } else if (event.isExit()) {
                                //
                                // Reset
                                //
                                receivedInvitations.clear();
                                retryer.setEnabled(false);
                                // Leaving READY clears receivedInvitations above and stops the
                                // ticks. sentInvitations is kept.
                                return Command.noop();
                            } else if (event.getType() == EventType.SEND_INVITATION) {
                                //
                                // Obtain data
                                //
                                List eventData = (List) event.getData();
                                // These unchecked casts depend on the list order built in
                                // sendInvitation.
                                List<Integer> inviteesIds = (List<Integer>) eventData.get(0);
                                int secondsForAnswer = (Integer) eventData.get(1);
                                Data params = (Data) eventData.get(2);
                                //
                                // Log
                                //
                                logger.debug("Send invitation. inviteesIds: {}, secondsForAnswer: {}, params: {}",
                                        inviteesIds, secondsForAnswer, params);
                                //
                                // Remove duplicates / invalid ids
                                //
                                Set<Integer> uniqueInviteesIds = new HashSet<>();
                                List<Integer> properInvitees = new ArrayList<>(inviteesIds.size());
                                for (Integer inviteeId : inviteesIds) {
                                    // -1 counts as an invalid id. Example: ids [5, -1, 5, 7] give
                                    // properInvitees [5, 7], logging once for the -1 and once for
                                    // the second 5.
                                    if (inviteeId.intValue() == -1) {
                                        logger.error("Invitee has invalid id. He might be offline. Ignoring. inviteeId: {}", inviteeId);
                                        continue;
                                    }
                                    if (!uniqueInviteesIds.add(inviteeId)) {
                                        logger.error("Duplicated inviteeId. Ignoring. inviteeId: {}", inviteeId);
                                        continue;
                                    }
                                    properInvitees.add(inviteeId);
                                }
                                //
                                // Create invitation package
                                //
                                int invitationPackageId = nextInvitationPackageId++;
                                // The caller's params object is changed in place, gaining
                                // "$invPackageId" and "$inviterProfile", and the same object is
                                // shared by every SentInvitation created below.
                                params.putInt("$invPackageId", invitationPackageId);
                                DataArray profile = smarty.getMySelf().getProfile().toDataArray();
                                params.putDataArray("$inviterProfile", profile);
                                // One timestamp is shared by all invitations in the package.
                                Date now = new Date();
                                //
                                // Create invitations
                                //
                                List<SentInvitation> invitations = new ArrayList<>(properInvitees.size());
                                // One SentInvitation per remaining invitee, all carrying the same
                                // package id, secondsForAnswer and params.
                                for (Integer inviteeId : properInvitees) {
                                    SentInvitation invitation = new SentInvitation(invitationPackageId, now, smarty.getMySelf(),
                                            inviteeId, secondsForAnswer, params);
                                    invitations.add(invitation);
                                }
                                //
                                // Send
                                //
                                IRequest request = new InviteUsersRequest(toSFSInvitees(properInvitees), secondsForAnswer,
                                        params.getSfsObject());
                                // Invitations are recorded before the request is sent, and
                                // listeners are told only after the send call returns.
                                sentInvitations.addAll(invitations);
                                smarty.getSmartFox().send(request);
                                //
                                // Notify listeners
                                //
                                for (Invitation invitation : invitations) {
                                    notifyInvitationSend(invitation);
                                }
                                //
                                // Done
                                //
                                return Command.noop();
                            } else if (event.getType() == EventType.RECEIVED_INVITATION_REPLY) {
                                //
                                // Obtain reply data
                                //
                                List eventData = (List) event.getData();
                                // The invitee id and reply are built in onSmartFoxInvitationReply
                                // from the SmartFox event arguments.
                                int inviteeId = (Integer) eventData.get(0);
                                InvitationReply reply = (InvitationReply) eventData.get(1);
                                //
                                // Find
                                //
                                Invitation invitation = null;
                                // EXPIRED replies are matched by invitee alone. ACCEPT and REFUSE
                                // also need the package id, because one package can hold several
                                // invitees and one invitee can have several packages pending.
                                switch (reply.getType()) {
                                    case EXPIRED: {
                                        //
                                        // Expired reply: match the first unreplied invitation
                                        // sent to this invitee
                                        //
                                        for (Invitation inv : sentInvitations) {
                                            // Takes the first match in list order. Example:
                                            // invitee 7 with pending packages 0 and 1 added in
                                            // that order has package 0 marked expired.
                                            if (!inv.hasReply() && inv.getInviteeId() == inviteeId) {
                                                invitation = inv;
                                                break;
                                            }
                                        }
                                        //
                                        // Done
                                        //
                                        break;
                                    }
                                    case ACCEPT:
                                    case REFUSE: {
                                        //
                                        // Normal reply
                                        //
                                        Integer invitationPackageId = reply.getData().getInt("$invPackageId");
                                        for (Invitation inv : sentInvitations) {
                                            if (invitationPackageId == inv.getId() && inv.getInviteeId() == inviteeId) {
                                                // A match that already has a reply leaves invitation
                                                // null, so the "failed to find" error below is
                                                // logged as well.
                                                if (!inv.hasReply()) {
                                                    invitation = inv;
                                                } else {
                                                    logger.error("Invitation was already replied. invitation: {}", inv);
                                                }
                                                break;
                                            }
                                        }
                                        //
                                        // Done
                                        //
                                        break;
                                    }
                                    default: {
                                        logger.error("Unsupported invitation reply. invitationReply: {}", reply);
                                        break;
                                    }
                                }
                                //
                                // Process
                                //
                                if (invitation != null) {
                                    // Store, notify, then remove: listeners see the reply on the
                                    // invitation while it is still in sentInvitations.
                                    invitation.setReply(reply);
                                    notifyInvitationReceivedReply(invitation);
                                    sentInvitations.remove(invitation);
                                } else {
                                    logger.error("Failed to find invitation matching invitation reply. reply: {}", reply);
                                }
                                //
                                // Done
                                //
                                return Command.noop();
                            } else if (event.getType() == EventType.RECEIVED_INVITATION) {
                                // The data is the ReceivedInvitation built in
                                // onSmartFoxInvitation, stamped with the local time of arrival.
                                ReceivedInvitation invitation = (ReceivedInvitation) event.getData();
                                receivedInvitations.add(invitation);
                                notifyReceiveInvitation(invitation);
                                // TICK events keep coming while there are received invitations.
                                // Each path that empties the list switches them off again.
                                retryer.setEnabled(true);
                                return Command.noop();
                            } else if (event.getType() == EventType.SEND_INVITATION_REPLY) {
                                //
                                // Obtain data
                                //
                                List eventData = (List) event.getData();
                                Invitation invitation = (Invitation) eventData.get(0);
                                InvitationReply reply = (InvitationReply) eventData.get(1);
                                logger.debug("Send invitation reply. invitation: {}, reply: {}", invitation, reply);
                                //
                                // Validate
                                //
                                if (invitation instanceof ReceivedInvitation && receivedInvitations.contains(invitation)) {
                                    if (!invitation.hasReply()) {
                                        //
                                        // Prepare
                                        //
                                        ReceivedInvitation receivedInvitation = (ReceivedInvitation) invitation;
                                        // Copies the package id into the reply data so the
                                        // inviting side's ACCEPT/REFUSE branch can match it by
                                        // "$invPackageId".
                                        reply.getData().putInt("$invPackageId", invitation.getData().getInt("$invPackageId"));
                                        receivedInvitation.setReply(reply);
                                        // Removed before the request is sent and listeners are
                                        // told, so a listener no longer finds it through
                                        // getReceivedInvitation.
                                        receivedInvitations.remove(receivedInvitation);
                                        //
                                        // Send
                                        //
                                        IRequest request = new InvitationReplyRequest(receivedInvitation.getSfsInvitation(),
                                                reply.getType().getCode(), reply.getData().getSfsObject());
                                        smarty.getSmartFox().send(request);
                                        //
                                        // Notify listeners
                                        //
                                        notifyReceivedInvitationReply(invitation);
                                        //
                                        // Stop ticks when there are no invitations left
                                        //
                                        if (receivedInvitations.isEmpty()) {
                                            retryer.setEnabled(false);
                                        }
                                    } else {
                                        logger.error("Invitation has been already replied. invitation: {}", invitation);
                                    }
                                } else {
                                    logger.error("Unknown invitation. invitation: {}", invitation);
                                }
                                //
                                // Done
                                //
                                return Command.noop();
                            } else if (event.getType() == EventType.TICK) {
                                //
                                // Check expired invitations
                                //
                                Date now = new Date();
                                // Removing from the ArrayList inside the for-each loop would throw
                                // ConcurrentModificationException.
                                List<Invitation> invitationsToRemove = new ArrayList<>();
                                //
                                // Collect expired invitations first, so they can be removed
                                // after the iteration
                                //
                                for (Invitation invitation : receivedInvitations) {
                                    if (!invitation.hasReply()) {
                                        // Integer division truncates toward zero. Example: with
                                        // secondsForAnswer 30, an invitation received 29999 ms ago
                                        // gives 29 and only gets a tick, while at 30500 ms it
                                        // gives 30 and expires.
                                        long diffSeconds = (now.getTime() - invitation.getDate().getTime()) / 1000;
                                        if (diffSeconds >= invitation.getSecondsForAnswer()) {
                                            //
                                            // Expired invitation
                                            //
                                            invitationsToRemove.add(invitation);
                                        } else {
                                            //
                                            // Notify listeners about ticks
                                            //
                                            notifyReceivedInvitationExpirationTick(invitation);
                                        }
                                    }
                                }
                                //
                                // Finalize expiration of invitationsToRemove
                                //
                                for (Invitation invitation : invitationsToRemove) {
                                    // Expiry is handled locally: an EXPIRED reply with null data
                                    // is stored and reported, but no request is sent to SmartFox.
                                    invitation.setReply(new InvitationReply(InvitationReply.Type.EXPIRED, null));
                                    notifyReceivedInvitationReply(invitation);
                                    receivedInvitations.remove(invitation);
                                    //
                                    // Stop ticks when there are no invitations left
                                    //
                                    if (receivedInvitations.isEmpty()) {
                                        // Checked after each removal, so ticks stop as soon as the
                                        // last received invitation expires.
                                        retryer.setEnabled(false);
                                    }
                                }
                                //
                                // Done
                                //
                                return Command.noop();
                            }
                            // Any other event in READY falls through to unexpectedEvent below.
                            break;
                        }

                        default:
                            // Reached only by a state value outside the three cases above.
                            return Command.unexpectedState(state);
                    }
                    //
                    // Unexpected event
                    //
                    return Command.unexpectedEvent(state, event);
                }
            }
        };
    }

    private ConnectionListener createConnectionListener() {
        return new ConnectionListener() {
            @Override
            public void onConnection(Smarty smarty) {
                // Here this is the anonymous ConnectionListener, not the manager, so it is what
                // gets passed as the event source.
                stateMachine.handleEvent(Event.createEvent(EventType.CONNECTION, this, null));
            }

            // A failed connection leaves the state unchanged.
            @Override
            public void onConnectionFailed(Smarty smarty) {
            }

            @Override
            public void onConnectionLost(Smarty smarty) {
                stateMachine.handleEvent(Event.createEvent(EventType.CONNECTION_LOST, this, null));
            }
        };
    }

    private AuthenticationListener createAuthenticationListener() {
        return new AuthenticationListener() {
            @Override
            public void onLogin(Smarty smarty) {
                stateMachine.handleEvent(Event.createEvent(EventType.LOGIN, this, null));
            }

            @Override
            public void onLoginError(Smarty smarty, Error error) {
            }

            @Override
            public void onLogout(Smarty smarty) {
                stateMachine.handleEvent(Event.createEvent(EventType.LOGOUT, this, null));
            }
        };
    }

    //
    // SmartFoxEventListener
    //

    private IEventListener createSmartFoxEventListener() {
        // The listener built here is passed smarty's handler; it routes the two observed event
        // types and ignores any other type.
        return new SmartFoxSyncedEventListener(smarty.getHandler(), new IEventListener() {
            @Override
            public void dispatch(BaseEvent event) throws SFSException {
                String type = event.getType();
                if (type.equals("invitation")) {
                    onSmartFoxInvitation(event);
                } else if (type.equals("invitationReply")) {
                    onSmartFoxInvitationReply(event);
                }
            }
        });
    }

    private void onSmartFoxInvitation(BaseEvent event) {
        // The receive time set here is the start of the answer window that TICK measures.
        sfs2x.client.entities.invitation.Invitation sfsInvitation = (sfs2x.client.entities.invitation.Invitation) event.getArguments().get("invitation");
        stateMachine.handleEvent(Event.createEvent(EventType.RECEIVED_INVITATION, this, new ReceivedInvitation(sfsInvitation, new Date(), smarty)));
    }

    private void onSmartFoxInvitationReply(BaseEvent event) {
        sfs2x.client.entities.User sfsInvitee = (sfs2x.client.entities.User) event.getArguments().get("invitee");
        // The numeric reply code is turned into a type by InvitationReply.Type.fromCode, and the
        // raw SFS data is wrapped in Data so the package id can be read.
        int sfsReply = (Integer) event.getArguments().get("reply");
        ISFSObject sfsData = (ISFSObject) event.getArguments().get("data");
        List eventData = Arrays.asList(
                sfsInvitee.getId(),
                new InvitationReply(InvitationReply.Type.fromCode(sfsReply), new Data(sfsData)));
        stateMachine.handleEvent(Event.createEvent(EventType.RECEIVED_INVITATION_REPLY, this, eventData));
    }

    /**
     * Builds one SFSUser per id, with an empty name and false as the third constructor argument;
     * only the ids come from the caller.
     */
    private List<Object> toSFSInvitees(List<Integer> inviteesIds) {
        List<Object> sfsInvitees = new ArrayList<>(inviteesIds.size());
        for (Integer inviteeId : inviteesIds) {
            sfsInvitees.add(new SFSUser(inviteeId, "", false));
        }
        return sfsInvitees;
    }

}
