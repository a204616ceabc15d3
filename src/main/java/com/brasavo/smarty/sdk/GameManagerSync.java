/*
 * Wraps each GameManager call shown here in a static helper that runs the call inside a Sync.Func
 * passed to Sync.runOnUIThread, together with a Profiler named after the GameManager method. Every
 * helper follows the same order: it builds the profiler with the current trace-level flag, runs
 * the call, then logs the profiler through the shared logger, adding the first argument where
 * there is one. Helpers with a result return what runOnUIThread hands back, and void helpers have
 * their Func return null.
 */
package com.brasavo.smarty.sdk;

import com.brasavo.smarty.sdk.internal.utils.Profiler;
import com.brasavo.smarty.sdk.internal.utils.Sync;
import com.brasavo.smarty.sdk.internal.utils.UnanimousVoting;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GameManagerSync {

	/**
	 * The logger is obtained for GameManager rather than for this class, so these profiler lines
	 * appear, and their trace flag is decided, under GameManager's logger name.
	 */
	public static final Logger logger = LoggerFactory.getLogger(GameManager.class);

	public static void addStateListener(final GameManager gameManager, final GameManager.StateListener listener) {
		// The profiler is told at creation whether trace logging is on, and it is passed to
		// runOnUIThread before being logged, so the same instance is used on both sides of the
		// wrapped call.
		Profiler profiler = new Profiler("GameManager.addStateListener", logger.isTraceEnabled());
		// The Func is typed Void and returns null because runOnUIThread expects a value from apply
		// even when the wrapped call has none; RuntimeException.class names the exception type the
		// Func may throw.
		Sync.runOnUIThread(new Sync.Func<Void, RuntimeException>() {
			@Override
			public Void apply() {
				gameManager.addStateListener(listener);
				return null;
			}
		}, RuntimeException.class, profiler);
		// Only the listener is written to the log line, as arg0.
		profiler.log(logger, "arg0: {}", listener);
	}

	public static void cancel(final GameManager gameManager) {
		Profiler profiler = new Profiler("GameManager.cancel", logger.isTraceEnabled());
		Sync.runOnUIThread(new Sync.Func<Void, RuntimeException>() {
			@Override
			public Void apply() {
				gameManager.cancel();
				return null;
			}
		}, RuntimeException.class, profiler);
		profiler.log(logger);
	}

	public static boolean containsStateListener(final GameManager gameManager, final GameManager.StateListener listener) {
		Profiler profiler = new Profiler("GameManager.containsStateListener", logger.isTraceEnabled());
		// The result is held as a boxed Boolean and unboxed to boolean by the return statement.
		final Boolean result = Sync.runOnUIThread(new Sync.Func<Boolean, RuntimeException>() {
			@Override
			public Boolean apply() {
				return gameManager.containsStateListener(listener);
			}
		}, RuntimeException.class, profiler);
		profiler.log(logger, "arg0: {}", listener);
		return result;
	}

	public static void createAndJoinLobby(final GameManager gameManager, final GameSettings settings) {
		Profiler profiler = new Profiler("GameManager.createAndJoinLobby", logger.isTraceEnabled());
		Sync.runOnUIThread(new Sync.Func<Void, RuntimeException>() {
			@Override
			public Void apply() {
				gameManager.createAndJoinLobby(settings);
				return null;
			}
		}, RuntimeException.class, profiler);
		profiler.log(logger, "arg0: {}", settings);
	}

	/**
	 * This is a static two-argument method, so it overloads Object.equals rather than overriding
	 * it; the comparison itself is GameManager's own equals, run on the UI thread.
	 */
	public static boolean equals(final GameManager gameManager, final Object other) {
		Profiler profiler = new Profiler("GameManager.equals", logger.isTraceEnabled());
		final Boolean result = Sync.runOnUIThread(new Sync.Func<Boolean, RuntimeException>() {
			@Override
			public Boolean apply() {
				return gameManager.equals(other);
			}
		}, RuntimeException.class, profiler);
		profiler.log(logger, "arg0: {}", other);
		return result;
	}

	public static GameRoom getGameRoom(final GameManager gameManager) {
		Profiler profiler = new Profiler("GameManager.getGameRoom", logger.isTraceEnabled());
		final GameRoom result = Sync.runOnUIThread(new Sync.Func<GameRoom, RuntimeException>() {
			@Override
			public GameRoom apply() {
				return gameManager.getGameRoom();
			}
		}, RuntimeException.class, profiler);
		profiler.log(logger);
		return result;
	}

	public static UnanimousVoting getKeepAliveVoting(final GameManager gameManager) {
		Profiler profiler = new Profiler("GameManager.getKeepAliveVoting", logger.isTraceEnabled());
		final UnanimousVoting result = Sync.runOnUIThread(new Sync.Func<UnanimousVoting, RuntimeException>() {
			@Override
			public UnanimousVoting apply() {
				return gameManager.getKeepAliveVoting();
			}
		}, RuntimeException.class, profiler);
		profiler.log(logger);
		return result;
	}

	public static LobbyRoom getLobbyRoom(final GameManager gameManager) {
		Profiler profiler = new Profiler("GameManager.getLobbyRoom", logger.isTraceEnabled());
		final LobbyRoom result = Sync.runOnUIThread(new Sync.Func<LobbyRoom, RuntimeException>() {
			@Override
			public LobbyRoom apply() {
				return gameManager.getLobbyRoom();
			}
		}, RuntimeException.class, profiler);
		profiler.log(logger);
		return result;
	}

	/**
	 * The returned password is not included in the profiler log line.
	 */
	public static String getLobbyRoomPassword(final GameManager gameManager) {
		Profiler profiler = new Profiler("GameManager.getLobbyRoomPassword", logger.isTraceEnabled());
		final String result = Sync.runOnUIThread(new Sync.Func<String, RuntimeException>() {
			@Override
			public String apply() {
				return gameManager.getLobbyRoomPassword();
			}
		}, RuntimeException.class, profiler);
		profiler.log(logger);
		return result;
	}

	public static Smarty getSmarty(final GameManager gameManager) {
		Profiler profiler = new Profiler("GameManager.getSmarty", logger.isTraceEnabled());
		final Smarty result = Sync.runOnUIThread(new Sync.Func<Smarty, RuntimeException>() {
			@Override
			public Smarty apply() {
				return gameManager.getSmarty();
			}
		}, RuntimeException.class, profiler);
		profiler.log(logger);
		return result;
	}

	public static GameManager.State getState(final GameManager gameManager) {
		Profiler profiler = new Profiler("GameManager.getState", logger.isTraceEnabled());
		final GameManager.State result = Sync.runOnUIThread(new Sync.Func<GameManager.State, RuntimeException>() {
			@Override
			public GameManager.State apply() {
				return gameManager.getState();
			}
		}, RuntimeException.class, profiler);
		profiler.log(logger);
		return result;
	}

	/**
	 * Like equals above, this is a static overload that forwards to the instance's hashCode and
	 * unboxes the Integer to int on return.
	 */
	public static int hashCode(final GameManager gameManager) {
		Profiler profiler = new Profiler("GameManager.hashCode", logger.isTraceEnabled());
		final Integer result = Sync.runOnUIThread(new Sync.Func<Integer, RuntimeException>() {
			@Override
			public Integer apply() {
				return gameManager.hashCode();
			}
		}, RuntimeException.class, profiler);
		profiler.log(logger);
		return result;
	}

	/**
	 * Only lobbyId is written to the log as arg0; the password is passed to joinLobby but left out
	 * of the log line.
	 */
	public static void joinLobby(final GameManager gameManager, final int lobbyId, final String password) {
		Profiler profiler = new Profiler("GameManager.joinLobby", logger.isTraceEnabled());
		Sync.runOnUIThread(new Sync.Func<Void, RuntimeException>() {
			@Override
			public Void apply() {
				gameManager.joinLobby(lobbyId, password);
				return null;
			}
		}, RuntimeException.class, profiler);
		profiler.log(logger, "arg0: {}", lobbyId);
	}

	/**
	 * This is a static overload that takes the instance as a parameter, because Object.notify is
	 * final and cannot be overridden.
	 */
	public static void notify(final GameManager gameManager) {
		Profiler profiler = new Profiler("GameManager.notify", logger.isTraceEnabled());
		Sync.runOnUIThread(new Sync.Func<Void, RuntimeException>() {
			@Override
			public Void apply() {
				// Object.notify throws IllegalMonitorStateException unless the calling thread
				// holds the object's monitor, so the lock is taken inside apply, on whichever
				// thread runs it.
				synchronized (gameManager) {
					gameManager.notify();
				}
				return null;
			}
		}, RuntimeException.class, profiler);
		profiler.log(logger);
	}

	public static void notifyAll(final GameManager gameManager) {
		Profiler profiler = new Profiler("GameManager.notifyAll", logger.isTraceEnabled());
		Sync.runOnUIThread(new Sync.Func<Void, RuntimeException>() {
			@Override
			public Void apply() {
				// The same monitor rule as in notify applies here, and notifyAll wakes every
				// thread waiting on this GameManager's monitor.
				synchronized (gameManager) {
					gameManager.notifyAll();
				}
				return null;
			}
		}, RuntimeException.class, profiler);
		profiler.log(logger);
	}

	public static void removeStateListener(final GameManager gameManager, final GameManager.StateListener listener) {
		Profiler profiler = new Profiler("GameManager.removeStateListener", logger.isTraceEnabled());
		Sync.runOnUIThread(new Sync.Func<Void, RuntimeException>() {
			@Override
			public Void apply() {
				gameManager.removeStateListener(listener);
				return null;
			}
		}, RuntimeException.class, profiler);
		profiler.log(logger, "arg0: {}", listener);
	}

	public static void reset(final GameManager gameManager) {
		Profiler profiler = new Profiler("GameManager.reset", logger.isTraceEnabled());
		Sync.runOnUIThread(new Sync.Func<Void, RuntimeException>() {
			@Override
			public Void apply() {
				gameManager.reset();
				return null;
			}
		}, RuntimeException.class, profiler);
		profiler.log(logger);
	}

	public static void startAutomatching(final GameManager gameManager) {
		Profiler profiler = new Profiler("GameManager.startAutomatching", logger.isTraceEnabled());
		Sync.runOnUIThread(new Sync.Func<Void, RuntimeException>() {
			@Override
			public Void apply() {
				gameManager.startAutomatching();
				return null;
			}
		}, RuntimeException.class, profiler);
		profiler.log(logger);
	}

	/**
	 * This static overload forwards to the instance's toString on the UI thread.
	 */
	public static String toString(final GameManager gameManager) {
		Profiler profiler = new Profiler("GameManager.toString", logger.isTraceEnabled());
		final String result = Sync.runOnUIThread(new Sync.Func<String, RuntimeException>() {
			@Override
			public String apply() {
				return gameManager.toString();
			}
		}, RuntimeException.class, profiler);
		profiler.log(logger);
		return result;
	}

}
