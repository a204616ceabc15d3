/*
 * Hosts a round loop in one process, with the host and the players calling each other directly.
 * Players report by calling onGamePlayerStateChange. The reports are queued and drained by
 * handleReceivedGameStates, which sends each one either to quit handling or to that player's slot
 * in receivedStates. When every player who has not quit has filled its slot, the game processes
 * all states together, the slots are cleared and the new state is broadcast. Once the game is
 * finished and every player has quit, the finish listener is called.
 */
package com.brasavo.smarty.game;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Runs a game locally. Each round it collects one state per player, processes them together once
 * all who have not quit have reported, then broadcasts the result to every player.
 */
public class GameLocalHost implements GameHost, GamePlayer.Listener {

  private static final Logger logger = LoggerFactory.getLogger(GameLocalHost.class);

  private Game game;
  /**
   * One slot per player, in the same order as gamePlayers. A null slot means no state has been
   * received from that player this round.
   */
  private List<GameState> receivedStates;
  private List<GamePlayer> gamePlayers;
  /**
   * FIFO queue of reports not yet handled.
   */
  private List<GameStateInfo> receivedGameStates;
  private OnFinishListener onFinishListener;
  /**
   * True only while broadcastGameState is looping over the players.
   */
  private boolean broadcasting;

  public GameLocalHost(Game game, List<GamePlayer> gamePlayers) {
    this.game = game;
    this.gamePlayers = gamePlayers;
    receivedGameStates = new LinkedList<GameStateInfo>();
    receivedStates = new ArrayList<GameState>();
    // Filling the list with nulls lets handlePlayerGameState set a slot by player index.
    for (GamePlayer player : gamePlayers) {
      receivedStates.add(null);
    }

    // Registers as the listener of every player, so their reports come back to
    // onGamePlayerStateChange.
    for (GamePlayer gp : gamePlayers) {
      gp.setListener(this);
    }
  }

  @Override
  public GameState getGameState() {
    return game.getGameState();
  }

  public List<GamePlayer> getGamePlayers() {
    return gamePlayers;
  }

  @Override
  public void start() {
    logger.info("Game start. gamePlayers: {}", gamePlayers);
    logger.debug("Game state: {}", game.getGameState());
    // Reports that players make synchronously during this first broadcast are only queued, so they
    // are handled by the next line.
    broadcastGameState(game.getGameState());

    handleReceivedGameStates();
  }

  @Override
  public OnFinishListener getOnFinishListener() {
    return onFinishListener;
  }

  @Override
  public void setOnFinishListener(OnFinishListener onFinishListener) {
    this.onFinishListener = onFinishListener;
  }

  private void broadcastGameState(GameState gameState) {
    logger.debug("Sending game state. gameState: {}, gamePlayers: {}", gameState, gamePlayers);
    broadcasting = true;
    for (GamePlayer gamePlayer : gamePlayers) {
      // Each player receives its own copy() result rather than the host's game state object.
      gamePlayer.processGameState(gameState.copy());
    }
    broadcasting = false;
  }

  private void handleReceivedGameStates() {
    // Handling one report can trigger a broadcast that queues more reports, and the loop keeps
    // going until none remain.
    while (!receivedGameStates.isEmpty()) {
      GameStateInfo gsi = receivedGameStates.remove(0);
      handleReceivedGameState(gsi.sender, gsi.gameState);
    }

    // Finish is signalled only after the queue is empty and every player is marked quit, by id, in
    // the game state.
    if (game.isFinished()) {
      boolean allPlayersQuitted = true;
      for (GamePlayer gamePlayer : gamePlayers) {
        allPlayersQuitted &= game.getGameState().hasPlayerQuit(gamePlayer.getId());
      }
      if (allPlayersQuitted) {
        onFinish();
      }
    }
  }

  private void handleReceivedGameState(GamePlayer sender, GameState gameState) {
    // A player signals quitting by marking itself quit in the state it sends.
    if (gameState.hasPlayerQuit(sender.getId())) {
      handlePlayerQuit(sender);
    } else {
      handlePlayerGameState(sender, gameState);
    }
  }

  private void handlePlayerQuit(GamePlayer gamePlayer) {
    if (!game.getGameState().hasPlayerQuit(gamePlayer.getId())) {
      logger.info("Player quits the game. gamePlayer: {}", gamePlayer);

      // Read before playerQuit, so only a game that was still running before this quit gets a
      // rebroadcast.
      boolean gameIsAlreadyFinished = game.isFinished();
      game.playerQuit(gamePlayer.getId());
      if (!gameIsAlreadyFinished) {
        // The others answer the new state again, so the answers of this round start anew.
        Collections.fill(receivedStates, null);
        broadcastGameState(game.getGameState());
      }

    } else {
      logger.error("Player has already quit. gamePlayer: {}", gamePlayer);
    }
  }

  private void handlePlayerGameState(GamePlayer gamePlayer, GameState gameState) {
    if (game.isFinished()) {
      logger.warn("Player send state after game finished." +
              " It can happen when player leaves the game and another player sends game state to the host at the same time." +
              " gamePlayer: {}",
              gamePlayer);
    } else {
      int idx = gamePlayers.indexOf(gamePlayer);
      if (idx == -1) {
        logger.error("Unknown game player. Ignoring. gamePlayer: {}", gamePlayer);
      } else if (receivedStates.get(idx) != null) {
        logger.error("Game player already reported state. Ignoring. gamePlayer: {}", gamePlayer);
      } else {
        // Received gameState
        receivedStates.set(idx, gameState);

        // A player who has quit reports no more; its slot stays null.
        boolean allPlayersReportedGameState = true;
        // Example: with three players where player 1 has quit, the slots [s0, null, s2] count as
        // complete.
        for (int i = 0; i < receivedStates.size(); i++) {
          allPlayersReportedGameState &= (receivedStates.get(i) != null
                  || game.getGameState().hasPlayerQuit(gamePlayers.get(i).getId()));
        }

        if (allPlayersReportedGameState) {
          logger.debug("Process gameStates. receivedGameStates: {}", receivedStates);

          // The same list object is passed, and it is cleared right after this call returns.
          game.processPlayersGameStates(receivedStates);
          Collections.fill(receivedStates, null);

          broadcastGameState(game.getGameState());
        }
      }
    }
  }

  @Override
  public void onGamePlayerStateChange(GamePlayer gamePlayer, GameState gameState) {
    logger.debug("Received game state. gamePlayer: {}, gameState: {}", gamePlayer, gameState);

    GameStateInfo gsi = new GameStateInfo();
    gsi.sender = gamePlayer;
    gsi.gameState = gameState;
    receivedGameStates.add(gsi);

    // During a broadcast the report stays queued, and the loop that started the broadcast drains
    // it afterwards. This keeps one round from being processed inside the player loop of another.
    if (!broadcasting) {
      handleReceivedGameStates();
    }
  }

  private class GameStateInfo {
    GamePlayer sender;
    GameState gameState;
  }

  private void onFinish() {
    logger.debug("Game finished.");

    // Without a listener the finish is only logged.
    if (onFinishListener != null) {
      onFinishListener.onFinish(this);
    }
  }

}
