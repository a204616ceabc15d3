/*
 * Exposes operations of a Smarty instance as static methods that each send one delegated call
 * through Sync.runOnUIThread rather than calling Smarty directly. Every wrapper follows the same
 * sequence: build a Profiler labelled with the Smarty method name, wrap the single Smarty call in
 * an anonymous Sync.Func whose first type argument is the boxed return type, pass it to
 * runOnUIThread with RuntimeException.class and the profiler, then log through the profiler and
 * return what runOnUIThread produced. The only state shared across methods is the static logger,
 * whose trace check feeds every Profiler and which receives every log. Nothing in this class
 * imposes an order between calls; any such rule belongs to Smarty.
 */
package com.brasavo.smarty.sdk;

import com.brasavo.smarty.sdk.internal.utils.Profiler;
import com.brasavo.smarty.sdk.internal.utils.Sync;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Holds no state besides the logger. Every method is static and, except getVersion, takes the
 * target Smarty as its first parameter, so nothing here needs an instance.
 */
public class SmartySync
{
	/**
	 * Obtained for Smarty.class rather than this class, so every line these wrappers log appears
	 * under Smarty's logger name and follows that logger's level settings. It is public and
	 * static, so code outside this class can reach the same logger.
	 */
	public static final Logger logger = LoggerFactory.getLogger(Smarty.class);

	/**
	 * Registers an admin-message listener on the given Smarty. The listener is forwarded
	 * unchanged, and any null check or duplicate handling is left to
	 * Smarty.addAdminMessageListener.
	 */
	public static void addAdminMessageListener(final com.brasavo.smarty.sdk.Smarty smarty, final com.brasavo.smarty.sdk.AdminMessageListener listener)
	{
				// The trace check is read once, when the profiler is built, so a later change to
				// the logger level does not alter the flag this profiler was given.
				final Profiler profiler = new Profiler("Smarty.addAdminMessageListener", logger.isTraceEnabled());
				// The second type argument names the exception type the body may throw.
				// RuntimeException.class is passed as well because the type argument alone is
				// erased at run time and cannot be inspected by runOnUIThread.
				Sync.runOnUIThread(new Sync.Func<Void, RuntimeException>()
				{
					@Override
					public Void apply()
					{
						// This is the only step that touches Smarty; everything around it is
						// dispatch and profiling.
						smarty.addAdminMessageListener(listener);
						// A Func typed on Void can only return null, and the wrapper discards the
						// value anyway.
						return null;
					}
				}, RuntimeException.class, profiler);
				// Reached only when runOnUIThread returns normally. If it throws, the exception
				// propagates and nothing is logged for this call. The label arg0 means the first
				// argument of the wrapped Smarty method, which is this wrapper's second parameter.
				profiler.log(logger, "arg0: {}", listener);
	}

	/**
	 * Same pattern as addAdminMessageListener, applied to authentication listeners.
	 */
	public static void addAuthenticationListener(final com.brasavo.smarty.sdk.Smarty smarty, final com.brasavo.smarty.sdk.AuthenticationListener listener)
	{
				final Profiler profiler = new Profiler("Smarty.addAuthenticationListener", logger.isTraceEnabled());
				Sync.runOnUIThread(new Sync.Func<Void, RuntimeException>()
				{
					@Override
					public Void apply()
					{
						smarty.addAuthenticationListener(listener);
						return null;
					}
				}, RuntimeException.class, profiler);
				profiler.log(logger, "arg0: {}", listener);
	}

	/**
	 * Same pattern again, for connection listeners.
	 */
	public static void addConnectionListener(final com.brasavo.smarty.sdk.Smarty smarty, final com.brasavo.smarty.sdk.ConnectionListener listener)
	{
				final Profiler profiler = new Profiler("Smarty.addConnectionListener", logger.isTraceEnabled());
				Sync.runOnUIThread(new Sync.Func<Void, RuntimeException>()
				{
					@Override
					public Void apply()
					{
						smarty.addConnectionListener(listener);
						return null;
					}
				}, RuntimeException.class, profiler);
				profiler.log(logger, "arg0: {}", listener);
	}

	/**
	 * Answers with whatever Smarty.containsAdminMessageListener reports for this listener. Whether
	 * matching is by identity or by equals is decided inside Smarty.
	 */
	public static boolean containsAdminMessageListener(final com.brasavo.smarty.sdk.Smarty smarty, final com.brasavo.smarty.sdk.AdminMessageListener listener)
	{
				final Profiler profiler = new Profiler("Smarty.containsAdminMessageListener", logger.isTraceEnabled());
				// Held as a boxed Boolean because Func is generic. It is unboxed at the return
				// statement, so a null coming back from runOnUIThread would throw
				// NullPointerException there rather than inside the Smarty call.
				Boolean result = Sync.runOnUIThread(new Sync.Func<Boolean, RuntimeException>()
				{
					@Override
					public Boolean apply()
					{
						return smarty.containsAdminMessageListener(listener);
					}
				}, RuntimeException.class, profiler);
					// Logs the queried listener but not the answer, which is only returned.
					profiler.log(logger, "arg0: {}", listener);
				return result;
	}

	/**
	 * Same query shape as containsAdminMessageListener, for authentication listeners.
	 */
	public static boolean containsAuthenticationListener(final com.brasavo.smarty.sdk.Smarty smarty, final com.brasavo.smarty.sdk.AuthenticationListener listener)
	{
				final Profiler profiler = new Profiler("Smarty.containsAuthenticationListener", logger.isTraceEnabled());
				Boolean result = Sync.runOnUIThread(new Sync.Func<Boolean, RuntimeException>()
				{
					@Override
					public Boolean apply()
					{
						return smarty.containsAuthenticationListener(listener);
					}
				}, RuntimeException.class, profiler);
					profiler.log(logger, "arg0: {}", listener);
				return result;
	}

	public static boolean containsConnectionListener(final com.brasavo.smarty.sdk.Smarty smarty, final com.brasavo.smarty.sdk.ConnectionListener listener)
	{
				final Profiler profiler = new Profiler("Smarty.containsConnectionListener", logger.isTraceEnabled());
				Boolean result = Sync.runOnUIThread(new Sync.Func<Boolean, RuntimeException>()
				{
					@Override
					public Boolean apply()
					{
						return smarty.containsConnectionListener(listener);
					}
				}, RuntimeException.class, profiler);
					profiler.log(logger, "arg0: {}", listener);
				return result;
	}

	/**
	 * Forwards disconnect to Smarty. The wrapper adds no state check, so calling it when already
	 * disconnected behaves however Smarty.disconnect does.
	 */
	public static void disconnect(final com.brasavo.smarty.sdk.Smarty smarty)
	{
				final Profiler profiler = new Profiler("Smarty.disconnect", logger.isTraceEnabled());
				Sync.runOnUIThread(new Sync.Func<Void, RuntimeException>()
				{
					@Override
					public Void apply()
					{
						smarty.disconnect();
						return null;
					}
				}, RuntimeException.class, profiler);
				// There is no argument to report, so the plain log overload is used.
				profiler.log(logger);
	}

	/**
	 * A static overload, not an override of Object.equals. It answers with Smarty's own equality
	 * rule by calling smarty.equals(other). A null smarty makes apply throw NullPointerException.
	 */
	public static boolean equals(final com.brasavo.smarty.sdk.Smarty smarty, final java.lang.Object other)
	{
				final Profiler profiler = new Profiler("Smarty.equals", logger.isTraceEnabled());
				Boolean result = Sync.runOnUIThread(new Sync.Func<Boolean, RuntimeException>()
				{
					@Override
					public Boolean apply()
					{
						return smarty.equals(other);
					}
				}, RuntimeException.class, profiler);
					// other is logged as arg0 because it is the first argument of Smarty.equals.
					profiler.log(logger, "arg0: {}", other);
				return result;
	}

	/**
	 * Reads the authentication error held by Smarty. The wrapper neither checks nor transforms the
	 * value.
	 */
	public static com.brasavo.smarty.sdk.Error getAuthenticationError(final com.brasavo.smarty.sdk.Smarty smarty)
	{
				final Profiler profiler = new Profiler("Smarty.getAuthenticationError", logger.isTraceEnabled());
				com.brasavo.smarty.sdk.Error result = Sync.runOnUIThread(new Sync.Func<com.brasavo.smarty.sdk.Error, RuntimeException>()
				{
					@Override
					public com.brasavo.smarty.sdk.Error apply()
					{
						return smarty.getAuthenticationError();
					}
				}, RuntimeException.class, profiler);
					profiler.log(logger);
				return result;
	}

	/**
	 * Reads the UnanimousVoting object Smarty keeps for autologin. getAutoreconnectVoting and
	 * getKeepAliveVoting below have the same shape.
	 */
	public static com.brasavo.smarty.sdk.internal.utils.UnanimousVoting getAutologinVoting(final com.brasavo.smarty.sdk.Smarty smarty)
	{
				final Profiler profiler = new Profiler("Smarty.getAutologinVoting", logger.isTraceEnabled());
				com.brasavo.smarty.sdk.internal.utils.UnanimousVoting result = Sync.runOnUIThread(new Sync.Func<com.brasavo.smarty.sdk.internal.utils.UnanimousVoting, RuntimeException>()
				{
					@Override
					public com.brasavo.smarty.sdk.internal.utils.UnanimousVoting apply()
					{
						return smarty.getAutologinVoting();
					}
				}, RuntimeException.class, profiler);
					profiler.log(logger);
				return result;
	}

	public static com.brasavo.smarty.sdk.internal.utils.UnanimousVoting getAutoreconnectVoting(final com.brasavo.smarty.sdk.Smarty smarty)
	{
				final Profiler profiler = new Profiler("Smarty.getAutoreconnectVoting", logger.isTraceEnabled());
				com.brasavo.smarty.sdk.internal.utils.UnanimousVoting result = Sync.runOnUIThread(new Sync.Func<com.brasavo.smarty.sdk.internal.utils.UnanimousVoting, RuntimeException>()
				{
					@Override
					public com.brasavo.smarty.sdk.internal.utils.UnanimousVoting apply()
					{
						return smarty.getAutoreconnectVoting();
					}
				}, RuntimeException.class, profiler);
					profiler.log(logger);
				return result;
	}

	/**
	 * From here the manager getters differ only in the Smarty accessor they call and the Func's
	 * type argument. Each passes on the object Smarty hands out; no copy is made here.
	 */
	public static com.brasavo.smarty.sdk.BuddyManager getBuddyManager(final com.brasavo.smarty.sdk.Smarty smarty)
	{
				final Profiler profiler = new Profiler("Smarty.getBuddyManager", logger.isTraceEnabled());
				com.brasavo.smarty.sdk.BuddyManager result = Sync.runOnUIThread(new Sync.Func<com.brasavo.smarty.sdk.BuddyManager, RuntimeException>()
				{
					@Override
					public com.brasavo.smarty.sdk.BuddyManager apply()
					{
						return smarty.getBuddyManager();
					}
				}, RuntimeException.class, profiler);
					profiler.log(logger);
				return result;
	}

	public static com.brasavo.smarty.sdk.ErrorHandler getErrorHandler(final com.brasavo.smarty.sdk.Smarty smarty)
	{
				final Profiler profiler = new Profiler("Smarty.getErrorHandler", logger.isTraceEnabled());
				com.brasavo.smarty.sdk.ErrorHandler result = Sync.runOnUIThread(new Sync.Func<com.brasavo.smarty.sdk.ErrorHandler, RuntimeException>()
				{
					@Override
					public com.brasavo.smarty.sdk.ErrorHandler apply()
					{
						return smarty.getErrorHandler();
					}
				}, RuntimeException.class, profiler);
					profiler.log(logger);
				return result;
	}

	public static com.brasavo.smarty.sdk.GameManager getGameManager(final com.brasavo.smarty.sdk.Smarty smarty)
	{
				final Profiler profiler = new Profiler("Smarty.getGameManager", logger.isTraceEnabled());
				com.brasavo.smarty.sdk.GameManager result = Sync.runOnUIThread(new Sync.Func<com.brasavo.smarty.sdk.GameManager, RuntimeException>()
				{
					@Override
					public com.brasavo.smarty.sdk.GameManager apply()
					{
						return smarty.getGameManager();
					}
				}, RuntimeException.class, profiler);
					profiler.log(logger);
				return result;
	}

	/**
	 * Smarty's int is boxed into Integer to fit the Func type and unboxed again at the return
	 * statement.
	 */
	public static int getGameProtocolVersion(final com.brasavo.smarty.sdk.Smarty smarty)
	{
				final Profiler profiler = new Profiler("Smarty.getGameProtocolVersion", logger.isTraceEnabled());
				Integer result = Sync.runOnUIThread(new Sync.Func<Integer, RuntimeException>()
				{
					@Override
					public Integer apply()
					{
						return smarty.getGameProtocolVersion();
					}
				}, RuntimeException.class, profiler);
					profiler.log(logger);
				return result;
	}

	/**
	 * Passes on Smarty's EventLoop.Handler reference. Later calls made on that handler do not go
	 * through this class.
	 */
	public static com.brasavo.smarty.sdk.internal.utils.EventLoop.Handler getHandler(final com.brasavo.smarty.sdk.Smarty smarty)
	{
				final Profiler profiler = new Profiler("Smarty.getHandler", logger.isTraceEnabled());
				com.brasavo.smarty.sdk.internal.utils.EventLoop.Handler result = Sync.runOnUIThread(new Sync.Func<com.brasavo.smarty.sdk.internal.utils.EventLoop.Handler, RuntimeException>()
				{
					@Override
					public com.brasavo.smarty.sdk.internal.utils.EventLoop.Handler apply()
					{
						return smarty.getHandler();
					}
				}, RuntimeException.class, profiler);
					profiler.log(logger);
				return result;
	}

	public static com.brasavo.smarty.sdk.InvitationManager getInvitationManager(final com.brasavo.smarty.sdk.Smarty smarty)
	{
				final Profiler profiler = new Profiler("Smarty.getInvitationManager", logger.isTraceEnabled());
				com.brasavo.smarty.sdk.InvitationManager result = Sync.runOnUIThread(new Sync.Func<com.brasavo.smarty.sdk.InvitationManager, RuntimeException>()
				{
					@Override
					public com.brasavo.smarty.sdk.InvitationManager apply()
					{
						return smarty.getInvitationManager();
					}
				}, RuntimeException.class, profiler);
					profiler.log(logger);
				return result;
	}

	public static com.brasavo.smarty.sdk.internal.utils.UnanimousVoting getKeepAliveVoting(final com.brasavo.smarty.sdk.Smarty smarty)
	{
				final Profiler profiler = new Profiler("Smarty.getKeepAliveVoting", logger.isTraceEnabled());
				com.brasavo.smarty.sdk.internal.utils.UnanimousVoting result = Sync.runOnUIThread(new Sync.Func<com.brasavo.smarty.sdk.internal.utils.UnanimousVoting, RuntimeException>()
				{
					@Override
					public com.brasavo.smarty.sdk.internal.utils.UnanimousVoting apply()
					{
						return smarty.getKeepAliveVoting();
					}
				}, RuntimeException.class, profiler);
					profiler.log(logger);
				return result;
	}

	public static com.brasavo.smarty.sdk.LeaderboardManager getLeaderboardManager(final com.brasavo.smarty.sdk.Smarty smarty)
	{
				final Profiler profiler = new Profiler("Smarty.getLeaderboardManager", logger.isTraceEnabled());
				com.brasavo.smarty.sdk.LeaderboardManager result = Sync.runOnUIThread(new Sync.Func<com.brasavo.smarty.sdk.LeaderboardManager, RuntimeException>()
				{
					@Override
					public com.brasavo.smarty.sdk.LeaderboardManager apply()
					{
						return smarty.getLeaderboardManager();
					}
				}, RuntimeException.class, profiler);
					profiler.log(logger);
				return result;
	}

	public static com.brasavo.smarty.sdk.MatchHistoryManager getMatchHistoryManager(final com.brasavo.smarty.sdk.Smarty smarty)
	{
				final Profiler profiler = new Profiler("Smarty.getMatchHistoryManager", logger.isTraceEnabled());
				com.brasavo.smarty.sdk.MatchHistoryManager result = Sync.runOnUIThread(new Sync.Func<com.brasavo.smarty.sdk.MatchHistoryManager, RuntimeException>()
				{
					@Override
					public com.brasavo.smarty.sdk.MatchHistoryManager apply()
					{
						return smarty.getMatchHistoryManager();
					}
				}, RuntimeException.class, profiler);
					profiler.log(logger);
				return result;
	}

	public static com.brasavo.smarty.sdk.User getMySelf(final com.brasavo.smarty.sdk.Smarty smarty)
	{
				final Profiler profiler = new Profiler("Smarty.getMySelf", logger.isTraceEnabled());
				com.brasavo.smarty.sdk.User result = Sync.runOnUIThread(new Sync.Func<com.brasavo.smarty.sdk.User, RuntimeException>()
				{
					@Override
					public com.brasavo.smarty.sdk.User apply()
					{
						return smarty.getMySelf();
					}
				}, RuntimeException.class, profiler);
					profiler.log(logger);
				return result;
	}

	public static com.brasavo.smarty.sdk.RequestSender getRequestSender(final com.brasavo.smarty.sdk.Smarty smarty)
	{
				final Profiler profiler = new Profiler("Smarty.getRequestSender", logger.isTraceEnabled());
				com.brasavo.smarty.sdk.RequestSender result = Sync.runOnUIThread(new Sync.Func<com.brasavo.smarty.sdk.RequestSender, RuntimeException>()
				{
					@Override
					public com.brasavo.smarty.sdk.RequestSender apply()
					{
						return smarty.getRequestSender();
					}
				}, RuntimeException.class, profiler);
					profiler.log(logger);
				return result;
	}

	public static com.brasavo.smarty.sdk.RoomManager getRoomManager(final com.brasavo.smarty.sdk.Smarty smarty)
	{
				final Profiler profiler = new Profiler("Smarty.getRoomManager", logger.isTraceEnabled());
				com.brasavo.smarty.sdk.RoomManager result = Sync.runOnUIThread(new Sync.Func<com.brasavo.smarty.sdk.RoomManager, RuntimeException>()
				{
					@Override
					public com.brasavo.smarty.sdk.RoomManager apply()
					{
						return smarty.getRoomManager();
					}
				}, RuntimeException.class, profiler);
					profiler.log(logger);
				return result;
	}

	/**
	 * Passes on the sfs2x SmartFox client object that Smarty returns. Calls made on that object
	 * afterwards bypass these wrappers and their profiling.
	 */
	public static sfs2x.client.SmartFox getSmartFox(final com.brasavo.smarty.sdk.Smarty smarty)
	{
				final Profiler profiler = new Profiler("Smarty.getSmartFox", logger.isTraceEnabled());
				sfs2x.client.SmartFox result = Sync.runOnUIThread(new Sync.Func<sfs2x.client.SmartFox, RuntimeException>()
				{
					@Override
					public sfs2x.client.SmartFox apply()
					{
						return smarty.getSmartFox();
					}
				}, RuntimeException.class, profiler);
					profiler.log(logger);
				return result;
	}

	public static com.brasavo.smarty.sdk.StatisticsManager getStatisticsManager(final com.brasavo.smarty.sdk.Smarty smarty)
	{
				final Profiler profiler = new Profiler("Smarty.getStatisticsManager", logger.isTraceEnabled());
				com.brasavo.smarty.sdk.StatisticsManager result = Sync.runOnUIThread(new Sync.Func<com.brasavo.smarty.sdk.StatisticsManager, RuntimeException>()
				{
					@Override
					public com.brasavo.smarty.sdk.StatisticsManager apply()
					{
						return smarty.getStatisticsManager();
					}
				}, RuntimeException.class, profiler);
					profiler.log(logger);
				return result;
	}

	/**
	 * Passes on Smarty's TaskManager reference in the same way as the other manager getters.
	 */
	public static com.brasavo.smarty.sdk.internal.tasks.TaskManager getTaskManager(final com.brasavo.smarty.sdk.Smarty smarty)
	{
				final Profiler profiler = new Profiler("Smarty.getTaskManager", logger.isTraceEnabled());
				com.brasavo.smarty.sdk.internal.tasks.TaskManager result = Sync.runOnUIThread(new Sync.Func<com.brasavo.smarty.sdk.internal.tasks.TaskManager, RuntimeException>()
				{
					@Override
					public com.brasavo.smarty.sdk.internal.tasks.TaskManager apply()
					{
						return smarty.getTaskManager();
					}
				}, RuntimeException.class, profiler);
					profiler.log(logger);
				return result;
	}

	public static com.brasavo.smarty.sdk.UserAccountManager getUserAccountManager(final com.brasavo.smarty.sdk.Smarty smarty)
	{
				final Profiler profiler = new Profiler("Smarty.getUserAccountManager", logger.isTraceEnabled());
				com.brasavo.smarty.sdk.UserAccountManager result = Sync.runOnUIThread(new Sync.Func<com.brasavo.smarty.sdk.UserAccountManager, RuntimeException>()
				{
					@Override
					public com.brasavo.smarty.sdk.UserAccountManager apply()
					{
						return smarty.getUserAccountManager();
					}
				}, RuntimeException.class, profiler);
					profiler.log(logger);
				return result;
	}

	public static com.brasavo.smarty.sdk.UserManager getUserManager(final com.brasavo.smarty.sdk.Smarty smarty)
	{
				final Profiler profiler = new Profiler("Smarty.getUserManager", logger.isTraceEnabled());
				com.brasavo.smarty.sdk.UserManager result = Sync.runOnUIThread(new Sync.Func<com.brasavo.smarty.sdk.UserManager, RuntimeException>()
				{
					@Override
					public com.brasavo.smarty.sdk.UserManager apply()
					{
						return smarty.getUserManager();
					}
				}, RuntimeException.class, profiler);
					profiler.log(logger);
				return result;
	}

	/**
	 * The only wrapper without a Smarty parameter. It calls the static Smarty.getVersion, yet it
	 * is still routed through runOnUIThread and profiled like the instance calls.
	 */
	public static java.lang.String getVersion()
	{
				final Profiler profiler = new Profiler("Smarty.getVersion", logger.isTraceEnabled());
				java.lang.String result = Sync.runOnUIThread(new Sync.Func<String, RuntimeException>()
				{
					@Override
					public String apply()
					{
						// Refers to the class rather than an instance, so no Smarty object needs
						// to exist for this call.
						return com.brasavo.smarty.sdk.Smarty.getVersion();
					}
				}, RuntimeException.class, profiler);
					profiler.log(logger);
				return result;
	}

	public static java.lang.String getZoneName(final com.brasavo.smarty.sdk.Smarty smarty)
	{
				final Profiler profiler = new Profiler("Smarty.getZoneName", logger.isTraceEnabled());
				java.lang.String result = Sync.runOnUIThread(new Sync.Func<String, RuntimeException>()
				{
					@Override
					public String apply()
					{
						return smarty.getZoneName();
					}
				}, RuntimeException.class, profiler);
					profiler.log(logger);
				return result;
	}

	/**
	 * A static overload that returns smarty.hashCode(), not the hash of anything in this class.
	 * The Integer is unboxed at the return statement.
	 */
	public static int hashCode(final com.brasavo.smarty.sdk.Smarty smarty)
	{
				final Profiler profiler = new Profiler("Smarty.hashCode", logger.isTraceEnabled());
				Integer result = Sync.runOnUIThread(new Sync.Func<Integer, RuntimeException>()
				{
					@Override
					public Integer apply()
					{
						return smarty.hashCode();
					}
				}, RuntimeException.class, profiler);
					profiler.log(logger);
				return result;
	}

	/**
	 * Reports Smarty's authentication flag as it stood when apply ran. Nothing here holds a lock
	 * across the return, so the caller gets a snapshot.
	 */
	public static boolean isAuthenticated(final com.brasavo.smarty.sdk.Smarty smarty)
	{
				final Profiler profiler = new Profiler("Smarty.isAuthenticated", logger.isTraceEnabled());
				Boolean result = Sync.runOnUIThread(new Sync.Func<Boolean, RuntimeException>()
				{
					@Override
					public Boolean apply()
					{
						return smarty.isAuthenticated();
					}
				}, RuntimeException.class, profiler);
					profiler.log(logger);
				return result;
	}

	public static boolean isAutologinEnabled(final com.brasavo.smarty.sdk.Smarty smarty)
	{
				final Profiler profiler = new Profiler("Smarty.isAutologinEnabled", logger.isTraceEnabled());
				Boolean result = Sync.runOnUIThread(new Sync.Func<Boolean, RuntimeException>()
				{
					@Override
					public Boolean apply()
					{
						return smarty.isAutologinEnabled();
					}
				}, RuntimeException.class, profiler);
					profiler.log(logger);
				return result;
	}

	public static boolean isAutoreconnectEnabled(final com.brasavo.smarty.sdk.Smarty smarty)
	{
				final Profiler profiler = new Profiler("Smarty.isAutoreconnectEnabled", logger.isTraceEnabled());
				Boolean result = Sync.runOnUIThread(new Sync.Func<Boolean, RuntimeException>()
				{
					@Override
					public Boolean apply()
					{
						return smarty.isAutoreconnectEnabled();
					}
				}, RuntimeException.class, profiler);
					profiler.log(logger);
				return result;
	}

	/**
	 * isConnected and isOnline are separate Smarty queries. This class neither relates nor
	 * combines them.
	 */
	public static boolean isConnected(final com.brasavo.smarty.sdk.Smarty smarty)
	{
				final Profiler profiler = new Profiler("Smarty.isConnected", logger.isTraceEnabled());
				Boolean result = Sync.runOnUIThread(new Sync.Func<Boolean, RuntimeException>()
				{
					@Override
					public Boolean apply()
					{
						return smarty.isConnected();
					}
				}, RuntimeException.class, profiler);
					profiler.log(logger);
				return result;
	}

	public static boolean isKeepAliveEnabled(final com.brasavo.smarty.sdk.Smarty smarty)
	{
				final Profiler profiler = new Profiler("Smarty.isKeepAliveEnabled", logger.isTraceEnabled());
				Boolean result = Sync.runOnUIThread(new Sync.Func<Boolean, RuntimeException>()
				{
					@Override
					public Boolean apply()
					{
						return smarty.isKeepAliveEnabled();
					}
				}, RuntimeException.class, profiler);
					profiler.log(logger);
				return result;
	}

	public static boolean isOnline(final com.brasavo.smarty.sdk.Smarty smarty)
	{
				final Profiler profiler = new Profiler("Smarty.isOnline", logger.isTraceEnabled());
				Boolean result = Sync.runOnUIThread(new Sync.Func<Boolean, RuntimeException>()
				{
					@Override
					public Boolean apply()
					{
						return smarty.isOnline();
					}
				}, RuntimeException.class, profiler);
					profiler.log(logger);
				return result;
	}

	/**
	 * Forwards to Smarty.killConnection, a separate call from disconnect. The wrapper treats both
	 * identically, so any difference between them lies in Smarty.
	 */
	public static void killConnection(final com.brasavo.smarty.sdk.Smarty smarty)
	{
				final Profiler profiler = new Profiler("Smarty.killConnection", logger.isTraceEnabled());
				Sync.runOnUIThread(new Sync.Func<Void, RuntimeException>()
				{
					@Override
					public Void apply()
					{
						smarty.killConnection();
						return null;
					}
				}, RuntimeException.class, profiler);
				profiler.log(logger);
	}

	/**
	 * A static helper that wakes a single thread waiting on the smarty object's monitor, using
	 * Object.notify on that object.
	 */
	public static void notify(final com.brasavo.smarty.sdk.Smarty smarty)
	{
				final Profiler profiler = new Profiler("Smarty.notify", logger.isTraceEnabled());
				Sync.runOnUIThread(new Sync.Func<Void, RuntimeException>()
				{
					@Override
					public Void apply()
					{
						// Object.notify requires the caller to own the object's monitor, or it
						// throws IllegalMonitorStateException. The lock is taken inside apply
						// because that is where notify runs, whichever thread runOnUIThread uses.
						synchronized (smarty) {
							smarty.notify();
						}
						return null;
					}
				}, RuntimeException.class, profiler);
				profiler.log(logger);
	}

	/**
	 * Like notify, but wakes every thread waiting on smarty's monitor.
	 */
	public static void notifyAll(final com.brasavo.smarty.sdk.Smarty smarty)
	{
				final Profiler profiler = new Profiler("Smarty.notifyAll", logger.isTraceEnabled());
				Sync.runOnUIThread(new Sync.Func<Void, RuntimeException>()
				{
					@Override
					public Void apply()
					{
						// Same monitor rule as in notify. The lock is released as soon as
						// notifyAll returns, and woken threads must reacquire it before they
						// continue.
						synchronized (smarty) {
							smarty.notifyAll();
						}
						return null;
					}
				}, RuntimeException.class, profiler);
				profiler.log(logger);
	}

	/**
	 * Removal counterpart to addAdminMessageListener. What happens when the listener was never
	 * registered is decided by Smarty.
	 */
	public static void removeAdminMessageListener(final com.brasavo.smarty.sdk.Smarty smarty, final com.brasavo.smarty.sdk.AdminMessageListener listener)
	{
				final Profiler profiler = new Profiler("Smarty.removeAdminMessageListener", logger.isTraceEnabled());
				Sync.runOnUIThread(new Sync.Func<Void, RuntimeException>()
				{
					@Override
					public Void apply()
					{
						smarty.removeAdminMessageListener(listener);
						return null;
					}
				}, RuntimeException.class, profiler);
				profiler.log(logger, "arg0: {}", listener);
	}

	public static void removeAuthenticationListener(final com.brasavo.smarty.sdk.Smarty smarty, final com.brasavo.smarty.sdk.AuthenticationListener listener)
	{
				final Profiler profiler = new Profiler("Smarty.removeAuthenticationListener", logger.isTraceEnabled());
				Sync.runOnUIThread(new Sync.Func<Void, RuntimeException>()
				{
					@Override
					public Void apply()
					{
						smarty.removeAuthenticationListener(listener);
						return null;
					}
				}, RuntimeException.class, profiler);
				profiler.log(logger, "arg0: {}", listener);
	}

	public static void removeConnectionListener(final com.brasavo.smarty.sdk.Smarty smarty, final com.brasavo.smarty.sdk.ConnectionListener listener)
	{
				final Profiler profiler = new Profiler("Smarty.removeConnectionListener", logger.isTraceEnabled());
				Sync.runOnUIThread(new Sync.Func<Void, RuntimeException>()
				{
					@Override
					public Void apply()
					{
						smarty.removeConnectionListener(listener);
						return null;
					}
				}, RuntimeException.class, profiler);
				profiler.log(logger, "arg0: {}", listener);
	}

	/**
	 * Passes the flag straight to Smarty. The parameter is declared final so the anonymous Func
	 * can capture it.
	 */
	public static void setAutologinEnabled(final com.brasavo.smarty.sdk.Smarty smarty, final boolean enabled)
	{
				final Profiler profiler = new Profiler("Smarty.setAutologinEnabled", logger.isTraceEnabled());
				Sync.runOnUIThread(new Sync.Func<Void, RuntimeException>()
				{
					@Override
					public Void apply()
					{
						smarty.setAutologinEnabled(enabled);
						return null;
					}
				}, RuntimeException.class, profiler);
				// The boolean is logged as arg0, so the requested setting appears alongside the
				// profiler's own output.
				profiler.log(logger, "arg0: {}", enabled);
	}

	public static void setAutoreconnectEnabled(final com.brasavo.smarty.sdk.Smarty smarty, final boolean enabled)
	{
				final Profiler profiler = new Profiler("Smarty.setAutoreconnectEnabled", logger.isTraceEnabled());
				Sync.runOnUIThread(new Sync.Func<Void, RuntimeException>()
				{
					@Override
					public Void apply()
					{
						smarty.setAutoreconnectEnabled(enabled);
						return null;
					}
				}, RuntimeException.class, profiler);
				profiler.log(logger, "arg0: {}", enabled);
	}

	/**
	 * A static overload returning smarty.toString(), not a description of this class. A null
	 * smarty makes apply throw NullPointerException.
	 */
	public static java.lang.String toString(final com.brasavo.smarty.sdk.Smarty smarty)
	{
				final Profiler profiler = new Profiler("Smarty.toString", logger.isTraceEnabled());
				java.lang.String result = Sync.runOnUIThread(new Sync.Func<String, RuntimeException>()
				{
					@Override
					public String apply()
					{
						return smarty.toString();
					}
				}, RuntimeException.class, profiler);
					// Only the call itself is logged; the returned string is not.
					profiler.log(logger);
				return result;
	}

}
