package com.brasavo.smarty.game;

import com.brasavo.smarty.sdk.AuthenticationListener;
import com.brasavo.smarty.sdk.ConnectionListener;
import com.brasavo.smarty.sdk.Data;
import com.brasavo.smarty.sdk.GameRoom;
import com.brasavo.smarty.sdk.Room;
import com.brasavo.smarty.sdk.Smarty;
import com.brasavo.smarty.sdk.User;
import com.brasavo.smarty.sdk.internal.utils.ErrorMessage;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Game host whose game logic runs on the starting player of the game room. Game state of the local
 * game player is sent to that player and game state received from it is passed to the local game player.
 *
 * Note: When the connection is lost or the local smarty user logs out, the local game player is
 * counted as quitter.
 */
public class SmartyGameRemoteHost implements GameHost, GamePlayer.Listener, ConnectionListener, AuthenticationListener, Room.UserListener,
        GameRoom.StateListener, GameRoom.MessageListener {

    //region Fields

    private static final Logger logger;

    static {
        logger = LoggerFactory.getLogger(SmartyGameRemoteHost.class);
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
     * The starting player of the game room, which hosts the game.
     */
    private User gameRoomHostPlayer;

    /**
     * Local user game player instance for the remote host.
     */
    private GamePlayer gamePlayer;

    /**
     * Current game state.
     */
    private GameState gameState;

    /**
     * Game state serializer - converts game state to and from serialized data.
     */
    private GameStateSerializer gameStateSerializer;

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
     * Listener to notify about game finish.
     */
    private GameHost.OnFinishListener onFinishListener;

    //endregion

    //region Lifetime

    /**
     * Construct Smarty game remote host instance.
     *
     * @param smarty Smarty instance.
     * @param gameRoom Game room.
     * @param gamePlayer Local user player instance for remote host.
     * @param gameState Game state.
     * @param gameStateSerializer Game state serializer/deserializer.
     * @throws IllegalStateException if the game room has no starting player.
     */
    public SmartyGameRemoteHost(Smarty smarty, GameRoom gameRoom, GamePlayer gamePlayer,
                                GameState gameState, GameStateSerializer gameStateSerializer) {
        this.smarty = smarty;
        this.gameRoom = gameRoom;
        // Game state is only accepted from this user and only sent to it. A room without a
        // starting player therefore cannot run this host, so construction fails rather than
        // running with no peer.
        this.gameRoomHostPlayer = gameRoom.getStartingPlayer();
        if (gameRoomHostPlayer == null) {
            String errorMsg = ErrorMessage.withContext("Initializing SmartyGameRemoteHost.")
                                          .withCause("Failed to find starting player in gameRoom=" + gameRoom + ".")
                                          .withSolutionReportBug()
                                          .toString();
            throw new IllegalStateException(errorMsg);
        }
        this.gamePlayer = gamePlayer;
        this.gameState = gameState;
        this.gameStateSerializer = gameStateSerializer;
        // Diff mode is on by default. The same flag also decides how incoming messages are read,
        // so the host side must use the same setting. A diff read as a full state, or the reverse,
        // yields a wrong game state.
        this.sendGameStateDiff = true;
    }

    @Override
    public GameState getGameState() {
        return gameState;
    }

    @Override
    public void start() {
        // Listeners are registered before the resources flag is set, so no message or room event
        // that follows setting the flag is missed.
        setup();

        // The flag is only set once; if resources are already marked loaded, nothing is changed.
        if (!gameRoom.isUserResourcesLoaded(smarty.getMySelf())) {
            gameRoom.setMyResourcesLoaded();
        }
    }

    @Override
    public OnFinishListener getOnFinishListener() {
        return onFinishListener;
    }

    /**
     * Set game finish listener. The listener is notified when the game finishes.
     *
     * @param onFinishListener listener to notify about game end.
     */
    @Override
    public void setOnFinishListener(OnFinishListener onFinishListener) {
        this.onFinishListener = onFinishListener;
    }

    private void setup() {
        logger.debug("Setup");

        gamePlayer.setListener(this);
        smarty.addConnectionListener(this);
        smarty.addAuthenticationListener(this);
        gameRoom.addUserListener(this);
        gameRoom.addStateListener(this);
        gameRoom.addMessageListener(this);
    }

    private void tearDown() {
        logger.debug("Tear down");

        smarty.removeConnectionListener(this);
        smarty.removeAuthenticationListener(this);
        gameRoom.removeUserListener(this);
        gameRoom.removeStateListener(this);
        gameRoom.removeMessageListener(this);
        gamePlayer.setListener(null);
    }

    private int getId() {
        return gamePlayer.getId();
    }

    //endregion

    //region Game state processing

    @Override
    public void onMessage(GameRoom gameRoom, Data message, User sender) {
        // Messages from any other user are ignored.
        if (sender.equals(gameRoomHostPlayer)) {
            if (sendGameStateDiff) {
                // gameStateData is the diff baseline for both directions: it holds the last state
                // either received here or sent in onGamePlayerStateChange. With no baseline yet,
                // the diff is applied to an empty Data, so the first diff must carry the whole
                // state.
                if (gameStateData == null) {
                    gameStateData = DataDiff.applyDiff(new Data(), message);
                } else {
                    gameStateData = DataDiff.applyDiff(gameStateData, message);
                }
                // The full state is rebuilt from the patched data each time, not from the diff
                // alone.
                gameState = gameStateSerializer.gameStateFromData(gameStateData);
            } else {
                gameState = gameStateSerializer.gameStateFromData(message);
            }

            logger.debug("Received game state. gameState: {}", gameState);

            gamePlayer.processGameState(gameState);
        }
    }

    @Override
    public void onGamePlayerStateChange(GamePlayer gamePlayer, GameState gs) {
        gameState = gs;

        // A local quit is not sent to the host. The game is reported and finished here instead.
        if (gameState.hasPlayerQuit(getId())) {
            logger.debug("Player quit. gameState: {}", gameState);
            quit();
        } else {
            logger.debug("Sending game state. gameState: {}", gameState);
            if (sendGameStateDiff) {
                // Example: with no baseline and new state S, the diff is taken against an empty
                // Data and carries all of S. The next call diffs against S.
                Data newGameStateData = gameStateSerializer.gameStateToData(gameState);
                Data gameStateDataDiff;
                if (gameStateData != null) {
                    gameStateDataDiff = DataDiff.createDiff(gameStateData, newGameStateData);
                } else {
                    gameStateDataDiff = DataDiff.createDiff(new Data(), newGameStateData);
                }
                gameRoom.sendMessage(gameStateDataDiff, gameRoomHostPlayer);
                // The baseline moves only after sending, so the next diff is against what the host
                // last got from this side.
                gameStateData = newGameStateData;
            } else {
                gameRoom.sendMessage(gameStateSerializer.gameStateToData(gameState), gameRoomHostPlayer);
            }
        }
    }

    private void onQuit(int playerId) {
        // Marks the player as quitter and hands the state to the local player. Any reply comes
        // back through onGamePlayerStateChange, which calls quit() once the local player has quit.
        gameState.playerQuit(playerId);
        gamePlayer.processGameState(gameState);
    }


    private void quit() {
        // Listeners are removed first so no further room or connection events reach this host
        // while reporting.
        tearDown();

        // Finish off the game by reporting the result and then leaving the room.
        if (smarty.isAuthenticated()) {
            // Reporting needs an authenticated session. Without one, the game finishes without a
            // report and the room is not left here.
            SmartyGameReporter.report(smarty, gameState, gamePlayer, new Runnable() {
                @Override
                public void run() {
                    logger.debug("Leave game room");
                    // The room is left only after all report requests have finished.
                    smarty.getGameManager().cancel();
                    onFinish();
                }
            });
        } else {
            logger.error("Failed to report. Not authenticated.");
            onFinish();
        }
    }

    //endregion

    //region Listen for events

    @Override
    public void onConnection(Smarty smarty) {

    }

    @Override
    public void onConnectionFailed(Smarty smarty) {

    }

    @Override
    public void onConnectionLost(Smarty smarty) {
        logger.debug("Connection lost.");
        // Losing the connection counts the local player as quitter.
        onQuit(getId());
    }

    @Override
    public void onLogin(Smarty smarty) {

    }

    @Override
    public void onLoginError(Smarty smarty, com.brasavo.smarty.sdk.Error error) {

    }

    @Override
    public void onLogout(Smarty smarty) {
        logger.debug("Logout. Quiting.");
        onQuit(getId());
    }

    @Override
    public void onUserEnterRoom(Room gameRoom, User user) {

    }

    @Override
    public void onUserExitRoom(Room gameRoom, User user) {
        // Any other user leaving counts as that user quitting. The local user's own exit is
        // ignored here.
        if (user.getId() != getId()) {
            logger.debug("Opponent left game room. userId: {}", user.getId());
            onQuit(user.getId());
        }
    }

    @Override
    public void onStateChange(GameRoom gameRoom) {
        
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

    //region Helpers

    private void onFinish() {
        logger.debug("Game finished.");

        // The listener is optional; with none set, the finish is only logged.
        if (onFinishListener != null) {
            onFinishListener.onFinish(this);
        }
    }

    //endregion

}
