package com.brasavo.smarty.sdk;

import android.app.Activity;

import com.brasavo.smarty.sdk.internal.unity.UnityUtils;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Unity wrapper of {@link SmartyProvider}.
 */
public class SmartyUnityProvider {

    /**
     * Singleton instance of {@link SmartyUnityProvider}.
     */
    private static SmartyUnityProvider instance;

    /**
     * For logging.
     */
    private static final Logger logger = LoggerFactory.getLogger(SmartyUnityProvider.class);


    /**
     * Initializes {@link SmartyUnityProvider} instance.
     *
     * @param serverAddress          smarty server host name or IP address.
     * @param serverPort             smarty server port
     * @param zoneName               smarty zone name
     * @param gameProtocolVersion    game protocol version
     * @param notificationIconName   name of the drawable resource used as the notification icon
     */
    public static void initialize(final String serverAddress, final int serverPort, final String zoneName, final int gameProtocolVersion, final String notificationIconName) {
        // A second call only logs an error and keeps the first provider; its arguments are
        // ignored, so settings cannot be changed by calling initialize again.
        if (instance == null) {
            SmartyProvider smartyProvider = initializeSmartyProvider(serverAddress, serverPort, zoneName, gameProtocolVersion, notificationIconName);
            instance = new SmartyUnityProvider(smartyProvider);
        } else {
            logger.error("SmartyUnityProvider is already initialized.");
        }
    }

    /**
     * Initializes {@link SmartyProvider} instance.
     *
     * @param serverAddress            host name or IP address.
     * @param serverPort               port
     * @param zoneName                 smarty zone name
     * @param gameProtocolVersion      game smarty protocol version
     * @param notificationIconName     name of the drawable resource used as the notification icon
     */
    private static SmartyProvider initializeSmartyProvider(final String serverAddress, final int serverPort, final String zoneName, final int gameProtocolVersion, final String notificationIconName) {
        // Resources are looked up through the current Unity activity, while SmartyProvider is
        // handed the Application.
        Activity activity = UnityUtils.getActivity();
        // getIdentifier returns 0 when the app package has no drawable by that name.
        int notificationIconId = activity.getResources().getIdentifier(notificationIconName, "drawable", activity.getPackageName());
        // A missing icon is only logged; initialization goes on with the id as found, 0 included.
        if (notificationIconId <= 0) {
            logger.error("Notification icon name is invalid. notificationIconName: {}", notificationIconName);
        }
        // SmartyProvider is initialized here and its singleton is read back on the next line, so
        // this pair must stay in this order.
        SmartyProvider.initialize(activity.getApplication(), serverAddress, serverPort, zoneName, gameProtocolVersion, notificationIconId, com.brasavo.smarty.sdk.unity.R.raw.notify, 1);
        return SmartyProvider.getInstance();
    }

    /**
     * Returns instance of {@link SmartyUnityProvider}
     */
    public static SmartyUnityProvider getInstance() {
        // Throws until initialize has run once, so callers never receive a null instance.
        if (instance == null) {
            throw new RuntimeException("SmartyUnityProvider is not initialized. Call SmartyUnityProvider.initialize(...) first.");
        }
        return instance;
    }

    /**
     * Wrapped {@link SmartyProvider} instance.
     */
    private SmartyProvider smartyProvider;

    /**
     * Constructs {@link SmartyUnityProvider}.
     *
     * @param smartyProvider smartyProvider.
     */
    private SmartyUnityProvider(final SmartyProvider smartyProvider) {
        this.smartyProvider = smartyProvider;
    }


    /**
     * Returns smarty manager
     *
     * @see SmartyProvider#getSmarty()
     */
    public Smarty getSmarty() {
        return smartyProvider.getSmarty();
    }

    /**
     * @see SmartyProvider#containsGameCreateListener(GameCreateListener)
     */
    public boolean containsGameCreateListener(final GameCreateListener listener) {
        // Each call wraps the listener in a new object, so contains, add and remove can only match
        // entries through the wrapper's equals and hashCode.
        return smartyProvider.containsGameCreateListener(wrapGameCreateListener(listener));
    }

    /**
     * @see SmartyProvider#addGameCreateListener(GameCreateListener)
     */
    public void addGameCreateListener(final GameCreateListener listener) {
        smartyProvider.addGameCreateListener(wrapGameCreateListener(listener));
    }

    /**
     * @see SmartyProvider#removeGameCreateListener(GameCreateListener)
     */
    public void removeGameCreateListener(final GameCreateListener listener) {
        smartyProvider.removeGameCreateListener(wrapGameCreateListener(listener));
    }

    /**
     * Wraps a listener so it receives this SmartyUnityProvider as sender in place of whatever
     * SmartyProvider passes; invitee ids pass through unchanged.
     */
    private GameCreateListener wrapGameCreateListener(final GameCreateListener listener) {
        return new GameCreateListener() {
            @Override
            public void onGameCreate(Object sender, List<Integer> inviteesIds) {
                listener.onGameCreate(SmartyUnityProvider.this, inviteesIds);
            }

            @Override
            public boolean equals(Object o) {
                // The other wrapper compares its wrapped listener with ours, and the hash is the
                // listener's own, so two wrappers around equal listeners are equal.
                return o != null && o.equals(listener);
            }

            @Override
            public int hashCode() {
                return listener.hashCode();
            }
        };
    }

    /**
     * @see SmartyProvider#containsGameJoinListener(GameJoinListener)
     */
    public boolean containsGameJoinListener(final GameJoinListener listener) {
        return smartyProvider.containsGameJoinListener(wrapGameJoinListener(listener));
    }

    /**
     * @see SmartyProvider#addGameJoinListener(GameJoinListener)
     */
    public void addGameJoinListener(final GameJoinListener listener) {
        smartyProvider.addGameJoinListener(wrapGameJoinListener(listener));
    }

    /**
     * @see SmartyProvider#removeGameJoinListener(GameJoinListener)
     */
    public void removeGameJoinListener(final GameJoinListener listener) {
        smartyProvider.removeGameJoinListener(wrapGameJoinListener(listener));
    }

    /**
     * Same wrapping as for game create listeners; the lobby room id and password are passed on
     * unchanged and only the sender is replaced.
     */
    private GameJoinListener wrapGameJoinListener(final GameJoinListener listener) {
        return new GameJoinListener() {
            @Override
            public void onGameJoin(Object sender, int lobbyRoomId, String password) {
                listener.onGameJoin(SmartyUnityProvider.this, lobbyRoomId, password);
            }

            @Override
            public boolean equals(Object o) {
                return o != null && o.equals(listener);
            }

            @Override
            public int hashCode() {
                return listener.hashCode();
            }
        };
    }


    /**
     * Shows {@link UserProfileActivity}.
     */
    public void showUserProfile() {
        // Starts from whichever activity UnityUtils reports as current; the intent itself is built
        // by the target activity class.
        Activity activity = UnityUtils.getActivity();
        activity.startActivity(UserProfileActivity.intentForDefaultAction(activity));
    }

    /**
     * Shows match making for creating and joining lobby room.
     *
     * @param gameSettings      game settings
     * @param inviteesIds       list of invitees ids
     */
    public void showMatchMakingCreateAndJoinLobby(final GameSettings gameSettings, final List<Integer> inviteesIds) {
        // gameSettings and inviteesIds are handed to the intent builder as given.
        Activity activity = UnityUtils.getActivity();
        activity.startActivity(MatchMakingActivityProxy.intentForCreateAndJoinLobbyAction(activity, gameSettings, inviteesIds));
    }

    /**
     * Shows match making for joining lobby room.
     *
     * @param lobbyRoomId          lobby room id
     * @param lobbyRoomPassword    lobby room password
     */
    public void showMatchMakingJoinLobby(final int lobbyRoomId, final String lobbyRoomPassword) {
        Activity activity = UnityUtils.getActivity();
        activity.startActivity(MatchMakingActivityProxy.intentForJoinLobbyAction(activity, lobbyRoomId, lobbyRoomPassword));
    }

    /**
     * Shows {@link LeaderboardActivity} for given leaderboard.
     *
     * @param leaderboardIdentifier identifier of the leaderboard.
     */
    public void showLeaderboard(final String leaderboardIdentifier) {
        Activity activity = UnityUtils.getActivity();
        activity.startActivity(LeaderboardActivity.intentForDefaultAction(activity, leaderboardIdentifier));
    }

    /**
     * Shows {@link MatchHistoryActivity}.
     */
    public void showMatchHistory() {
        Activity activity = UnityUtils.getActivity();
        activity.startActivity(MatchHistoryActivity.intentForDefaultAction(activity));
    }

    /**
     * Shows {@link PlayersActivity}.
     */
    public void showPlayers() {
        Activity activity = UnityUtils.getActivity();
        activity.startActivity(PlayersActivity.intentForDefaultAction(activity));
    }

}
