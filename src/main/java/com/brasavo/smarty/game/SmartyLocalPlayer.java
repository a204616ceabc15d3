package com.brasavo.smarty.game;

import com.brasavo.smarty.sdk.AuthenticationListener;
import com.brasavo.smarty.sdk.ConnectionListener;
import com.brasavo.smarty.sdk.GameRoom;
import com.brasavo.smarty.sdk.Room;
import com.brasavo.smarty.sdk.Smarty;
import com.brasavo.smarty.sdk.User;

import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Wraps the local game player. Passes game state to it once all users have loaded their resources,
 * and reports the game and leaves the game room when the game finishes.
 *
 * Losing the connection or logging out is counted as a quit of the local player.
 */
public class SmartyLocalPlayer implements GamePlayer, GamePlayer.Listener, ConnectionListener,
        AuthenticationListener, Room.UserListener, GameRoom.StateListener {

    //region Fields

    private static final Logger logger;

    static {
        logger = LoggerFactory.getLogger(SmartyLocalPlayer.class);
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
     * Wrapped local game player.
     */
    private GamePlayer gamePlayer;

    /**
     * Current game state.
     */
    private GameState gameState;

    /**
     * Set when the game has finished and the player waits until everybody else leaves the game room
     * before quitting.
     */
    private boolean waitUntilEveryoneElseLeaveRoom;

    /**
     * The listener of {@link SmartyLocalPlayer} state changes.
     */
    private Listener listener;

    /**
     * Postpones actions until all users in the game room have loaded their resources.
     */
    private RunActionWhenAllUsersLoadedResources runActionWhenAllUsersLoadedResources;

    /**
     * Set when the connection was lost or the user logged out before any game state; the quit is
     * then marked on each game state that comes.
     */
    private boolean quitBeforeGameState;

    //endregion

    //region Lifetime

    /**
     * Construct Smarty local game player instance.
     *
     * @param smarty Smarty instance.
     * @param gameRoom Game room.
     * @param gamePlayer GamePlayer interface implementation.
     */
    public SmartyLocalPlayer(Smarty smarty, GameRoom gameRoom, GamePlayer gamePlayer) {
        // Unlike the remote host, listeners are registered in the constructor, so events start
        // arriving as soon as the object exists.
        this.smarty = smarty;
        this.gameRoom = gameRoom;
        this.gamePlayer = gamePlayer;
        this.gameState = null;
        this.waitUntilEveryoneElseLeaveRoom = false;

        this.runActionWhenAllUsersLoadedResources = new RunActionWhenAllUsersLoadedResources(gameRoom, this);

        // State changes of the wrapped player pass through this object before reaching its own
        // listener.
        this.gamePlayer.setListener(this);

        setup();
    }

    private void setup() {
        logger.debug("Setup");

        smarty.addConnectionListener(this);
        smarty.addAuthenticationListener(this);
        gameRoom.addUserListener(this);
        gameRoom.addStateListener(this);

        runActionWhenAllUsersLoadedResources.init();
    }

    private void tearDown() {
        logger.debug("Tear down");

        smarty.removeConnectionListener(this);
        smarty.removeAuthenticationListener(this);
        gameRoom.removeUserListener(this);
        gameRoom.removeStateListener(this);

        runActionWhenAllUsersLoadedResources.deinit();
    }

    //endregion

    //region GamePlayer interface

    @Override
    public int getId() {
        return gamePlayer.getId();
    }

    @Override
    public void processGameState(GameState gs) {
        // Once the game is finished and this player is waiting for the others to leave, no more
        // game state may arrive.
        if (waitUntilEveryoneElseLeaveRoom) {
            throw new AssertionError("Shouldn't get game state while waiting until everybody else leave room");
        }

        gameState = gs;

        // The flag stays set: without a connection or login the resources can't be marked loaded,
        // so each later state is handed on as the quit too.
        if (quitBeforeGameState) {
            onQuit();
            return;
        }

        logger.debug("Processing game state. mySelf: {}, gameState: {}", this, gameState);

        // Mark own resources as loaded if not done yet, then pass the game state on
        // once all users have loaded their resources.
        if (!gameRoom.isUserResourcesLoaded(smarty.getMySelf())) {
            // Own resources are marked loaded before the action is queued, so this user already
            // counts as loaded.
            gameRoom.setMyResourcesLoaded();
        }

        // The action reads the field when it runs, so if it is postponed, the wrapped player gets
        // the latest state, not the one from this call.
        runActionWhenAllUsersLoadedResources.run(new Runnable() {
            @Override
            public void run() {
                gamePlayer.processGameState(gameState);
            }
        });
    }

    @Override
    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public void onGamePlayerStateChange(GamePlayer gamePlayer, GameState gs) {
        gameState = gs;

        // A finished game is reported and the room left before the listener hears of it. A quitter
        // leaves at once, the last user in the room leaves at once, and anyone else waits in
        // onUserExitRoom.
        if (gameState.isFinished()) {
            logger.debug("Game finished. mySelf: {}, gameState: {}", this, gameState);

            final boolean iQuit = gameState.isPlayerQuitter(getId());
            if (iQuit) {
                logger.debug("Quitting. mySelf: {}, gameState: {}", this, gameState);

                quit(new Runnable() {
                    @Override
                    public void run() {
                        notifyGameStateChanged(gameState);
                    }
                });
            } else if (gameRoom.getJoinedUsers().size() == 1) {
                logger.debug("Everybody already left room. Quitting. mySelf: {}, gameState: {}", this, gameState);

                quit(new Runnable() {
                    @Override
                    public void run() {
                        notifyGameStateChanged(gameState);
                    }
                });
            } else {
                logger.debug("Waiting until everybody leave room. mySelf: {}, gameState: {}", this, gameState);

                // The listener is not notified yet; that happens once the others have left.
                waitUntilEveryoneElseLeaveRoom = true;
            }
        } else {
            logger.debug("Game state changed. mySelf: {}, gameState: {}", this, gameState);

            notifyGameStateChanged(gameState);
        }
    }

    private void onQuit() {
        // With no game state yet, the quit is marked on the next one, in processGameState.
        if (gameState == null) {
            quitBeforeGameState = true;
            return;
        }

        // The wrapped player decides what follows. Its reply comes back through
        // onGamePlayerStateChange.
        gameState.playerQuit(getId());
        gamePlayer.processGameState(gameState);
    }

    private void quit(final Runnable completionHandler) {
        // Tearing down first removes the user listener, so onUserExitRoom cannot start a second
        // quit while reporting.
        tearDown();

        // Finish off the game by reporting the result. Then leave the room.
        if (smarty.isAuthenticated()) {
            SmartyGameReporter.report(smarty, gameState, SmartyLocalPlayer.this, new Runnable() {
                @Override
                public void run() {
                    logger.debug("Leave game room");
                    smarty.getGameManager().cancel();

                    if (completionHandler != null) {
                        completionHandler.run();
                    }
                }
            });
        } else {
            // Without authentication, nothing is reported and the room is not left here, but the
            // handler still runs.
            if (completionHandler != null) {
                completionHandler.run();
            }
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
    public void onConnection(Smarty smarty) {

    }

    @Override
    public void onConnectionFailed(Smarty smarty) {

    }

    @Override
    public void onConnectionLost(Smarty smarty) {
        logger.debug("Connection lost. mySelf: {}", this);

        onQuit();
    }

    @Override
    public void onLogin(Smarty smarty) {

    }

    @Override
    public void onLoginError(Smarty smarty, com.brasavo.smarty.sdk.Error error) {

    }

    @Override
    public void onLogout(Smarty smarty) {
        logger.debug("Logout. Quiting. mySelf: {}", this);

        onQuit();
    }

    @Override
    public void onUserEnterRoom(Room gameRoom, User user) {

    }

    @Override
    public void onUserExitRoom(Room room, User user) {
        // Acts only while waiting after a finished game; any other exit is ignored.
        if (waitUntilEveryoneElseLeaveRoom && room.getJoinedUsers().size() == 1) {
            logger.debug("Everybody left room. Now my turn. mySelf: {}, gameState: {}", this, gameState);

            quit(new Runnable() {
                @Override
                public void run() {
                    // Cleared only after the report has finished and the room was left.
                    waitUntilEveryoneElseLeaveRoom = false;

                    notifyGameStateChanged(gameState);
                }
            });
        }
    }

    @Override
    public void onStateChange(GameRoom gameRoom) {

    }

    //endregion

    //region Log utils

    @Override
    public String toString() {
        return String.format(Locale.US, "{%s gamePlayer: %s}", getClass().getSimpleName(), gamePlayer);
    }

    //endregion
}
