/*
 * Adapts a DelegateCallbackO into a UserProfile.UpdateListener: onUpdate forwards the updated
 * profile to the delegate through Sync.run and then logs the timing. Equality and hash come only
 * from the integer supplied at construction. As a result, a newly built wrapper with the same
 * number compares equal to an earlier one even when its delegate differs.
 */
package com.brasavo.smarty.sdk;

import com.brasavo.smarty.sdk.internal.platformbridge.android.sdk.DelegateCallbackO;
import com.brasavo.smarty.sdk.internal.utils.Profiler;
import com.brasavo.smarty.sdk.internal.utils.Sync;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UserProfileUpdateListenerOnUpdateUnity implements UserProfile.UpdateListener {
	public static final Logger logger = LoggerFactory.getLogger(UserProfile.UpdateListener.class);

	/**
	 * Supplied by the caller and used as the whole identity of the listener.
	 */
	private int hashCode;
	private DelegateCallbackO delegate;

	public UserProfileUpdateListenerOnUpdateUnity(int hashCode, DelegateCallbackO delegate) {
		this.hashCode = hashCode;
		this.delegate = delegate;
	}

	@Override
	public int hashCode() {
		return hashCode;
	}

	@Override
	public boolean equals(Object o) {
		boolean result = false;

		if (this == o) {
			result = true;
		} else if (o == null) {
			result = false;
		} else if (getClass() != o.getClass()) {
			result = false;
		} else { // => getClass() == o.getClass()
			UserProfileUpdateListenerOnUpdateUnity that = (UserProfileUpdateListenerOnUpdateUnity) o;

			// Delegates are not compared, so two wrappers with hashCode 7 are equal whatever
			// callbacks they hold.
			if (this.hashCode == that.hashCode) {
				result = true;
			}
		}

		return result;
	}

	@Override
	public void onUpdate(final UserProfile profile) {
		final Profiler profiler = new Profiler("UserProfileUpdateListenerOnUpdateUnity.onUpdate", logger.isTraceEnabled ());

		// Uses Sync.run, not runOnUIThread, so the delegate is invoked however Sync.run schedules
		// it, with the profile passed unchanged.
		Sync.run(new Sync.Func<Void, RuntimeException>() {
			@Override
			public Void apply() throws RuntimeException {
				delegate.call(profile);

				return null;
			}
		}, RuntimeException.class, profiler);

		profiler.log(logger);
	}

	public DelegateCallbackO getDelegate() {
		return delegate;
	}

}
