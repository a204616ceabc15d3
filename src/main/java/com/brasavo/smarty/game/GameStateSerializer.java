package com.brasavo.smarty.game;

import com.brasavo.smarty.sdk.Data;

/**
 * Turns a game state into data and back, provided by the game. The data must not share nested
 * Data with a live game state, since diffs are applied to it in place.
 */
public interface GameStateSerializer {

    Data gameStateToData(GameState gameState);

    GameState gameStateFromData(Data data);
}
