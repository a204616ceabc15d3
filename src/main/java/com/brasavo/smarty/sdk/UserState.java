/*
 * Maps the server's state strings "Available" and "Invisible" to enum constants; fromSfsState
 * matches case-sensitively and returns null for null or unrecognized input.
 */
package com.brasavo.smarty.sdk;

enum UserState {
    AVAILABLE("Available"),
    INVISIBLE("Invisible");

    private String name;

    UserState(String name) {
        this.name = name;
    }

    String getName() {
        return name;
    }

    static UserState fromSfsState(String sfsState) {
        if (sfsState != null) {
            for (UserState state : UserState.values()) {
                if (sfsState.equals(state.getName())) {
                    return state;
                }
            }
            return null;
        } else {
            return null;
        }
    }
}
