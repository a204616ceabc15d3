package com.brasavo.smarty.game;

/**
 * A player of a game. Gets each round's state and answers it once through its listener.
 */
public interface GamePlayer {

    /**
     * The SmartFox user id of the player.
     */
    int getId();

    void processGameState(GameState gameState);

    /**
     * @param listener the listener to tell of the player's state, or null to stop telling.
     */
    void setListener(Listener listener);

    interface Listener {
        void onGamePlayerStateChange(GamePlayer gamePlayer, GameState gameState);
    }
}
