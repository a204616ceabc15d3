package com.brasavo.smarty.sdk.pendingresult;

import com.brasavo.smarty.sdk.internal.platformbridge.android.sdk.DelegateCallbackOO;
import com.brasavo.smarty.sdk.internal.utils.Profiler;
import com.brasavo.smarty.sdk.internal.utils.Sync;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Adapts a DelegateCallbackOO to the finish listener interface: onFinish hands the result and
 * error to the delegate through Sync.run on the calling thread, then logs the Profiler timing.
 */
public class PendingResultOnFinishListenerOnFinishUnity implements PendingResult.OnFinishListener {
	public static final Logger logger = LoggerFactory.getLogger(PendingResult.OnFinishListener.class);

	private int hashCode;
	private DelegateCallbackOO delegate;

	public PendingResultOnFinishListenerOnFinishUnity(int hashCode, DelegateCallbackOO delegate) {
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

		PendingResultOnFinishListenerOnFinishUnity that = (PendingResultOnFinishListenerOnFinishUnity) o;

		return hashCode == that.hashCode;
	}

	@Override
	public void onFinish(final Object result, final com.brasavo.smarty.sdk.Error error) {
		final Profiler profiler = new Profiler("PendingResultOnFinishListenerOnFinishUnity.onFinish", logger.isTraceEnabled());
		// A RuntimeException from the delegate is rethrown unchanged and any other throwable is
		// wrapped in a RuntimeException; in both cases the timing is not logged.
		Sync.run(new Sync.Func<Void, RuntimeException>() {
			@Override
			public Void apply() throws RuntimeException {
				delegate.call(result, error);
				return null;
			}
		}, RuntimeException.class, profiler);
		profiler.log(logger);
	}

	public DelegateCallbackOO getDelegate() {
		return delegate;
	}
}
