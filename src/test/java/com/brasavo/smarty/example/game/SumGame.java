/*
 * Applies each round on the host. It adds every submitted move to that player's score and then
 * advances the round, while quit handling and the finished check are delegated to the shared
 * SumGameState.
 */
package com.brasavo.smarty.example.game;

import com.brasavo.smarty.game.Game;
import com.brasavo.smarty.game.GameState;

import java.util.List;
import java.util.Map;

/**
 * Rules of the example game, run on the starting player's device.
 */
public class SumGame implements Game {

    private final SumGameState state;

    public SumGame(SumGameState state) {
        this.state = state;
    }

    @Override
    public GameState getGameState() {
        return state;
    }

    @Override
    public boolean isFinished() {
        return state.isFinished();
    }

    @Override
    public void playerQuit(int playerId) {
        state.playerQuit(playerId);
    }

    @Override
    public void processPlayersGameStates(List<GameState> playersGameStates) {
        for (GameState gs : playersGameStates) {
            // A null entry contributes no moves to the round.
            if (gs == null) {
                continue;
            }
            for (Map.Entry<Integer, Integer> move : ((SumGameState) gs).moves.entrySet()) {
                // Example: a score of 5 and a move of 3 give 8; the int move widens to long before
                // it is stored.
                state.scores.put(move.getKey(), state.scores.get(move.getKey()) + move.getValue());
            }
        }
        state.round++;
    }
}
