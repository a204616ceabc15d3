package com.brasavo.smarty.sdk;

/**
 * The id is sent to the server as the login param "userType" when an account is registered.
 */
public enum UserAccountType {
    NORMAL(0);

    private final int id;

    UserAccountType(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }
}
