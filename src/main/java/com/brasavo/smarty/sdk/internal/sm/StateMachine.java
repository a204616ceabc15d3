/*
 * Runs a state machine whose transitions are decided by one EventHandler: each event goes to the
 * handler together with the current state, and the returned Command says whether to switch state,
 * do nothing, or report an unexpected event or state. handleEvent queues events so that events
 * raised while another is being handled run afterwards, in order. On a switch, listeners and the
 * handler are told about leaving the old state and then entering the new one, and the command
 * returned for the enter event is followed in turn.
 */
package com.brasavo.smarty.sdk.internal.sm;

import com.brasavo.smarty.sdk.internal.utils.Listeners;

import java.util.LinkedList;
import java.util.Locale;
import java.util.Queue;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class StateMachine<State, EventType> {

    private static final Logger logger = LoggerFactory.getLogger(StateMachine.class);

    public interface StateListener<State> {
        void onStateEnter(StateMachine stateMachine, State state);
        void onStateExit(StateMachine stateMachine, State state);
    }

    public interface EventHandler<State, EventType> {
        Command<State, EventType> processEvent(State state, Event<EventType> event);
    }

    public interface UnexpectedEventHandler<State, EventType> {
        void handleUnexpectedEvent(State state, Event<EventType> event);
    }

    public interface UnexpectedStateHandler<State> {
        void handleUnexpectedState(State state);
    }

    private EventHandler<State, EventType> eventHandler;
    private UnexpectedEventHandler<State, EventType> unexpectedEventHandler;
    private UnexpectedStateHandler<State> unexpectedStateHandler;

    private Object owner;
    private Queue<Event<EventType>> eventQueue;
    private boolean processingEventQueue;
    private Listeners<StateListener<State>> stateListeners;

    /**
     * Null before start and after stop; processEvent calls equals on it, so events must only be
     * handled after start.
     */
    private State state;

    public StateMachine(Object owner, EventHandler<State, EventType> eventHandler) {
        this.owner = owner;
        this.eventQueue = new LinkedList<Event<EventType>>();
        this.stateListeners = new Listeners<StateListener<State>>(this);
        this.eventHandler = eventHandler;
    }

    /**
     * The first state receives an enter event with null data through the normal queue, so the
     * handler may switch state at once; state listeners are not told about this first state.
     */
    public void start(State state) {
        this.state = state;
        handleEvent(Event.<EventType>enterEvent(null));
    }

    /**
     * The exit event for the current state is processed and then the state is cleared; state
     * listeners are not notified.
     */
    public void stop() {
        handleEvent(Event.<EventType>exitEvent());
        this.state = null;
    }

    public State getState() {
        return state;
    }

    @Override
    public String toString() {
        return String.format(Locale.US, "{%s state: %s}", getClass().getSimpleName(), getState());
    }

    public void handleEvent(Event<EventType> event) {
        logger.trace("Event. owner: {}, event: {}", owner, event);

        // Queue the event
        eventQueue.add(event);

        // Process events in queue
        if (!processingEventQueue) {
            // The flag makes nested calls, such as handleEvent called from the handler or from a
            // listener, only add to the queue; the outer loop then takes them in FIFO order once
            // the current event is done.
            processingEventQueue = true;
            while (!eventQueue.isEmpty()) {
                Event<EventType> queuedEvent = eventQueue.poll();
                processEvent(queuedEvent);
            }
            processingEventQueue = false;
        }
    }

    /**
     * Follows chains of transitions. If the handler returns switchState(B, d) in state A:
     * listeners get exit A, the handler gets exit in A, the state becomes B, the handler gets
     * enter in B with d, listeners get enter B, and the command returned for that enter is handled
     * next, which may switch again.
     */
    private void processEvent(Event<EventType> event) {
        Command<State, EventType> cmd = processStateEvent(state, event);
        while (true) {
            switch (cmd.getType()) {

                case SWITCH_STATE:
                    State newState = cmd.getState();
                    Object enterEventParameter = cmd.getData();
                    // Switching to the state that is already current does nothing: no exit, no
                    // enter and no notifications.
                    if (!state.equals(newState)) {
                        notifyStateExit(state);
                        // The command returned for the exit event is not acted on.
                        processStateEvent(state, Event.<EventType>exitEvent());
                        state = newState;
                        cmd = processStateEvent(state, Event.<EventType>enterEvent(enterEventParameter));
                        notifyStateEnter(state);
                        // Goes back to the switch with the enter event's command; every other path
                        // reaches the break below, which ends the loop.
                        continue;
                    }
                    break;

                case NOOP:
                    break;

                case UNEXPECTED_EVENT:
                    // The event is logged and handed to the optional handler; the state stays
                    // unchanged.
                    logger.error("Unexpected event. owner: {}, state: {}, event: {}", owner, cmd.getState(), cmd.getEvent());
                    if (unexpectedEventHandler != null) {
                        unexpectedEventHandler.handleUnexpectedEvent(state, event);
                    }
                    break;

                case UNEXPECTED_STATE:
                    // The state is logged and handed to the optional handler; the state stays
                    // unchanged.
                    logger.error("Unknown state. owner: {}, state: {}", owner, cmd.getState());
                    if (unexpectedStateHandler != null) {
                        unexpectedStateHandler.handleUnexpectedState(state);
                    }
                    break;

            }
            break;
        }
    }

    private Command<State, EventType> processStateEvent(State state, Event<EventType> event) {
        logger.debug("Process event. owner: {}, state: {}, event: {}", owner, state, event);
        return eventHandler.processEvent(state, event);
    }

    public boolean containsStateListener(StateListener<State> stateListener) {
        return stateListeners.containsListener(stateListener);
    }

    public void addStateListener(StateListener<State> stateListener) {
        stateListeners.addListener(stateListener);
    }

    public void removeStateListener(StateListener<State> stateListener) {
        stateListeners.removeListener(stateListener);
    }

    /**
     * Each listener receives this machine and the state just entered.
     */
    private void notifyStateEnter(final State state) {
        logger.debug("Notify state enter. owner: {}, state: {}", owner, state);
        stateListeners.notifyListeners(new Listeners.Notifier<StateListener<State>>() {
            @Override
            public void notify(StateListener<State> listener) {
                listener.onStateEnter(StateMachine.this, state);
            }
        });
    }

    private void notifyStateExit(final State state) {
        logger.debug("Notify state exit. owner: {}, state: {}", owner, state);
        stateListeners.notifyListeners(new Listeners.Notifier<StateListener<State>>() {
            @Override
            public void notify(StateListener<State> listener) {
                listener.onStateExit(StateMachine.this, state);
            }
        });
    }

    public UnexpectedEventHandler getUnexpectedEventHandler() {
        return unexpectedEventHandler;
    }

    public void setUnexpectedEventHandler(UnexpectedEventHandler<State, EventType> unexpectedEventHandler) {
        this.unexpectedEventHandler = unexpectedEventHandler;
    }

    public UnexpectedStateHandler getUnexpectedStateHandler() {
        return unexpectedStateHandler;
    }

    public void setUnexpectedStateHandler(UnexpectedStateHandler<State> unexpectedStateHandler) {
        this.unexpectedStateHandler = unexpectedStateHandler;
    }
}
