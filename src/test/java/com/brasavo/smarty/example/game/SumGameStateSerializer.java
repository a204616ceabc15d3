/*
 * Converts SumGameState to and from Data. Player ids become decimal string keys because Data keys
 * are strings, and Integer.valueOf parses them back when reading.
 */
package com.brasavo.smarty.example.game;

import com.brasavo.smarty.game.GameState;
import com.brasavo.smarty.game.GameStateSerializer;
import com.brasavo.smarty.sdk.Data;

import java.util.Map;

/**
 * Example game state as Data: round, rounds, scores and moves as nested Data keyed by player id,
 * quit and quitters as int arrays.
 */
public class SumGameStateSerializer implements GameStateSerializer {

    @Override
    public Data gameStateToData(GameState gameState) {
        // Unchecked cast; any other GameState throws ClassCastException.
        SumGameState s = (SumGameState) gameState;
        Data data = new Data();
        data.putInt("round", s.round);
        data.putInt("rounds", s.rounds);
        Data scores = new Data();
        for (Map.Entry<Integer, Long> e : s.scores.entrySet()) {
            // Example: player 7 with score 12 becomes key "7" mapped to 12L in the nested scores
            // Data.
            scores.putLong(e.getKey().toString(), e.getValue());
        }
        data.putData("scores", scores);
        Data moves = new Data();
        for (Map.Entry<Integer, Integer> e : s.moves.entrySet()) {
            moves.putInt(e.getKey().toString(), e.getValue());
        }
        data.putData("moves", moves);
        data.putIntArray("quit", s.quit);
        data.putIntArray("quitters", s.quitters);
        return data;
    }

    @Override
    public GameState gameStateFromData(Data data) {
        // No player ids are passed here, so scores starts empty and is refilled from the stored
        // keys below.
        SumGameState s = new SumGameState(data.getInt("rounds"));
        s.round = data.getInt("round");
        Data scores = data.getData("scores");
        for (String id : scores.getKeys()) {
            // Example: key "7" with value 12 restores scores.put(7, 12L); the TreeMap orders ids
            // numerically, whatever order getKeys returns.
            s.scores.put(Integer.valueOf(id), scores.getLong(id));
        }
        Data moves = data.getData("moves");
        for (String id : moves.getKeys()) {
            s.moves.put(Integer.valueOf(id), moves.getInt(id));
        }
        s.quit.addAll(data.getIntArray("quit"));
        s.quitters.addAll(data.getIntArray("quitters"));
        return s;
    }
}
