package com.brasavo.smarty.game;

import com.brasavo.smarty.sdk.Data;
import com.brasavo.smarty.sdk.GameRoom;
import com.brasavo.smarty.sdk.Room;
import com.brasavo.smarty.sdk.Smarty;
import com.brasavo.smarty.sdk.User;
import com.brasavo.smarty.sdk.internal.utils.ErrorMessage;

import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Represents a remote user of the game room as a game player. Game state is sent to that user
 * through the game room and game state received from that user is passed to the listener.
 */
public class SmartyRemotePlayer implements GamePlayer, Room.UserListener, GameRoom.StateListener, GameRoom.MessageListener {

    //region Fields

    private static final Logger logger;

    static {
        logger = LoggerFactory.getLogger(SmartyRemotePlayer.class);
    }

    /**
     * Smarty instance.
     */
    private Smarty smarty;

    /**
     * Current Smarty game room.
     */
    private GameRoom gameRoom;

    /**
     * Game room player - communication with player goes through him.
     */
    private User gameRoomPlayer;

    /**
     * Current game state.
     */
    private GameState gameState;

    /**
     * Game state serializer - converts game state to and from serialized data.
     */
    private GameStateSerializer gameStateSerializer;

    /**
     * The listener of {@link SmartyRemotePlayer} state changes.
     */
    private Listener listener;

    /**
     * Postpones actions until all users in the game room have loaded their resources.
     */
    private RunActionWhenAllUsersLoadedResources runActionWhenAllUsersLoadedResources;

    /**
     * Flag which determines if only the game state difference should be sent.
     */
    private boolean sendGameStateDiff;

    /**
     * Serialized game state data. Used to generate an incremental difference of a game state and
     * reconstruct the difference along with communication updates.
     */
    private Data gameStateData;

    /**
     * Set when the user left the game room before any game state; the quit is marked on the first one.
     */
    private boolean quitBeforeGameState;

    //endregion

    //region Lifetime

    /**
     * Constructs the remote game player instance.
     *
     * @param smarty Smarty instance.
     * @param gameRoom Game room.
     * @param playerId id of game room player for which game state will be synced.
     * @param gameStateSerializer Game state serializer/deserializer.
     * @throws IllegalArgumentException if the game room does not contain a {@link User}
     *                                  with the given player id.
     */
    public SmartyRemotePlayer(Smarty smarty, GameRoom gameRoom, int playerId, GameStateSerializer gameStateSerializer) {
        this.smarty = smarty;
        this.gameRoom = gameRoom;
        // All messages are sent to and accepted from this user, so it must already be in the room.
        this.gameRoomPlayer = gameRoom.getUserById(playerId);

        if (gameRoomPlayer == null) {
            String errorMsg = ErrorMessage.withContext("Initializing SmartyRemotePlayer.")
                                          .withCause("Failed to find player with playerId=" + playerId + " in gameRoom=" + gameRoom + ".")
                                          .withSolution("Ensure that playerId is a valid player id in gameRoom=" + gameRoom + ".")
                                          .toString();
            throw new IllegalArgumentException(errorMsg);
        }

        this.gameState = null;
        this.gameStateSerializer = gameStateSerializer;

        this.runActionWhenAllUsersLoadedResources = new RunActionWhenAllUsersLoadedResources(gameRoom, this);
        // Diff mode is on by default. The flag also decides how incoming messages are read, so the
        // other side must use the same setting.
        this.sendGameStateDiff = true;

        setup();
    }

    private void setup() {
        logger.debug("Setup");

        gameRoom.addUserListener(this);
        gameRoom.addStateListener(this);
        gameRoom.addMessageListener(this);

        runActionWhenAllUsersLoadedResources.init();
    }

    private void tearDown() {
        logger.debug("Tear down");

        gameRoom.removeUserListener(this);
        gameRoom.removeStateListener(this);
        gameRoom.removeMessageListener(this);

        runActionWhenAllUsersLoadedResources.deinit();
    }

    //endregion

    //region GamePlayer interface

    @Override
    public int getId() {
        return gameRoomPlayer.getId();
    }

    @Override
    public void processGameState(GameState gs) {
        gameState = gs;

        if (quitBeforeGameState) {
            quitBeforeGameState = false;
            onQuit();
            return;
        }

        // Without authentication, or with no current game room, the player is counted as quitter,
        // stops listening, and the listener is notified.
        if (smarty.isAuthenticated()) {
            GameRoom room = smarty.getGameManager().getGameRoom();
            if (room != null) {
                logger.debug("Sending game state. mySelf: {}, gameState: {}", this, gameState);

                // Sending waits until all users have loaded resources. The action reads the field
                // when it runs, so a postponed send carries the latest state.
                runActionWhenAllUsersLoadedResources.run(new Runnable() {
                    @Override
                    public void run() {
                        if (sendGameStateDiff) {
                            Data newGameStateData = gameStateSerializer.gameStateToData(gameState);
                            Data gameStateDataDiff;
                            // gameStateData is the baseline for both directions: the last state
                            // sent here or received in onMessage. With none yet, the diff is
                            // against an empty Data and carries the whole state.
                            if (gameStateData != null) {
                                gameStateDataDiff = DataDiff.createDiff(gameStateData, newGameStateData);
                            } else {
                                gameStateDataDiff = DataDiff.createDiff(new Data(), newGameStateData);
                            }
                            gameRoom.sendMessage(gameStateDataDiff, gameRoomPlayer);
                            // The baseline moves only after sending, so the next diff is against
                            // what this user last got.
                            gameStateData = newGameStateData;
                        } else {
                            gameRoom.sendMessage(gameStateSerializer.gameStateToData(gameState), gameRoomPlayer);
                        }
                    }
                });
            } else {
                onQuit();
            }
        } else {
            // Not authenticated, so force the player to quit here.

            logger.debug("No connection. Quitting.");

            onQuit();
        }
    }

    @Override
    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public void onMessage(GameRoom gameRoom, Data message, User sender) {
        // Messages from other users are ignored.
        if (sender.equals(gameRoomPlayer)) {
            if (sendGameStateDiff) {
                if (gameStateData == null) {
                    gameStateData = DataDiff.applyDiff(new Data(), message);
                } else {
                    gameStateData = DataDiff.applyDiff(gameStateData, message);
                }
                gameState = gameStateSerializer.gameStateFromData(gameStateData);
            } else {
                gameState = gameStateSerializer.gameStateFromData(message);
            }

            // The listener is notified before the check below, so it has already seen the state
            // when the assertion fails.
            notifyGameStateChanged(gameState);

            // A remote player's quit must come from its room exit, never from the state it sends.
            if (gameState.hasPlayerQuit(getId())) {
                throw new AssertionError("Should notify about quit through onUserExitRoom.");
            }
        }
    }

    private void onQuit() {
        // With no game state yet, the quit is marked on the first one, in processGameState.
        if (gameState == null) {
            quitBeforeGameState = true;
            return;
        }

        // The quit is recorded before tearing down. The listener is told only after the room
        // listeners are removed.
        gameState.playerQuit(getId());

        quit(new Runnable() {
            @Override
            public void run() {
                notifyGameStateChanged(gameState);
            }
        });
    }

    /**
     * Unlike the local player, nothing is reported and the room is not left for a remote player.
     */
    private void quit(final Runnable completionHandler) {
        tearDown();

        if (completionHandler != null) {
            completionHandler.run();
        }
    }

    private void notifyGameStateChanged(GameState gameState) {
        if (listener != null) {
            listener.onGamePlayerStateChange(this, gameState);
        }
    }

    //endregion

    //region Listen for events

    @Override
    public void onUserEnterRoom(Room gameRoom, User user) {

    }

    @Override
    public void onUserExitRoom(Room gameRoom, User user) {
        // Only this player's own exit counts as its quit.
        if (user.getId() == getId()) {
            logger.debug("I've left game room. Quitting. mySelf: {}", this);

            onQuit();
        }
    }

    @Override
    public void onStateChange(GameRoom gameRoom) {

    }

    //endregion

    //region Log utils

    @Override
    public String toString() {
        return String.format(Locale.US, "{%s, id: %d}", getClass().getSimpleName(), getId());
    }

    //endregion

    //region Getters/Setters

    /**
     * Get send game state difference flag.
     * @return {@code true} if incremental state update is in use, {@code false} otherwise.
     */
    public boolean isSendGameStateDiff() {
        return sendGameStateDiff;
    }

    /**
     * Set send game state difference flag. If {@code true} only the difference between the current
     * and the last sent game state is sent. If {@code false} the whole game state is sent every time.
     *
     * @param sendGameStateDiff flag value.
     */
    public void setSendGameStateDiff(boolean sendGameStateDiff) {
        this.sendGameStateDiff = sendGameStateDiff;
    }

    //endregion

}
