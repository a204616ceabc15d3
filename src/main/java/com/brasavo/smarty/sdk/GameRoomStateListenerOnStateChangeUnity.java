/*
 * Adapts GameRoom.StateListener to a DelegateCallbackO: each onStateChange forwards the room to
 * the delegate through Sync.run under a Profiler, then logs the profiler. Identity comes from the
 * integer passed to the constructor, not from the delegate.
 */
package com.brasavo.smarty.sdk;

import com.brasavo.smarty.sdk.internal.platformbridge.android.sdk.DelegateCallbackO;
import com.brasavo.smarty.sdk.internal.utils.Profiler;
import com.brasavo.smarty.sdk.internal.utils.Sync;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GameRoomStateListenerOnStateChangeUnity implements GameRoom.StateListener {

	/**
	 * Logs under the name of GameRoom.StateListener, not this class.
	 */
	public static final Logger logger = LoggerFactory.getLogger(GameRoom.StateListener.class);

	/**
	 * Used for both hashCode and equals, so two wrappers built with the same number compare equal
	 * even when their delegates differ.
	 */
	private int hashCode;
	private DelegateCallbackO delegate;

	public GameRoomStateListenerOnStateChangeUnity(int hashCode, DelegateCallbackO delegate) {
		this.hashCode = hashCode;
		this.delegate = delegate;
	}

	@Override
	public int hashCode() {
		return hashCode;
	}

	@Override
	public boolean equals(Object o) {
		boolean equal = false;
		if (this == o) {
			equal = true;
		} else if (o != null && getClass() == o.getClass()) {
			GameRoomStateListenerOnStateChangeUnity that = (GameRoomStateListenerOnStateChangeUnity)o;
			equal = hashCode == that.hashCode;
		}
		return equal;
	}

	@Override
	public void onStateChange(final GameRoom room) {
		Profiler profiler = new Profiler("GameRoomStateListenerOnStateChangeUnity.onStateChange", logger.isTraceEnabled());
		// The delegate call is wrapped in a Func that returns null because Sync.run expects a
		// value from apply.
		Sync.run(new Sync.Func<Void, RuntimeException>() {
			@Override public Void apply() throws RuntimeException {
				delegate.call(room);
				return null;
			}
		}, RuntimeException.class, profiler);
		profiler.log(logger);
	}

	public DelegateCallbackO getDelegate() {
		return delegate;
	}

}
