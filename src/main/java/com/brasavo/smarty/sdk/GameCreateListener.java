/*
 * Callback with the sender and the ids of the invited users.
 */
package com.brasavo.smarty.sdk;

import java.util.List;

public interface GameCreateListener {
    void onGameCreate(Object sender, List<Integer> inviteesIds);
}
