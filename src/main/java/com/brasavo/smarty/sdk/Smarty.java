package com.brasavo.smarty.sdk;

import com.brasavo.smarty.sdk.internal.tasks.TaskManager;
import com.brasavo.smarty.sdk.internal.utils.DataStore;
import com.brasavo.smarty.sdk.internal.utils.EventLoop;
import com.brasavo.smarty.sdk.internal.utils.Listeners;
import com.brasavo.smarty.sdk.internal.utils.Retryer;
import com.brasavo.smarty.sdk.internal.utils.UnanimousVoting;
import com.smartfoxserver.v2.entities.data.ISFSArray;
import com.smartfoxserver.v2.entities.data.ISFSObject;
import com.smartfoxserver.v2.entities.data.SFSObject;
import com.smartfoxserver.v2.exceptions.SFSException;

import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import sfs2x.client.SmartFox;
import sfs2x.client.core.BaseEvent;
import sfs2x.client.core.IEventListener;
import sfs2x.client.core.SFSEvent;
import sfs2x.client.requests.ExtensionRequest;

/**
 * Smarty facade class.
 * Provides access to all API functionality.
 */
public
class Smarty {

    // -----------------------------------------------------
    // Public definitions
    // -----------------------------------------------------

    static final int PROTOCOL_VERSION = 3;

    /**
     * Returns current API version.
     *
     * @return current API version
     */
    public static String getVersion() {
        return Version.NAME;
    }

    // -----------------------------------------------------
    // Constants
    // -----------------------------------------------------

    /**
     * Logger
     */
    private static final Logger logger =
            LoggerFactory.getLogger(Smarty.class);

    /**
     * Autoreconnect delay in milliseconds
     */
    private static final int AUTORECONNECT_DELAY_MS = 10000;

    /**
     * Autoreconnect delay deviation in milliseconds
     */
    private static final int AUTORECONNECT_DELAY_DEVIATION_MS = 2500;

    /**
     * Autologin delay in milliseconds
     */
    private static final int AUTOLOGIN_DELAY_MS = 10000;

    /**
     * Autologin delay deviation in milliseconds
     */
    private static final int AUTOLOGIN_DELAY_DEVIATION_MS = 2500;

    /**
     * KeepAlive delay in milliseconds
     */
    private static final int KEEP_ALIVE_DELAY_MS = 5 * 60 * 1000;

    /**
     * KeepAlive delay deviation in milliseconds
     */
    private static final int KEEP_ALIVE_DELAY_DEVIATION_MS = 0;

    // -----------------------------------------------------
    // Members
    // -----------------------------------------------------

    /**
     * SmartFox instance, SFS2X provider class.
     */
    private SmartFox smartFox;
    /**
     * Game protocol version (non-negative integer)
     */
    private int gameProtocolVersion;

    /**
     * SFS zone/extension name
     */
    private String zoneName;

    /**
     * Myself user instance
     */
    private User mySelf;

    /**
     * Authentication error instance
     */
    private Error authenticationError;

    /**
     * Event loop handler instance
     */
    private EventLoop.Handler handler;

    /**
     * Connection listeners
     */
    private Listeners<ConnectionListener> connectionListeners;
    /**
     * Authentication listeners
     */
    private Listeners<AuthenticationListener> authenticationListeners;
    private Listeners<AdminMessageListener> adminMessageListenerListeners;

    // Shared components

    private ErrorHandler errorHandler;

    private TaskManager taskManager;

    private RequestSender requestSender;

    // Managers

    private ConnectionManager connectionManager;

    private UserAccountManager userAccountManager;

    private UserManager userManager;

    private RoomManager roomManager;

    private GameManager gameManager;

    private LeaderboardManager leaderboardManager;

    private MatchHistoryManager matchHistoryManager;

    private StatisticsManager statisticsManager;

    private BuddyManager buddyManager;

    private InvitationManager invitationManager;

    // User utils

    /**
     * Keeps Smarty user online
     */
    private KeepBuddyOnline keepBuddyOnline;

    // SmartFox event listener:

    /**
     * SmartFox event listener
     */
    private IEventListener smartFoxListener;

    /**
     * KeepAlive event loop retryer
     */
    private Retryer keepAlive;

    /**
     * Autologin event loop retryer
     */
    private Retryer autologin;
    /**
     * Unanimous voting for {@link #autologin}
     */
    private UnanimousVoting autologinVoting;
    /**
     * Autologin voter for user
     */
    private UnanimousVoting.ImpatientVoter autologinUserVoter;

    /**
     * Autoreconnect event loop retryer
     */
    private Retryer autoreconnect;
    /**
     * Unanimous voting for {@link #autoreconnect}
     */
    private UnanimousVoting autoreconnectVoting;
    /**
     * Autoreconnect voter for user
     */
    private UnanimousVoting.ImpatientVoter autoreconnectUserVoter;

    /**
     * Unanimous voting for {@link #keepAlive}
     */
    private UnanimousVoting keepAliveVoting;

    // -----------------------------------------------------
    // Overridden methods from `Object` class
    // -----------------------------------------------------

    /**
     * Returns textual representation for current instance.
     *
     * @return description of this instance
     */
    @Override
    public String toString() {
        // Used in this class's log lines. Connection state is checked before authentication.
        return isConnected()
                ?
                (isAuthenticated()
                        ? String.format(Locale.US, "{%s myself: %s}",
                        getClass().getSimpleName(), getMySelf())
                        : String.format(Locale.US, "{%s not_authenticated}",
                        getClass().getSimpleName()))
                :
                String.format(Locale.US, "{%s not_connected}",
                        getClass().getSimpleName());
    }

    // -----------------------------------------------------
    // Construction, getters & setters
    // -----------------------------------------------------

    /**
     * Creates new instance.
     *
     * @param serverAddress        SmartfoxServer 2X address
     * @param serverPort           SmartfoxServer 2X port
     * @param zoneName             SmartfoxServer2X zone/extension name
     * @param gameProtocolVersion  game protocol version (non-negative integer)
     * @param userAccountType      user account type value
     * @param handler              event loop handler where all internal SDK callbacks will be executed
     * @param userAccountDataStore user account data store instance
     */
    Smarty(String serverAddress, int serverPort, String zoneName, int gameProtocolVersion, UserAccountType userAccountType, EventLoop.Handler handler, DataStore userAccountDataStore) {
        // Setup external outer services
        // <editor-fold desc="External outer services setup">
        this.zoneName = zoneName;
        this.gameProtocolVersion = gameProtocolVersion;
        this.handler = handler;
        // </editor-fold>

        // Setup SmartFox
        // <editor-fold desc="SmartFox setup">
        logger.info("Smarty API version: {}", Smarty.getVersion());
        logger.info("Server address: {}, port: {}, zoneName: {}, gameProtocolVersion: {}", serverAddress, serverPort, zoneName, gameProtocolVersion);
        boolean smartFoxDebug = logger.isDebugEnabled();
        // SmartFox's own debug output follows this class's logger level.
        this.smartFox = new SmartFox(smartFoxDebug);
        logger.debug("SmartFox API version: {}", this.smartFox.getVersion());
        // Turns off SmartFox's BlueBox HTTP tunnelling, so only direct socket connections are
        // used.
        this.smartFox.setUseBlueBox(false);
        // </editor-fold>

        // Initialize listeners
        // <editor-fold desc="Listeners initialization">
        this.connectionListeners = new Listeners<>(this);
        this.authenticationListeners = new Listeners<>(this);
        this.adminMessageListenerListeners = new Listeners<>(this);
        // </editor-fold>

        // Instantiate shared components
        // <editor-fold desc="Shared compomnents instantiation">
        this.errorHandler = new ErrorHandler();
        this.taskManager = new TaskManager();
        this.requestSender = new RequestSender(this, handler);
        // </editor-fold>

        // Instantiate managers
        // <editor-fold desc="Managers instantiation">
        this.connectionManager = new ConnectionManager(this.smartFox, handler);
        this.userAccountManager = new UserAccountManager(this.smartFox, gameProtocolVersion, userAccountDataStore, handler);
        // Managers receive this before the constructor finishes. The retryers and votings are
        // assigned only at the end, so getters such as isAutoreconnectEnabled() cannot be used
        // from a manager constructor.
        this.userManager = new UserManager(this);
        this.roomManager = new RoomManager(this);
        this.gameManager = new GameManager(this, handler);
        this.leaderboardManager = new LeaderboardManager(this);
        this.matchHistoryManager = new MatchHistoryManager(this);
        this.statisticsManager = new StatisticsManager(this);
        this.buddyManager = new BuddyManager(this);
        this.invitationManager = new InvitationManager(this, handler);
        // </editor-fold>

        // Setup user misc instances
        // <editor-fold desc="User miscellaneous instances setup">
        this.keepBuddyOnline = new KeepBuddyOnline(this);
        // </editor-fold>

        // Setup SmartFox listener
        // <editor-fold desc="SmartFox listener setup">
        this.smartFoxListener = createSmartFoxListener();
        // One listener serves all six types. A new type needs both a registration here and a
        // branch in createSmartFoxListener.
        this.smartFox.addEventListener(SFSEvent.LOGIN, this.smartFoxListener);
        this.smartFox.addEventListener(SFSEvent.LOGIN_ERROR, this.smartFoxListener);
        this.smartFox.addEventListener(SFSEvent.LOGOUT, this.smartFoxListener);
        this.smartFox.addEventListener(SFSEvent.CONNECTION, this.smartFoxListener);
        this.smartFox.addEventListener(SFSEvent.CONNECTION_LOST, this.smartFoxListener);
        this.smartFox.addEventListener(SFSEvent.ADMIN_MESSAGE, this.smartFoxListener);
        // </editor-fold>

        // Setup autoreconnect
        setupAutoreconnect(serverAddress, serverPort);

        // Setup autologin
        setupAutologin(userAccountType);

        // Setup keep alive
        setupKeepAlive();
    }

    /**
     * Returns current protocol version (non-negative integer)
     *
     * @return current protocol version
     */
    public int getGameProtocolVersion() {
        return this.gameProtocolVersion;
    }

    /**
     * Returns {@code true} if API has connection to server. Otherwise returns {@code false}.
     *
     * @return {@code true} if API has connection to server; otherwise {@code false}
     */
    public boolean isConnected() {
        return this.smartFox.isConnected();
    }

    /**
     * Returns {@code true} if API has user authentication on server. Otherwise returns {@code false}.
     *
     * @return {@code true} if API has user authentication on server; otherwise {@code false}
     */
    public boolean isAuthenticated() {
        // Authentication here means this.mySelf is set. That happens only in onLogin, and the
        // field is cleared on connection loss and on logout.
        return this.mySelf != null;
    }

    /**
     * Returns last authentication error
     *
     * @return last authentication error or {@code null} in case of authentication error wasn't occurred.
     */
    Error getAuthenticationError() {
        return this.authenticationError;
    }

    /**
     * Returns {@code true} in case this instance's user is online. Otherwise returns {@code false}.
     *
     * @return {@code true} in case this instance's user is online; otherwise {@code false}
     */
    boolean isOnline() {
        // The state is checked first, so the buddy manager's getMySelf() is called only once it is
        // READY.
        return getBuddyManager().getState().equals(BuddyManager.State.READY)
                && getBuddyManager().getMySelf().isOnline();
    }

    /**
     * Disconnects from server.
     */
    void disconnect() {
        logger.debug("Disconnect. smarty: {}", this);
        this.smartFox.disconnect();
    }

    /**
     * Closes connection to the server immediately and without further notice.
     * From the SmarFox documentation:
     * Use this method as a last resort, when you need to close the connection as quickly as possible.
     * A successive connection may take much longer than usual because the server cannot promptly remove
     * the previous connection from memory.
     */
    void killConnection() {
        logger.debug("Kill connection. smarty: {}", this);
        this.smartFox.killConnection();
    }

    /**
     * Returns current user instance
     *
     * @return current user instance or {@code null} in case the user isn't authenticated.
     * @see #isAuthenticated()
     */
    public User getMySelf() {
        return this.mySelf;
    }

    /**
     * Returns error handler instance.
     *
     * @return current error handler instance
     */
    public ErrorHandler getErrorHandler() {
        return this.errorHandler;
    }

    /**
     * Returns user manager instance.
     *
     * @return user manager instance
     */
    UserManager getUserManager() {
        return this.userManager;
    }

    /**
     * Returns room manager instance.
     *
     * @return room manager instance
     */
    RoomManager getRoomManager() {
        return this.roomManager;
    }

    /**
     * Returns game manager instance.
     *
     * @return game manager instance
     */
    public GameManager getGameManager() {
        return this.gameManager;
    }


    /**
     * Returns leaderboard manager instance.
     *
     * @return leaderboard manager instance
     */
    public LeaderboardManager getLeaderboardManager() {
        return this.leaderboardManager;
    }

    /**
     * Returns match history manager instance.
     *
     * @return match history manager instance
     */
    public MatchHistoryManager getMatchHistoryManager() {
        return this.matchHistoryManager;
    }

    /**
     * Returns statistics manager instance.
     *
     * @return statistics manager instance
     */
    public StatisticsManager getStatisticsManager() {
        return this.statisticsManager;
    }

    /**
     * Returns buddy manager instance.
     *
     * @return buddy manager instance
     */
    BuddyManager getBuddyManager() {
        return this.buddyManager;
    }

    /**
     * Returns invitation manager instance.
     *
     * @return invitation manager instance
     */
    InvitationManager getInvitationManager() {
        return this.invitationManager;
    }

    // -----------------------------------------------------
    // Listeners
    // -----------------------------------------------------

    /**
     * Registers a connection listener.
     * All listener's callbacks are executed via {@link Listeners}.
     *
     * @param listener connection listener.
     */
    public void addConnectionListener(ConnectionListener listener) {
        this.connectionListeners.addListener(listener);
    }

    /**
     * Unregisters a connection listener.
     * Has effect only for previously registered listeners.
     *
     * @param listener connection listener.
     */
    public void removeConnectionListener(ConnectionListener listener) {
        this.connectionListeners.removeListener(listener);
    }

    /**
     * Checks if connection listener is registered(for example, via {@link #addConnectionListener(ConnectionListener)}) or not.
     *
     * @param listener connection listener
     * @return {@code true} if listener is registered; otherwise {@code false}
     */
    public boolean containsConnectionListener(ConnectionListener listener) {
        return this.connectionListeners.containsListener(listener);
    }

    /**
     * Notifies connection listeners about successful connection with server.
     */
    private void notifyConnection() {
        this.connectionListeners.notifyListeners(new Listeners.Notifier<ConnectionListener>() {
            @Override
            public void notify(ConnectionListener listener) {
                listener.onConnection(Smarty.this);
            }
        });
    }

    /**
     * Notifies connection listeners about failed connection to server.
     */
    private void notifyConnectionFailed() {
        this.connectionListeners.notifyListeners(new Listeners.Notifier<ConnectionListener>() {
            @Override
            public void notify(ConnectionListener listener) {
                listener.onConnectionFailed(Smarty.this);
            }
        });
    }

    /**
     * Notifies connection listeners about connection lost with server.
     */
    private void notifyConnectionLost() {
        // Connection loss uses the reverse notifier, while connection success and failure use
        // notifyListeners.
        this.connectionListeners.notifyListenersInReverse(new Listeners.Notifier<ConnectionListener>() {
            @Override
            public void notify(ConnectionListener listener) {
                listener.onConnectionLost(Smarty.this);
            }
        });
    }

    /**
     * Notifies authentication listeners about successful authentication with server.
     */
    private void notifyLogin() {
        this.authenticationListeners.notifyListeners(new Listeners.Notifier<AuthenticationListener>() {
            @Override
            public void notify(AuthenticationListener listener) {
                listener.onLogin(Smarty.this);
            }
        });
    }

    /**
     * Notifies authentication listeners about failed authentication on server.
     */
    private void notifyLoginError(final Error error) {
        this.authenticationListeners.notifyListeners(new Listeners.Notifier<AuthenticationListener>() {
            @Override
            public void notify(AuthenticationListener listener) {
                listener.onLoginError(Smarty.this, error);
            }
        });
    }

    /**
     * Notifies authentication listeners about user logout from server.
     */
    private void notifyLogout() {
        // Logout uses the reverse notifier, like connection loss, while login uses
        // notifyListeners.
        this.authenticationListeners.notifyListenersInReverse(new Listeners.Notifier<AuthenticationListener>() {
            @Override
            public void notify(AuthenticationListener listener) {
                listener.onLogout(Smarty.this);
            }
        });
    }

    /**
     * Registers an authentication listener.
     * All listener's callbacks are executed via {@link Listeners}.
     *
     * @param listener authentication listener
     */
    public void addAuthenticationListener(AuthenticationListener listener) {
        this.authenticationListeners.addListener(listener);
    }

    /**
     * Unregisters an authentication listener.
     * Has effect only for previously registered listeners.
     *
     * @param listener authentication listener
     */
    public void removeAuthenticationListener(AuthenticationListener listener) {
        this.authenticationListeners.removeListener(listener);
    }

    /**
     * Checks if authentication listener is registered(for example, via {@link #addAuthenticationListener(AuthenticationListener)}) or not.
     *
     * @param listener authentication listener
     * @return {@code true} if listener is registered; otherwise {@code false}.
     */
    public boolean containsAuthenticationListener(AuthenticationListener listener) {
        return this.authenticationListeners.containsListener(listener);
    }

    /**
     * Notifies admin message listener about admin message.
     */
    private void notifyAdminMessage(final String message) {
        this.adminMessageListenerListeners.notifyListeners(new Listeners.Notifier<AdminMessageListener>() {
            @Override
            public void notify(AdminMessageListener listener) {
                listener.onAdminMessage(Smarty.this, message);
            }
        });
    }

    /**
     * Registers an admin message listener.
     * All listener's callbacks are executed via {@link Listeners}.
     *
     * @param adminMessageListener admin message listener
     */
    void addAdminMessageListener(AdminMessageListener adminMessageListener) {
        this.adminMessageListenerListeners.addListener(adminMessageListener);
    }

    /**
     * Unregisters an admin message listener.
     * Has effect only for previously registered listeners.
     *
     * @param adminMessageListener admin message listener
     */
    void removeAdminMessageListener(AdminMessageListener adminMessageListener) {
        this.adminMessageListenerListeners.removeListener(adminMessageListener);
    }

    /**
     * Checks is admin message listener is registered or not.
     *
     * @param adminMessageListener admin message listener
     * @return {@code true} if listener is registered; otherwise {@code false}.
     */
    boolean containsAdminMessageListener(AdminMessageListener adminMessageListener) {
        return this.adminMessageListenerListeners.containsListener(adminMessageListener);
    }

    // -----------------------------------------------------
    // Other getters & setters
    // -----------------------------------------------------

    /**
     * Returns smart fox instance.
     *
     * @return smart fox instance
     */
    SmartFox getSmartFox() {
        return this.smartFox;
    }

    /**
     * Returns handler of event loop
     *
     * @return handler of event loop
     */
    EventLoop.Handler getHandler() {
        return this.handler;
    }

    /**
     * Returns SFS zone/extension name
     *
     * @return SFS zone/extension name
     */
    String getZoneName() {
        return this.zoneName;
    }

    /**
     * Returns {@code true} if "autoreconnect" is enabled; otherwise {@code false}
     *
     * @return {@code true} if autoreconnect is enabled; otherwise {@code false}
     */
    boolean isAutoreconnectEnabled() {
        // Reports the retryer state, i.e. the last vote result, not the value passed to
        // setAutoreconnectEnabled.
        return this.autoreconnect.isEnabled();
    }

    /**
     * Enables/disables "autoreconnect".
     *
     * @param enabled {@code false} - disables "autoreconnect"; {@code true} - enables "autoreconnect".
     */
    void setAutoreconnectEnabled(boolean enabled) {
        // Sets only the user's vote. Autoreconnect runs only when every voter agrees, so enabling
        // it while connected leaves isAutoreconnectEnabled() false until a count happens after the
        // connection drops.
        this.autoreconnectUserVoter.setVote(enabled);
    }

    /**
     * Returns unanimous voting instance for "autoreconnect"
     *
     * @return unanimous voting instance for "autoreconnect"
     */
    UnanimousVoting getAutoreconnectVoting() {
        return this.autoreconnectVoting;
    }

    /**
     * Returns {@code true} if "autologin" is enabled; otherwise {@code false}
     *
     * @return {@code true} if autologin is enabled; otherwise {@code false}
     */
    boolean isAutologinEnabled() {
        // Reports the retryer state, not the value passed to setAutologinEnabled.
        return this.autologin.isEnabled();
    }

    /**
     * Enables/disables "autologin".
     *
     * @param enabled {@code false} - disables "autologin"; {@code true} - enables "autologin".
     */
    void setAutologinEnabled(boolean enabled) {
        // Sets only the user's vote. Autologin also needs a connection and no SmartFox user,
        // whatever this vote is.
        this.autologinUserVoter.setVote(enabled);
    }

    /**
     * Returns unanimous voting instance for "autologin"
     *
     * @return unanimous voting instance for "autologin"
     */
    UnanimousVoting getAutologinVoting() {
        return this.autologinVoting;
    }

    /**
     * Returns {@code true} if "keepAlive" is enabled; otherwise {@code false}
     *
     * @return {@code true} if keepAlive is enabled; otherwise {@code false}
     */
    boolean isKeepAliveEnabled() {
        return this.keepAlive.isEnabled();
    }

    /**
     * Returns unanimous voting instance for "keepAlive"
     *
     * @return unanimous voting instance for "keepAlive"
     */
    UnanimousVoting getKeepAliveVoting() {
        return this.keepAliveVoting;
    }

    /**
     * Returns user account manager instance
     *
     * @return user account manager instance
     */
    UserAccountManager getUserAccountManager() {
        return this.userAccountManager;
    }

    /**
     * Returns task manager instance
     *
     * @return task manager instance
     */
    TaskManager getTaskManager() {
        return this.taskManager;
    }

    /**
     * Returns request sender instance
     *
     * @return request sender instance
     */
    RequestSender getRequestSender() {
        return this.requestSender;
    }

    // -----------------------------------------------------
    // Methods
    // -----------------------------------------------------

    /**
     * Setups "autoreconnect" feature
     */
    private void setupAutoreconnect(final String serverAddress, final int serverPort) {
        // Create retryer
        // <editor-fold desc="Retryer creation">
        this.autoreconnect = new Retryer("Autoreconnect", AUTORECONNECT_DELAY_MS, AUTORECONNECT_DELAY_DEVIATION_MS, this.handler, new Retryer.Action() {
            @Override
            public void run(Retryer.Action.CompletionHandler completionHandler) {
                // Uses the address and port captured at construction, so every reconnect goes to
                // the same server.
                Smarty.this.connectionManager.connect(serverAddress, serverPort, new ConnectRequest.OnConnectListener() {
                    @Override
                    public void onConnectSuccess() {
                        completionHandler.onFinish();
                    }

                    @Override
                    public void onConnectFailed(Error error) {
                        // Success and failure complete the action the same way, and the error is
                        // not inspected here. Whether another attempt follows depends on the
                        // votes, and the connection voter turns against it once a connection
                        // exists.
                        completionHandler.onFinish();
                    }
                });
            }
        });
        // </editor-fold>

        // Create voters
        // <editor-fold desc="Voters creation">

        /**
         * Unanimous voting for autoreconnect
         */
        this.autoreconnectVoting = new UnanimousVoting();

        // <editor-fold desc="User voter">
        this.autoreconnectUserVoter = this.autoreconnectVoting.new ImpatientVoter(false);
        // The user voter starts at false, so autoreconnect stays off after construction until
        // setAutoreconnectEnabled(true) is called.
        this.autoreconnectVoting.addVoter(this.autoreconnectUserVoter);
        // </editor-fold>

        // <editor-fold desc="Connection voter">
        UnanimousVoting.Voter connectionIsNotEstablished = new UnanimousVoting.Voter() {
            @Override
            public boolean getVote() {
                // This is the inverse of the autologin connection voter, so autoreconnect and
                // autologin cannot both win on the same connection state: one needs no connection,
                // the other needs one.
                return !Smarty.this.smartFox.isConnected();
            }
        };
        this.autoreconnectVoting.addVoter(connectionIsNotEstablished);
        // </editor-fold>
        // </editor-fold>

        // Set voting listener
        this.autoreconnectVoting.setListener(new UnanimousVoting.Listener() {
            @Override
            public void onVotingChanged(boolean result) {
                // The result is true only when every registered voter votes true.
                Smarty.this.autoreconnect.setEnabled(result);
            }
        });
    }

    /**
     * Setups "autologin" feature
     */
    private void setupAutologin(final UserAccountType userAccountType) {
        // Create retryer
        // <editor-fold desc="Retryer creation">
        this.autologin = new Retryer("Autologin", AUTOLOGIN_DELAY_MS, AUTOLOGIN_DELAY_DEVIATION_MS, this.handler, new Retryer.Action() {
            @Override
            public void run(Retryer.Action.CompletionHandler completionHandler) {
                // The zone name and account type are fixed at construction for every autologin
                // attempt.
                Smarty.this.userAccountManager.registerIfNeededAndLogin(Smarty.this.zoneName, userAccountType, new LoginRequest.OnLoginListener() {
                    @Override
                    public void onLoginSuccess(String userName) {
                        completionHandler.onFinish();
                    }

                    @Override
                    public void onLoginFailed(Error error) {
                        // A failed login also just completes the action and the error is not used
                        // here. Further attempts depend only on the autologin votes.
                        completionHandler.onFinish();
                    }
                });
            }
        });
        // </editor-fold>

        // Create voters
        // <editor-fold desc="Voters creation">

        /**
         * Unanimous voting for autologin
         */
        this.autologinVoting = new UnanimousVoting();

        // <editor-fold desc="User voter">
        this.autologinUserVoter = this.autologinVoting.new ImpatientVoter(false);
        // The user voter starts at false, so autologin stays off after construction until
        // setAutologinEnabled(true) is called.
        this.autologinVoting.addVoter(this.autologinUserVoter);
        // </editor-fold>

        // <editor-fold desc="Connection voter">
        UnanimousVoting.Voter connectionIsEstablished = new UnanimousVoting.Voter() {
            @Override
            public boolean getVote() {
                return Smarty.this.smartFox.isConnected();
            }
        };
        this.autologinVoting.addVoter(connectionIsEstablished);
        // </editor-fold>

        // <editor-fold desc="User is not logged in voter">
        UnanimousVoting.Voter userIsNotLoggedIn = new UnanimousVoting.Voter() {
            @Override
            public boolean getVote() {
                // Reads SmartFox's own user rather than this.mySelf, which isAuthenticated() uses.
                // The two are set and cleared at different points.
                return Smarty.this.smartFox.getMySelf() == null;
            }
        };
        this.autologinVoting.addVoter(userIsNotLoggedIn);
        // </editor-fold>
        // </editor-fold>

        // Set voting listener
        this.autologinVoting.setListener(new UnanimousVoting.Listener() {
            @Override
            public void onVotingChanged(boolean result) {
                Smarty.this.autologin.setEnabled(result);
            }
        });
    }

    /**
     * Setups "keepAlive" feature
     */
    private void setupKeepAlive() {
        // Create retryer
        // <editor-fold desc="Retryer creation">
        this.keepAlive = new Retryer("KeepAlive", KEEP_ALIVE_DELAY_MS, KEEP_ALIVE_DELAY_DEVIATION_MS, this.handler, new Retryer.Action() {
            // Scheduled with KEEP_ALIVE_DELAY_MS = 5 * 60 * 1000 = 300000 ms, i.e. five minutes,
            // and a deviation of 0.
            @Override
            public void run(Retryer.Action.CompletionHandler completionHandler) {
                // Send a request to the server to keep the connection active
                Smarty.this.smartFox.send(new ExtensionRequest("pong", new SFSObject()));
                // Completes as soon as the request is handed to SmartFox. No reply to "pong" is
                // awaited.
                completionHandler.onFinish();
            }
        });
        // </editor-fold>

        // Create voters
        // <editor-fold desc="Voters creation">

        /**
         * Unanimous voting for keepAlive
         */
        this.keepAliveVoting = new UnanimousVoting();

        // <editor-fold desc="User is authenticated voter">
        UnanimousVoting.Voter userIsAuthenticated = new UnanimousVoting.Voter() {
            @Override
            public boolean getVote() {
                return Smarty.this.isAuthenticated();
            }
        };
        // keepAlive has no user voter. It follows authentication alone unless another voter is
        // added through getKeepAliveVoting().
        this.keepAliveVoting.addVoter(userIsAuthenticated);
        // </editor-fold>
        // </editor-fold>

        // Set voting listener
        this.keepAliveVoting.setListener(new UnanimousVoting.Listener() {
            @Override
            public void onVotingChanged(boolean result) {
                // The only voter here is polled, so keepAlive switches only when counting is
                // requested, as the SmartFox callbacks below do after every change to mySelf.
                Smarty.this.keepAlive.setEnabled(result);
            }
        });
    }

    /**
     * Creates SmartFox listener
     *
     * @return SmartFox listener
     */
    private IEventListener createSmartFoxListener() {
        // Every event passes through SmartFoxSyncedEventListener with the SDK handler before it
        // reaches the dispatch below. The constructor docs name that handler as the place where
        // internal callbacks run, and these callbacks write mySelf and the voting state.
        return new SmartFoxSyncedEventListener(this.handler, new IEventListener() {
            @Override
            public void dispatch(BaseEvent event) throws SFSException {
                // Only the six types registered in the constructor arrive here. Any other type
                // matches no branch and has no effect.
                String type = event.getType();
                // Connect/disconnect callbacks:
                if (type.equals(SFSEvent.CONNECTION)) {
                    onConnection(event);
                } else if (type.equals(SFSEvent.CONNECTION_LOST)) {
                    onConnectionLost(event);
                } else
                    // Authentication callbacks:
                    if (type.equals(SFSEvent.LOGIN)) {
                        onLogin(event);
                    } else if (type.equals(SFSEvent.LOGIN_ERROR)) {
                        onLoginError(event);
                    } else if (type.equals(SFSEvent.LOGOUT)) {
                        onLogout(event);
                    }
                    // Admin message callback:
                    else if (type.equals(SFSEvent.ADMIN_MESSAGE)) {
                        onAdminMessage(event);
                    }
            }
        });
    }

    /**
     * Called when there is an updates from {@link SFSEvent#ADMIN_MESSAGE}
     *
     * @param event an event instance.
     */
    private void onAdminMessage(BaseEvent event) {
        // A missing "message" argument gives null, which is logged and passed to listeners as is.
        String message = (String) event.getArguments().get("message");
        logger.info("Admin message: {}, smarty: {}", message, this);
        notifyAdminMessage(message);
    }

    // -----------------------------------------------------
    // SmartFox callbacks
    // -----------------------------------------------------

    /**
     * Called when there is an updates from {@link SFSEvent#CONNECTION}
     *
     * @param event an event instance.
     */
    private void onConnection(BaseEvent event) {
        // Boxed because the event may lack this argument; see the null check below.
        Boolean success = (Boolean) event.getArguments().get("success");
        logger.trace("On connect. success: {}, smarty: {}", success, this);
        // Request voting:
        this.autoreconnectVoting.requestVoteCounting();
        this.autologinVoting.requestVoteCounting();
        this.keepAliveVoting.requestVoteCounting();
        // Notify listeners:
        if (success != null) {
            if (success) {
                this.notifyConnection();
            } else {
                this.notifyConnectionFailed();
            }
        }
    }

    /**
     * Called when there is an updates from {@link SFSEvent#CONNECTION_LOST}
     *
     * @param event an event instance.
     */
    private void onConnectionLost(BaseEvent event) {
        logger.trace("On connection lost. smarty: {}", this);
        // Listeners are notified without checking SmartFox#isConnected()
        this.notifyConnectionLost();
        // Cleared only after notifyConnectionLost, so connection-lost listeners still see
        // getMySelf() and isAuthenticated() as they were before the loss. It must be cleared
        // before the vote counting below, because the keepAlive voter reads isAuthenticated() and
        // would otherwise keep voting for the pong retryer on a dead connection.
        this.mySelf = null;
        // Request voting:
        this.autoreconnectVoting.requestVoteCounting();
        this.autologinVoting.requestVoteCounting();
        this.keepAliveVoting.requestVoteCounting();
    }

    /**
     * Called when there is an updates from {@link SFSEvent#LOGIN}
     *
     * @param event an event instance.
     */
    private void onLogin(BaseEvent event) {
        logger.trace("On login. smarty: {}", this);
        // The LOGIN event must carry an ISFSObject under "data". If it does not, this line throws
        // before mySelf is assigned, and no votes are counted and no login listeners are notified.
        ISFSArray profile = ((ISFSObject) event.getArguments().get("data")).getSFSArray("profile");
        // Set before the vote counting and before notifyLogin, because the keepAlive voter reads
        // isAuthenticated() and login listeners read getMySelf().
        this.mySelf = new User(this, this.smartFox.getMySelf(), profile);
        this.authenticationError = null;
        // Request voting:
        this.autoreconnectVoting.requestVoteCounting();
        this.autologinVoting.requestVoteCounting();
        this.keepAliveVoting.requestVoteCounting();
        // Notify auth listeners:
        this.notifyLogin();
    }

    /**
     * Called when there is an updates from {@link SFSEvent#LOGIN_ERROR}
     *
     * @param event an event instance
     */
    private void onLoginError(BaseEvent event) {
        Short errorCode = (Short) event.getArguments().get("errorCode");
        String errorMessage = (String) event.getArguments().get("errorMessage");
        logger.trace("On login error. errorCode: {}, errorMessage: {}, smarty: {}", errorCode, errorMessage, this);
        // Only the code goes into the Error; errorMessage is logged and not kept.
        Error error = Error.createAuthenticationError(errorCode);
        // Stored before notifying, so listeners that call getAuthenticationError() see this error.
        this.authenticationError = error;
        // Notify auth listeners:
        this.notifyLoginError(error);
    }

    /**
     * Called when there is an updates from {@link SFSEvent#LOGOUT}
     *
     * @param event an event instance
     */
    private void onLogout(BaseEvent event) {
        logger.trace("On logout. smarty: {}", this);
        // Notify auth listeners:
        this.notifyLogout();
        // Same order as in onConnectionLost: logout listeners run while mySelf is still set, and
        // it is cleared before counting so the keepAlive voter sees the user as gone.
        this.mySelf = null;
        // Request voting:
        this.autoreconnectVoting.requestVoteCounting();
        this.autologinVoting.requestVoteCounting();
        this.keepAliveVoting.requestVoteCounting();
    }

}
