package com.brasavo.smarty.sdk.internal.sm;

/**
 * Represents a command for the state machine.
 * Event handlers return instances of this class to tell the state machine what to do next.
 * 
 * @param <State> Type of state of State Machine
 * @param <EventType> Type of event type of State Machine
 */
public class Command<State, EventType> {

    /**
     * SWITCH_STATE changes the state and NOOP does nothing. The two unexpected types are logged
     * and passed to the optional handlers.
     */
    enum Type {

        SWITCH_STATE,
        NOOP,
        UNEXPECTED_EVENT,
        UNEXPECTED_STATE
    }

    /**
     * A single shared instance serves every type argument. It holds no state, event or data, so
     * every caller sees the same null getters.
     */
    private static final Command NOOP = new Command(Type.NOOP);

    public static <State, EventType> Command<State, EventType> noop() {
        return NOOP;
    }

    /**
     * The data becomes the payload of the enter event sent to the new state. Switching to the
     * current state, compared by equals, is ignored.
     */
    public static <State, EventType> Command<State, EventType> switchState(State state, Object data) {
        Command<State, EventType> cmd = new Command<State, EventType>(Type.SWITCH_STATE);
        cmd.state = state;
        cmd.data = data;
        return cmd;
    }

    /**
     * The state and event are recorded for the error log.
     */
    public static <State, EventType> Command<State, EventType> unexpectedEvent(State state, Event event) {
        Command<State, EventType> cmd = new Command<State, EventType>(Type.UNEXPECTED_EVENT);
        cmd.state = state;
        cmd.event = event;
        return cmd;
    }

    public static <State, EventType> Command<State, EventType> unexpectedState(State state) {
        Command<State, EventType> cmd = new Command<State, EventType>(Type.UNEXPECTED_STATE);
        cmd.state = state;
        return cmd;
    }

    private Type type;
    private State state;
    private Event<EventType> event;
    private Object data;

    private Command(Type type) {
        this.type = type;
    }

    Type getType() {
        return type;
    }

    State getState() {
        return state;
    }

    Event getEvent() {
        return event;
    }

    Object getData() {
        return data;
    }
}
