package com.brasavo.smarty.example.game;

import com.brasavo.smarty.game.GameState;

import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * State of the example game: each round every player plays a number that adds to its score; after
 * the last round the highest score wins. A player who leaves before the end loses.
 */
public class SumGameState implements GameState {

    public int round;
    public int rounds;
    /** Score of each player; its keys are the players. */
    public final Map<Integer, Long> scores = new TreeMap<>();
    /** The numbers played this round, each player filling in its own. */
    public final Map<Integer, Integer> moves = new TreeMap<>();
    public final Set<Integer> quit = new TreeSet<>();
    public final Set<Integer> quitters = new TreeSet<>();

    public SumGameState(int rounds, int... playerIds) {
        this.rounds = rounds;
        for (int id : playerIds) {
            scores.put(id, 0L);
        }
    }

    @Override
    public SumGameState copy() {
        SumGameState s = new SumGameState(rounds);
        s.round = round;
        s.scores.putAll(scores);
        s.moves.putAll(moves);
        s.quit.addAll(quit);
        s.quitters.addAll(quitters);
        return s;
    }

    @Override
    public boolean isFinished() {
        return round >= rounds || quitters.size() >= scores.size() - 1;
    }

    @Override
    public boolean hasPlayerQuit(int playerId) {
        return quit.contains(playerId);
    }

    @Override
    public void playerQuit(int playerId) {
        if (!isFinished()) {
            quitters.add(playerId);
        }
        quit.add(playerId);
    }

    @Override
    public boolean isPlayerQuitter(int playerId) {
        return quitters.contains(playerId);
    }

    @Override
    public boolean isPlayerWinner(int playerId) {
        if (quitters.contains(playerId)) {
            return false;
        }
        for (Map.Entry<Integer, Long> e : scores.entrySet()) {
            if (!quitters.contains(e.getKey()) && e.getValue() > scores.get(playerId)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public long getPlayerScore(int playerId) {
        return scores.get(playerId);
    }

    @Override
    public String getLeaderboardIdentifier() {
        return "sum";
    }

    @Override
    public String toString() {
        return "{round: " + round + "/" + rounds + ", scores: " + scores + ", moves: " + moves + ", quit: " + quit
                + ", quitters: " + quitters + "}";
    }
}
