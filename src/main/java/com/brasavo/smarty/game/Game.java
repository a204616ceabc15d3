package com.brasavo.smarty.game;

import java.util.List;

/**
 * The rules of a game, provided by the game. Run by {@link GameLocalHost}.
 */
public interface Game {

    GameState getGameState();

    boolean isFinished();

    void playerQuit(int playerId);

    /**
     * Makes the next state from one state per player, in the order of the host's players, null for
     * a player who has quit. The list is the host's own and is cleared afterwards, so it must not be
     * kept.
     */
    void processPlayersGameStates(List<GameState> playersGameStates);
}
