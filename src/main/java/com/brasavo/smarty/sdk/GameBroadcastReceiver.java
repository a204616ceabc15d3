/*
 * Passes game create and game join requests through LocalBroadcastManager inside the app process.
 * The static broadcast methods pack invitee ids, or a lobby room id and password, into intents.
 * createAndRegisterReceiver registers an instance for both actions. onReceive unpacks the extras
 * and notifies the matching listener set, passing the stored sender. Listeners receive events only
 * if they are added to the instance that was registered.
 */
package com.brasavo.smarty.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.brasavo.smarty.sdk.internal.utils.Listeners;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class GameBroadcastReceiver extends BroadcastReceiver {

    private static final Logger logger = LoggerFactory.getLogger(GameBroadcastReceiver.class);

    public static void broadcastGameCreate(Context context, List<Integer> inviteesIds) {
        logger.debug("Sending game create broardcast. inviteesIds: {}", inviteesIds);

        Intent intent = new Intent(context, GameBroadcastReceiver.class);
        intent.setAction(MatchMakingActivity.ACTION_CREATE);
        // Copied into an ArrayList because putIntegerArrayListExtra accepts only that type;
        // onReceive reads it back with getIntegerArrayListExtra under the same key.
        intent.putIntegerArrayListExtra(MatchMakingActivity.EXTRA_INVTEES_IDS, new ArrayList<Integer>(inviteesIds));

        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(context);
        localBroadcastManager.sendBroadcast(intent);
    }

    public static void broadcastGameJoin(Context context, int lobbyRoomId, String lobbyRoomPassword) {
        logger.debug("Sending game join broadcast. lobbyRoomId: {}", lobbyRoomId);

        Intent intent = new Intent(context, GameBroadcastReceiver.class);
        intent.setAction(MatchMakingActivity.ACTION_JOIN);
        intent.putExtra(MatchMakingActivity.EXTRA_LOBBY_ROOM_ID, lobbyRoomId);
        // The password is passed as given, including null, and onReceive reads it back under the
        // same key.
        intent.putExtra(MatchMakingActivity.EXTRA_LOBBY_ROOM_PASSWORD, lobbyRoomPassword);

        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(context);
        localBroadcastManager.sendBroadcast(intent);
    }

    public static GameBroadcastReceiver createAndRegisterReceiver(Context context, Object sender) {
        // The returned instance is the one that gets the broadcasts, so callers add their
        // listeners to it.
        GameBroadcastReceiver result = new GameBroadcastReceiver(sender);

        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(context);
        // The filter admits only the create and join actions, matching the two branches of
        // onReceive.
        localBroadcastManager.registerReceiver(result, createIntentFilter());

        return result;
    }

    private static IntentFilter createIntentFilter() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(MatchMakingActivity.ACTION_CREATE);
        intentFilter.addAction(MatchMakingActivity.ACTION_JOIN);
        return intentFilter;
    }

    private Object sender;

    public GameBroadcastReceiver(Object sender) {
        // A null sender is replaced by the receiver itself, so listeners always get a non-null
        // sender.
        this.sender = sender != null ? sender : this;
        this.gameCreateListeners = new Listeners<>(this);
        this.gameJoinListeners = new Listeners<>(this);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Any action other than create or join is ignored.
        if (intent.getAction().equals(MatchMakingActivity.ACTION_CREATE)) {
            notifyGameCreate(intent.getIntegerArrayListExtra(MatchMakingActivity.EXTRA_INVTEES_IDS));
        }
        else if (intent.getAction().equals(MatchMakingActivity.ACTION_JOIN)) {
            // If the room id extra is missing, -1 is passed on.
            notifyGameJoin(intent.getIntExtra(MatchMakingActivity.EXTRA_LOBBY_ROOM_ID, -1), intent.getStringExtra(MatchMakingActivity.EXTRA_LOBBY_ROOM_PASSWORD));
        }
    }

    //region Game Create Listeners
    private Listeners<GameCreateListener> gameCreateListeners;

    public boolean containsGameCreateListener(GameCreateListener listener) {
        return gameCreateListeners.containsListener(listener);
    }

    public void addGameCreateListener(GameCreateListener listener) {
        gameCreateListeners.addListener(listener);
    }

    public void removeGameCreateListener(GameCreateListener listener) {
        gameCreateListeners.removeListener(listener);
    }

    private void notifyGameCreate(final List<Integer> inviteesIds) {
        logger.debug("Notify game create. inviteesIds: {}", inviteesIds);

        gameCreateListeners.notifyListeners(new Listeners.Notifier<GameCreateListener>() {
            @Override
            public void notify(GameCreateListener listener) {
                // Listeners get the sender fixed at construction, not the context or the intent.
                listener.onGameCreate(sender, inviteesIds);
            }
        });
    }
    //endregion

    //region Game Join Listeners
    private Listeners<GameJoinListener> gameJoinListeners;

    public boolean containsGameJoinListener(GameJoinListener listener) {
        return gameJoinListeners.containsListener(listener);
    }

    public void addGameJoinListener(GameJoinListener listener) {
        gameJoinListeners.addListener(listener);
    }

    public void removeGameJoinListener(GameJoinListener listener) {
        gameJoinListeners.removeListener(listener);
    }

    private void notifyGameJoin(final int lobbyRoomId, final String lobbyRoomPassword) {
        logger.debug("Notify game join. lobbyRoomId: {}", lobbyRoomId);

        gameJoinListeners.notifyListeners(new Listeners.Notifier<GameJoinListener>() {
            @Override
            public void notify(GameJoinListener listener) {
                // The room id and password come straight from the received intent, so a missing id
                // shows up here as -1.
                listener.onGameJoin(sender, lobbyRoomId, lobbyRoomPassword);
            }
        });
    }
    //endregion
}
