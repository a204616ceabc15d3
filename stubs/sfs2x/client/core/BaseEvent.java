package sfs2x.client.core;

import java.util.Map;

/**
 * Stand-in for the SmartFoxServer 2X Java client's BaseEvent (the client API): a type and its
 * arguments.
 */
public class BaseEvent {
    private final String type;
    private final Map<String, Object> arguments;

    public BaseEvent(String type, Map<String, Object> arguments) {
        this.type = type;
        this.arguments = arguments;
    }

    public String getType() {
        return type;
    }

    public Map<String, Object> getArguments() {
        return arguments;
    }

    @Override
    public String toString() {
        return "{BaseEvent type: " + type + ", arguments: " + arguments + "}";
    }
}
