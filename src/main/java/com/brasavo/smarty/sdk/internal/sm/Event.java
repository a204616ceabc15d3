/*
 * Carries one input to the state machine: either a marker for entering or leaving a state, or a
 * typed event with a sender and a payload. Instances come only from the static factories, since
 * both constructors are private.
 */
package com.brasavo.smarty.sdk.internal.sm;

import java.util.Locale;

public class Event<EventType> {

    /**
     * Enter markers carry data, which the state machine takes from a switchState command; type and
     * sender stay null.
     */
    public static <EventType> Event<EventType> enterEvent(Object data) {
        Event<EventType> event = new Event<EventType>(true, false);
        event.data = data;
        return event;
    }

    /**
     * Exit markers carry no data; events from createEvent have both flags false.
     */
    public static <EventType> Event<EventType> exitEvent() {
        return new Event<EventType>(false, true);
    }

    public static <EventType> Event<EventType> createEvent(EventType type, Object sender, Object data) {
        return new Event<EventType>(type, sender, data);
    }

    private EventType type;
    private Object sender;
    private Object data;
    private boolean enter;
    private boolean exit;

    private Event(boolean enter, boolean exit) {
        this.enter = enter;
        this.exit = exit;
    }

    private Event(EventType type, Object sender, Object data) {
        this.type = type;
        this.sender = sender;
        this.data = data;
    }

    public EventType getType() {
        return type;
    }

    public Object getSender() {
        return sender;
    }

    public Object getData() {
        return data;
    }

    public boolean isEnter() {
        return enter;
    }

    public boolean isExit() {
        return exit;
    }

    /**
     * Markers print only Enter or Exit, while other events print their type, sender and data, as
     * used in the state machine's log lines.
     */
    @Override
    public String toString() {
        String result;
        if (isEnter()) {
            result = String.format(Locale.US, "{%s type: Enter}", getClass().getSimpleName());
        } else if (isExit()) {
            result = String.format(Locale.US, "{%s type: Exit}", getClass().getSimpleName());
        } else {
            result = String.format(Locale.US, "{%s type: %s, sender: %s, data: %s}", getClass().getSimpleName(), getType(), getSender(), getData());
        }
        return result;
    }
}
