/*
 * Exposes each SmartyUnityProvider operation as a static method that takes the provider as an
 * explicit argument, except initialize and getInstance, which are static on the wrapped class too.
 * Every method follows the same steps: it builds a Profiler named after the wrapped method, runs
 * the wrapped call inside an anonymous Sync.Func given to Sync.runOnUIThread while the caller
 * blocks, and then logs the profiler. The shared logger is created for SmartyUnityProvider.class,
 * so its messages appear under that class's name. Call initialize before anything that reaches
 * SmartyUnityProvider.getInstance, which otherwise throws.
 */
package com.brasavo.smarty.sdk;

import com.brasavo.smarty.sdk.internal.utils.Profiler;
import com.brasavo.smarty.sdk.internal.utils.Sync;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Synchronized (blocking) version of {@link SmartyUnityProvider} methods.
 */
public class SmartyUnityProviderSync {

    /**
     * For logging.
     */
    public static final Logger logger = LoggerFactory.getLogger(SmartyUnityProvider.class);

    /**
     * Calls and blocks on {@link SmartyUnityProvider#initialize(String, int, String, int, String)}.
     */
    public static void initialize(final String serverAddress, final int serverPort, final String zoneName, final int gameProtocolVersion, final String notificationIconName) {
        // The second argument is whether trace logging is enabled for this logger, so the profiler
        // is told up front whether its output would be shown.
        Profiler profiler = new Profiler("SmartyUnityProvider.initialize", logger.isTraceEnabled());
        // The Func's type parameters name Void as the result and RuntimeException as the exception
        // it may throw, the same class passed to runOnUIThread as its second argument.
        Sync.runOnUIThread(new Sync.Func<Void, RuntimeException>() {
            @Override
            public Void apply() {
                // On a second call the wrapped initialize only logs an error and keeps the first
                // instance, so repeating this call neither throws nor replaces the provider.
                SmartyUnityProvider.initialize(serverAddress, serverPort, zoneName, gameProtocolVersion, notificationIconName);
                // Void has no instances, so null is the only value a Void-returning Func can give
                // back.
                return null;
            }
        }, RuntimeException.class, profiler);
        // Logs the five initialization arguments in order as arg0 to arg4, for example serverPort
        // appears as arg1 and notificationIconName as arg4.
        profiler.log(logger, "arg0: {}, arg1: {}, arg2: {}, arg3: {}, arg4: {}", serverAddress, serverPort, zoneName, gameProtocolVersion, notificationIconName);
    }

    /**
     * Calls and blocks on {@link SmartyUnityProvider#getInstance()}.
     */
    public static SmartyUnityProvider getInstance() {
        Profiler profiler = new Profiler("SmartyUnityProvider.getInstance", logger.isTraceEnabled());
        SmartyUnityProvider result = Sync.runOnUIThread(new Sync.Func<SmartyUnityProvider, RuntimeException>() {
            @Override
            public SmartyUnityProvider apply() {
                // Throws a RuntimeException when initialize has not run yet, which fits the
                // RuntimeException type this Func declares.
                return SmartyUnityProvider.getInstance();
            }
        }, RuntimeException.class, profiler);
        // Logged without arguments because getInstance takes none.
        profiler.log(logger);
        return result;
    }

    /**
     * Calls and blocks on {@link SmartyUnityProvider#getSmarty()}.
     */
    public static Smarty getSmarty(final SmartyUnityProvider smartyUnityProvider) {
        Profiler profiler = new Profiler("SmartyUnityProvider.getSmarty", logger.isTraceEnabled());
        Smarty result = Sync.runOnUIThread(new Sync.Func<Smarty, RuntimeException>() {
            @Override
            public Smarty apply() {
                // Forwards to the wrapped SmartyProvider's getSmarty.
                return smartyUnityProvider.getSmarty();
            }
        }, RuntimeException.class, profiler);
        profiler.log(logger);
        return result;
    }

    /**
     * Calls and blocks on {@link SmartyUnityProvider#containsGameCreateListener(GameCreateListener)}.
     */
    public static boolean containsGameCreateListener(final SmartyUnityProvider smartyUnityProvider, final GameCreateListener listener) {
        Profiler profiler = new Profiler("SmartyUnityProvider.containsGameCreateListener", logger.isTraceEnabled());
        // The result is boxed as Boolean inside the Func and unboxed to boolean when returned.
        Boolean result = Sync.runOnUIThread(new Sync.Func<Boolean, RuntimeException>() {
            @Override
            public Boolean apply() {
                // Matching relies on the equals and hashCode of the wrapper SmartyUnityProvider
                // builds around the listener, not on object identity, because each call creates a
                // new wrapper.
                return smartyUnityProvider.containsGameCreateListener(listener);
            }
        }, RuntimeException.class, profiler);
        // Only the listener is logged; the provider argument is left out of the message.
        profiler.log(logger, "arg0: {}", listener);
        return result;
    }

    /**
     * Calls and blocks on {@link SmartyUnityProvider#addGameCreateListener(GameCreateListener)}.
     */
    public static void addGameCreateListener(final SmartyUnityProvider smartyUnityProvider, final GameCreateListener listener) {
        Profiler profiler = new Profiler("SmartyUnityProvider.addGameCreateListener", logger.isTraceEnabled());
        Sync.runOnUIThread(new Sync.Func<Void, RuntimeException>() {
            @Override
            public Void apply() {
                // The listener is wrapped before registration, so when a game is created it
                // receives the SmartyUnityProvider as sender rather than the underlying provider.
                smartyUnityProvider.addGameCreateListener(listener);
                return null;
            }
        }, RuntimeException.class, profiler);
        profiler.log(logger, "arg0: {}", listener);
    }

    /**
     * Calls and blocks on {@link SmartyUnityProvider#removeGameCreateListener(GameCreateListener)}.
     */
    public static void removeGameCreateListener(final SmartyUnityProvider smartyUnityProvider, final GameCreateListener listener) {
        Profiler profiler = new Profiler("SmartyUnityProvider.removeGameCreateListener", logger.isTraceEnabled());
        Sync.runOnUIThread(new Sync.Func<Void, RuntimeException>() {
            @Override
            public Void apply() {
                // Removal builds a fresh wrapper, which still matches the registered one through
                // the wrapper's equality.
                smartyUnityProvider.removeGameCreateListener(listener);
                return null;
            }
        }, RuntimeException.class, profiler);
        profiler.log(logger, "arg0: {}", listener);
    }

    /**
     * Calls and blocks on {@link SmartyUnityProvider#containsGameJoinListener(GameJoinListener)}.
     */
    public static boolean containsGameJoinListener(final SmartyUnityProvider smartyUnityProvider, final GameJoinListener listener) {
        Profiler profiler = new Profiler("SmartyUnityProvider.containsGameJoinListener", logger.isTraceEnabled());
        Boolean result = Sync.runOnUIThread(new Sync.Func<Boolean, RuntimeException>() {
            @Override
            public Boolean apply() {
                // Same wrapper-based matching as for game create listeners.
                return smartyUnityProvider.containsGameJoinListener(listener);
            }
        }, RuntimeException.class, profiler);
        profiler.log(logger, "arg0: {}", listener);
        return result;
    }

    /**
     * Calls and blocks on {@link SmartyUnityProvider#addGameJoinListener(GameJoinListener)}.
     */
    public static void addGameJoinListener(final SmartyUnityProvider smartyUnityProvider, final GameJoinListener listener) {
        Profiler profiler = new Profiler("SmartyUnityProvider.addGameJoinListener", logger.isTraceEnabled());
        Sync.runOnUIThread(new Sync.Func<Void, RuntimeException>() {
            @Override
            public Void apply() {
                // Once wrapped, the listener receives the SmartyUnityProvider as sender together
                // with the lobby room id and password.
                smartyUnityProvider.addGameJoinListener(listener);
                return null;
            }
        }, RuntimeException.class, profiler);
        profiler.log(logger, "arg0: {}", listener);
    }

    /**
     * Calls and blocks on {@link SmartyUnityProvider#removeGameJoinListener(GameJoinListener)}.
     */
    public static void removeGameJoinListener(final SmartyUnityProvider smartyUnityProvider, final GameJoinListener listener) {
        Profiler profiler = new Profiler("SmartyUnityProvider.removeGameJoinListener", logger.isTraceEnabled());
        Sync.runOnUIThread(new Sync.Func<Void, RuntimeException>() {
            @Override
            public Void apply() {
                smartyUnityProvider.removeGameJoinListener(listener);
                return null;
            }
        }, RuntimeException.class, profiler);
        profiler.log(logger, "arg0: {}", listener);
    }

    /**
     * Calls and blocks on {@link SmartyUnityProvider#showUserProfile()}.
     */
    public static void showUserProfile(final SmartyUnityProvider smartyUnityProvider) {
        Profiler profiler = new Profiler("SmartyUnityProvider.showUserProfile", logger.isTraceEnabled());
        Sync.runOnUIThread(new Sync.Func<Void, RuntimeException>() {
            @Override
            public Void apply() {
                // Starts UserProfileActivity from the activity returned by UnityUtils.getActivity.
                smartyUnityProvider.showUserProfile();
                return null;
            }
        }, RuntimeException.class, profiler);
        profiler.log(logger);
    }

    /**
     * Calls and blocks on {@link SmartyUnityProvider#showMatchMakingCreateAndJoinLobby(GameSettings, List)}.
     */
    public static void showMatchMakingCreateAndJoinLobby(final SmartyUnityProvider smartyUnityProvider, final GameSettings gameSettings, final List<Integer> inviteesIds) {
        Profiler profiler = new Profiler("SmartyUnityProvider.showMatchMakingCreateAndJoinLobby", logger.isTraceEnabled());
        Sync.runOnUIThread(new Sync.Func<Void, RuntimeException>() {
            @Override
            public Void apply() {
                // The game settings and invitee ids are handed unchanged to the match-making
                // intent.
                smartyUnityProvider.showMatchMakingCreateAndJoinLobby(gameSettings, inviteesIds);
                return null;
            }
        }, RuntimeException.class, profiler);
        // Neither the game settings nor the invitee ids are passed to the log call.
        profiler.log(logger);
    }

    /**
     * Calls and blocks on {@link SmartyUnityProvider#showMatchMakingJoinLobby(int, String)}.
     */
    public static void showMatchMakingJoinLobby(final SmartyUnityProvider smartyUnityProvider, final int lobbyRoomId, final String lobbyRoomPassword) {
        Profiler profiler = new Profiler("SmartyUnityProvider.showMatchMakingJoinLobby", logger.isTraceEnabled());
        Sync.runOnUIThread(new Sync.Func<Void, RuntimeException>() {
            @Override
            public Void apply() {
                // Builds the join-lobby intent from the room id and password and starts it from
                // the current Unity activity.
                smartyUnityProvider.showMatchMakingJoinLobby(lobbyRoomId, lobbyRoomPassword);
                return null;
            }
        }, RuntimeException.class, profiler);
        // The lobby room id and password are not included in the log message.
        profiler.log(logger);
    }

    /**
     * Calls and blocks on {@link SmartyUnityProvider#showLeaderboard(String)}.
     */
    public static void showLeaderboard(final SmartyUnityProvider smartyUnityProvider, final String leaderboardIdentifier) {
        Profiler profiler = new Profiler("SmartyUnityProvider.showLeaderboard", logger.isTraceEnabled());
        Sync.runOnUIThread(new Sync.Func<Void, RuntimeException>() {
            @Override
            public Void apply() {
                // The identifier chooses which leaderboard LeaderboardActivity shows.
                smartyUnityProvider.showLeaderboard(leaderboardIdentifier);
                return null;
            }
        }, RuntimeException.class, profiler);
        profiler.log(logger);
    }

    /**
     * Calls and blocks on {@link SmartyUnityProvider#showMatchHistory()}.
     */
    public static void showMatchHistory(final SmartyUnityProvider smartyUnityProvider) {
        Profiler profiler = new Profiler("SmartyUnityProvider.showMatchHistory", logger.isTraceEnabled());
        Sync.runOnUIThread(new Sync.Func<Void, RuntimeException>() {
            @Override
            public Void apply() {
                // Starts MatchHistoryActivity from the current Unity activity.
                smartyUnityProvider.showMatchHistory();
                return null;
            }
        }, RuntimeException.class, profiler);
        profiler.log(logger);
    }

    /**
     * Calls and blocks on {@link SmartyUnityProvider#showPlayers()}.
     */
    public static void showPlayers(final SmartyUnityProvider smartyUnityProvider) {
        Profiler profiler = new Profiler("SmartyUnityProvider.showPlayers", logger.isTraceEnabled());
        Sync.runOnUIThread(new Sync.Func<Void, RuntimeException>() {
            @Override
            public Void apply() {
                // Starts PlayersActivity from the current Unity activity.
                smartyUnityProvider.showPlayers();
                return null;
            }
        }, RuntimeException.class, profiler);
        profiler.log(logger);
    }

}
