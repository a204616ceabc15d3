/*
 * Builds and holds one process-wide Smarty client for an Android app, and ties its connection
 * behaviour to whether the app is in the foreground. The static initialize methods create the
 * single SmartyProvider once, and getInstance hands it out afterwards. The constructor checks the
 * manifest and wires a Smarty client to an Android event loop and a SharedPreferences store. It
 * then attaches foreground-based voters and recount listeners to three votings before enabling
 * autoreconnect and autologin. Game create and join listener calls are forwarded to a broadcast
 * receiver registered during construction.
 */
package com.brasavo.smarty.sdk;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.Toast;

import com.facebook.FacebookSdk;
import com.brasavo.smarty.sdk.internal.utils.ActivityConfigurationValidator;
import com.brasavo.smarty.sdk.internal.utils.AndroidEventLoop;
import com.brasavo.smarty.sdk.internal.utils.DataStore;
import com.brasavo.smarty.sdk.internal.utils.EventLoop;
import com.brasavo.smarty.sdk.internal.utils.SharedPreferencesDataStore;
import com.brasavo.smarty.sdk.internal.utils.UnanimousVoting;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SmartyProvider {
	private static final Logger logger = LoggerFactory.getLogger(SmartyProvider.class);

	/**
	 * Set by the first initialize call and never cleared in this class; isInitialized and
	 * getInstance both read it.
	 */
	private static SmartyProvider instance;

	public static void initialize(Application app,
								  String serverAddress, int serverPort, String zoneName, int gameProtocolVersion,
								  int appNotificationIconResId, int appNotificationSoundResId) {
		// Public entry point; it passes 0 as numOfStartedActivities to the package-private
		// overload.
		initialize(app,
				serverAddress, serverPort, zoneName, gameProtocolVersion,
				appNotificationIconResId, appNotificationSoundResId,
				0);
	}

	static void initialize(Application app,
								  String serverAddress, int serverPort, String zoneName, int gameProtocolVersion,
								  int appNotificationIconResId, int appNotificationSoundResId,
								  int numOfStartedActivities) {

		// Only the first call builds the instance. A later call, even with a different server
		// address or port, only logs an error and leaves the first instance and its settings in
		// place.
		if (instance == null) {
			instance = new SmartyProvider(
					app,
					serverAddress, serverPort, zoneName, gameProtocolVersion,
					appNotificationIconResId, appNotificationSoundResId,
					numOfStartedActivities);
		} else {
			logger.error("SmartyProvider is already initialized.");
		}
	}

	public static boolean isInitialized() {
		return instance != null;
	}

	/**
	 * Must follow initialize; before that it throws a RuntimeException rather than returning null.
	 */
	public static SmartyProvider getInstance() {
		if (instance == null) {
			throw new RuntimeException("SmartyProvider is not initialized. Call SmartyProvider.initialize(...) first.");
		}

		return instance;
	}

	/**
	 * AutologinWrapper sits in this package, so the file name is
	 * "com.brasavo.smarty.sdk.user.account". Moving that class to another package renames the
	 * file and loses the stored account data.
	 */
	private static final String USER_ACCOUNT_SHARED_PREFERENCES_NAME
			= AutologinWrapper.class.getPackage().getName() + ".user.account";

	private Smarty smarty;
	private ApplicationStatusMonitor appStatus;
	private AdminMessageListener adminMessageListener;
	private GameBroadcastReceiver gameBroadcastReceiver;
	private InvitationNotificationsHandler invitationsHandler;

	private SmartyProvider(
			Application app,
			String serverAddress, int serverPort, String zoneName, int gameProtocolVersion,
			int appNotificationIconResId, int appNotificationSoundResId,
			int numOfStartedActivities) {

		// Each SDK activity is checked against the app manifest before any event loop, store,
		// client or receiver is created.
		ActivityConfigurationValidator.validateManifestConfiguration(UserProfileActivity.class, app);
		ActivityConfigurationValidator.validateManifestConfiguration(MatchMakingActivity.class, app);
		ActivityConfigurationValidator.validateManifestConfiguration(LeaderboardActivity.class, app);
		ActivityConfigurationValidator.validateManifestConfiguration(MatchHistoryActivity.class, app);
		ActivityConfigurationValidator.validateManifestConfiguration(PlayersActivity.class, app);

		AndroidEventLoop eventLoop = new AndroidEventLoop();
		// The handler is bound to this eventLoop instance and is the only event-loop object passed
		// on to Smarty.
		EventLoop.Handler handler = eventLoop.new Handler();

		// Opened through the application context with MODE_PRIVATE, then wrapped as the DataStore
		// that Smarty gets for user account data.
		SharedPreferences userAccountSharedPreferences = app.getApplicationContext().getSharedPreferences(USER_ACCOUNT_SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
		DataStore userAccountDataStore = new SharedPreferencesDataStore(userAccountSharedPreferences);

		smarty = new Smarty(serverAddress, serverPort, zoneName, gameProtocolVersion, UserAccountType.NORMAL, handler, userAccountDataStore);

		// Receives the started-activity count that was given to initialize.
		appStatus = new ApplicationStatusMonitor(app, numOfStartedActivities);

		// Gives the autoreconnect voting a vote that is true only while appStatus reports
		// foreground. The listener below requests a recount on every foreground or background
		// switch, so the change is counted when it happens.
		UnanimousVoting.Voter appIsInForeground = new UnanimousVoting.Voter() {
			@Override
			public boolean getVote() {
				return appStatus.isInForeground();
			}
		};

		smarty.getAutoreconnectVoting().addVoter(appIsInForeground);

		appStatus.addListener(new ApplicationStatusMonitor.ApplicationRunningStatusListener() {
			@Override
			public void applicationWentForeground() {
				smarty.getAutoreconnectVoting().requestVoteCounting();
			}

			@Override
			public void applicationWentBackground() {
				smarty.getAutoreconnectVoting().requestVoteCounting();
			}
		});


		// Same pattern, with its own voter and listener, applied to the client's keep-alive
		// voting.
		UnanimousVoting.Voter keepAliveAppIsInForeground = new UnanimousVoting.Voter() {
			@Override
			public boolean getVote() {
				return appStatus.isInForeground();
			}
		};

		smarty.getKeepAliveVoting().addVoter(keepAliveAppIsInForeground);

		appStatus.addListener(new ApplicationStatusMonitor.ApplicationRunningStatusListener() {
			@Override
			public void applicationWentForeground() {
				smarty.getKeepAliveVoting().requestVoteCounting();
			}

			@Override
			public void applicationWentBackground() {
				smarty.getKeepAliveVoting().requestVoteCounting();
			}
		});


		// Third copy, for the game manager's separate keep-alive voting; each voting gets a
		// distinct Voter object.
		UnanimousVoting.Voter gameManagerKeepAliveAppIsInForeground = new UnanimousVoting.Voter() {
			@Override
			public boolean getVote() {
				return appStatus.isInForeground();
			}
		};

		smarty.getGameManager().getKeepAliveVoting().addVoter(gameManagerKeepAliveAppIsInForeground);

		appStatus.addListener(new ApplicationStatusMonitor.ApplicationRunningStatusListener() {
			@Override
			public void applicationWentForeground() {
				smarty.getGameManager().getKeepAliveVoting().requestVoteCounting();
			}

			@Override
			public void applicationWentBackground() {
				smarty.getGameManager().getKeepAliveVoting().requestVoteCounting();
			}
		});


		// Captures the application context, so the stored listener holds no activity reference.
		this.adminMessageListener = createAdminMessageListener(app.getApplicationContext());
		smarty.addAdminMessageListener(this.adminMessageListener);

		// The receiver is registered with this provider, and the game listener methods below
		// delegate to it.
		this.gameBroadcastReceiver = GameBroadcastReceiver.createAndRegisterReceiver(app, this);

		this.invitationsHandler = new InvitationNotificationsHandler(app, smarty, appNotificationIconResId, appNotificationSoundResId);

		// Autoreconnect and autologin are switched on only after all voters and listeners are
		// attached.
		smarty.setAutoreconnectEnabled(true);
		smarty.setAutologinEnabled(true);

		// The Facebook SDK is initialized last, after all Smarty setup is done.
		FacebookSdk.sdkInitialize(app);
	}

	public Smarty getSmarty() {
		return smarty;
	}

	InvitationNotificationsHandler getInvitationsHandler() {
		return invitationsHandler;
	}


	/**
	 * This and the other five listener methods only delegate to gameBroadcastReceiver, which keeps
	 * the listener collections.
	 */
	public boolean containsGameCreateListener(GameCreateListener listener) {
		return this.gameBroadcastReceiver.containsGameCreateListener(listener);
	}

	public void addGameCreateListener(GameCreateListener listener) {
		this.gameBroadcastReceiver.addGameCreateListener(listener);
	}

	public void removeGameCreateListener(GameCreateListener listener) {
		this.gameBroadcastReceiver.removeGameCreateListener(listener);
	}

	public boolean containsGameJoinListener(GameJoinListener listener) {
		return this.gameBroadcastReceiver.containsGameJoinListener(listener);
	}

	public void addGameJoinListener(GameJoinListener listener) {
		this.gameBroadcastReceiver.addGameJoinListener(listener);
	}

	public void removeGameJoinListener(GameJoinListener listener) {
		this.gameBroadcastReceiver.removeGameJoinListener(listener);
	}


	private AdminMessageListener createAdminMessageListener(final Context context) {
		return new AdminMessageListener() {
			@Override
			public void onAdminMessage(Smarty smarty, String message) {
				// Each admin message is shown unchanged as a long toast.
				Toast.makeText(context, message, Toast.LENGTH_LONG).show();
			}
		};
	}
}
