/*
 * Builds a read-only snapshot of one user from a server data object. The static factory reads the
 * id, name, profile array and online flag, and reads the state only when it is present. Callers
 * then read the values through the getters. The profile is wrapped in a UserProfile bound to the
 * given Smarty instance.
 */
package com.brasavo.smarty.sdk;

import com.smartfoxserver.v2.entities.data.ISFSObject;

import java.util.Locale;

class UserInfo {

    private int id;
    private String name;
    private UserProfile profile;
    private boolean online;
    private UserState state;

    static UserInfo createFromSFSObject(ISFSObject sfsObject, Smarty smarty) {
        UserInfo ret = new UserInfo();
        ret.id = sfsObject.getInt("id");
        ret.name = sfsObject.getUtfString("name");
        ret.profile = new UserProfile(null, sfsObject.getSFSArray("profile"), false, smarty);
        ret.online = sfsObject.getBool("online");

        // The state key may be missing or hold an explicit null. In either case state stays null,
        // and toString prints it as null.
        if (sfsObject.containsKey("state") && !sfsObject.isNull("state")) {
            ret.state = UserState.fromSfsState(sfsObject.getUtfString("state"));
        }
        return ret;
    }

    @Override
    public String toString() {
        return String.format(Locale.US, "{%s id: %d, name: %s, profile: %s, online: %s, state: %s}",
                this.getClass().getSimpleName(), getId(), getName(), getProfile(), Boolean.toString(isOnline()), getState()
        );
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public UserProfile getProfile() {
        return profile;
    }

    public boolean isOnline() {
        return online;
    }

    public UserState getState() {
        return state;
    }
}
