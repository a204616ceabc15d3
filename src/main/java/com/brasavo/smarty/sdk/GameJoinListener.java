/*
 * Callback to join a game through a lobby room's id and password.
 */
package com.brasavo.smarty.sdk;

public interface GameJoinListener {
    void onGameJoin(Object sender, int lobbyRoomId, String lobbyRoomPassword);
}
