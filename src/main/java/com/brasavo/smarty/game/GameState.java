package com.brasavo.smarty.game;

/**
 * The state of a game, provided by the game.
 */
public interface GameState {

    GameState copy();

    boolean isFinished();

    /**
     * @return true if the player has left the game, before or after it finished.
     */
    boolean hasPlayerQuit(int playerId);

    /**
     * Marks the player as having left the game. Leaving a finished game does not make a quitter.
     */
    void playerQuit(int playerId);

    /**
     * @return true if the player left before the game finished; a quitter's result is not reported.
     */
    boolean isPlayerQuitter(int playerId);

    boolean isPlayerWinner(int playerId);

    long getPlayerScore(int playerId);

    String getLeaderboardIdentifier();
}
