/*
 * Adapts a DelegateCallback to the cancel listener interface: onCancel calls the delegate through
 * Sync.run on the calling thread, builds its Profiler with whether trace logging is on, and logs
 * the timing afterwards.
 */
package com.brasavo.smarty.sdk.pendingresult;

import com.brasavo.smarty.sdk.internal.platformbridge.android.sdk.DelegateCallback;
import com.brasavo.smarty.sdk.internal.utils.Profiler;
import com.brasavo.smarty.sdk.internal.utils.Sync;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PendingResultOnCancelListenerOnCancelUnity implements PendingResult.OnCancelListener {
	public static final Logger logger = LoggerFactory.getLogger(PendingResult.OnCancelListener.class);

	private int hashCode;
	private DelegateCallback delegate;

	public PendingResultOnCancelListenerOnCancelUnity(int hashCode, DelegateCallback delegate) {
		this.hashCode = hashCode;
		this.delegate = delegate;
	}

	/**
	 * Equality and hash depend only on the number given to the constructor, so two instances with
	 * the same number are equal whatever their delegates.
	 */
	@Override
	public int hashCode() {
		return hashCode;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		PendingResultOnCancelListenerOnCancelUnity that = (PendingResultOnCancelListenerOnCancelUnity) o;

		return hashCode == that.hashCode;
	}

	@Override
	public void onCancel() {
		final Profiler profiler = new Profiler("PendingResultOnCancelListenerOnCancelUnity.onCancel", logger.isTraceEnabled());
		// Any RuntimeException from the delegate is stored and rethrown here, and other throwables
		// come back wrapped in a RuntimeException; either way profiler.log below is not reached.
		Sync.run(new Sync.Func<Void, RuntimeException>() {
			@Override
			public Void apply() throws RuntimeException {
				delegate.call();
				return null;
			}
		}, RuntimeException.class, profiler);
		profiler.log(logger);
	}

	public DelegateCallback getDelegate() {
		return delegate;
	}
}
