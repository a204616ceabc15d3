package com.brasavo.smarty.example.game;

import com.brasavo.smarty.game.GamePlayer;
import com.brasavo.smarty.game.GameState;

import java.util.ArrayList;
import java.util.List;

/**
 * The local player of the example game, driven by its user: each round the user plays a number or
 * quits. Once the game is finished, or the player was made to quit, it leaves at once.
 */
public class SumPlayer implements GamePlayer {

    private final int id;
    private Listener listener;
    /** The state waiting for the user's move, or null. */
    private SumGameState toMove;
    /** Every state this player was given, as given (what its screen would show). */
    public final List<SumGameState> seen = new ArrayList<>();

    public SumPlayer(int id) {
        this.id = id;
    }

    @Override
    public int getId() {
        return id;
    }

    @Override
    public void processGameState(GameState gameState) {
        SumGameState s = (SumGameState) gameState;
        seen.add(s.copy());
        toMove = s;
        if (s.isFinished() || s.hasPlayerQuit(id)) {
            quit();
        }
    }

    public boolean isToMove() {
        return toMove != null;
    }

    public void play(int number) {
        toMove.moves.put(id, number);
        answer();
    }

    public void quit() {
        toMove.playerQuit(id);
        answer();
    }

    private void answer() {
        SumGameState s = toMove;
        toMove = null;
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
