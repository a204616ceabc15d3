package com.brasavo.smarty.example.game;

import com.brasavo.smarty.game.GamePlayer;
import com.brasavo.smarty.game.GameState;

import java.util.ArrayList;
import java.util.List;

/**
 * The local player of the example game: plays the same number each round, leaves in round
 * quitInRound (or never, with -1), and leaves once the game is finished.
 */
public class SumPlayer implements GamePlayer {

    private final int id;
    private final int number;
    private final int quitInRound;
    private Listener listener;
    /** Every state this player was given, as given. */
    public final List<SumGameState> seen = new ArrayList<>();

    public SumPlayer(int id, int number, int quitInRound) {
        this.id = id;
        this.number = number;
        this.quitInRound = quitInRound;
    }

    @Override
    public int getId() {
        return id;
    }

    @Override
    public void processGameState(GameState gameState) {
        SumGameState s = (SumGameState) gameState;
        seen.add(s.copy());
        if (s.hasPlayerQuit(id) || s.isFinished() || s.round == quitInRound) {
            s.playerQuit(id);
        } else {
            s.moves.put(id, number);
        }
        if (listener != null) {
            listener.onGamePlayerStateChange(this, s);
        }
    }

    @Override
    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public String toString() {
        return "{SumPlayer id: " + id + "}";
    }
}
