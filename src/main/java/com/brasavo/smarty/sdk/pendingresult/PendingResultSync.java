/*
 * Exposes each PendingResult operation as a static method that performs the call on the Android UI
 * thread through Sync.runOnUIThread and logs a Profiler timing named after the operation. Called
 * from the UI thread, the operation runs directly; from another thread the caller waits, and if
 * the UI thread does not pick the call up within 100 ms, Sync runs it on the calling thread
 * instead. Every operation declares RuntimeException, so such an exception from the pending result
 * reaches the caller unchanged and the timing is then not logged.
 */
package com.brasavo.smarty.sdk.pendingresult;

import com.brasavo.smarty.sdk.internal.utils.Profiler;
import com.brasavo.smarty.sdk.internal.utils.Sync;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PendingResultSync {
	public static final Logger logger = LoggerFactory.getLogger(PendingResult.class);

	/**
	 * Returns only after the cancel call has run, on whichever thread Sync chose.
	 */
	public static <ResultType> void cancel(final PendingResult<ResultType> pendingResult) {
		final Profiler profiler = new Profiler("PendingResult.cancel", logger.isTraceEnabled());
		Sync.runOnUIThread(new Sync.Func<Void, RuntimeException>() {
			@Override
			public Void apply() {
				pendingResult.cancel();
				return null;
			}
		}, RuntimeException.class, profiler);
		profiler.log(logger);
	}

	public static <ResultType> com.brasavo.smarty.sdk.Error getError(final PendingResult<ResultType> pendingResult) {
		final Profiler profiler = new Profiler("PendingResult.getError", logger.isTraceEnabled());
		com.brasavo.smarty.sdk.Error result = Sync.runOnUIThread(new Sync.Func<com.brasavo.smarty.sdk.Error, RuntimeException>() {
			@Override
			public com.brasavo.smarty.sdk.Error apply() {
				return pendingResult.getError();
			}
		}, RuntimeException.class, profiler);
		profiler.log(logger);
		return result;
	}

	public static <ResultType> PendingResult.OnCancelListener getOnCancelListener(final PendingResult<ResultType> pendingResult) {
		final Profiler profiler = new Profiler("PendingResult.getOnCancelListener", logger.isTraceEnabled());
		PendingResult.OnCancelListener result = Sync.runOnUIThread(new Sync.Func<PendingResult.OnCancelListener, RuntimeException>() {
			@Override
			public PendingResult.OnCancelListener apply() {
				return pendingResult.getOnCancelListener();
			}
		}, RuntimeException.class, profiler);
		profiler.log(logger);
		return result;
	}

	public static <ResultType> PendingResult.OnFinishListener<ResultType> getOnFinishListener(final PendingResult<ResultType> pendingResult) {
		final Profiler profiler = new Profiler("PendingResult.getOnFinishListener", logger.isTraceEnabled());
		PendingResult.OnFinishListener<ResultType> result = Sync.runOnUIThread(new Sync.Func<PendingResult.OnFinishListener<ResultType>, RuntimeException>() {
			@Override
			public PendingResult.OnFinishListener<ResultType> apply() {
				return pendingResult.getOnFinishListener();
			}
		}, RuntimeException.class, profiler);
		profiler.log(logger);
		return result;
	}

	public static <ResultType> ResultType getResult(final PendingResult<ResultType> pendingResult) {
		final Profiler profiler = new Profiler("PendingResult.getResult", logger.isTraceEnabled());
		ResultType result = Sync.runOnUIThread(new Sync.Func<ResultType, RuntimeException>() {
			@Override
			public ResultType apply() {
				return pendingResult.getResult();
			}
		}, RuntimeException.class, profiler);
		profiler.log(logger);
		return result;
	}

	public static <ResultType> boolean isCancelled(final PendingResult<ResultType> pendingResult) {
		final Profiler profiler = new Profiler("PendingResult.isCancelled", logger.isTraceEnabled());
		// apply boxes the pending result's boolean, so the unboxing on return always has a value
		// when runOnUIThread returns normally.
		Boolean result = Sync.runOnUIThread(new Sync.Func<Boolean, RuntimeException>() {
			@Override
			public Boolean apply() {
				return pendingResult.isCancelled();
			}
		}, RuntimeException.class, profiler);
		profiler.log(logger);
		return result;
	}

	public static <ResultType> boolean isDone(final PendingResult<ResultType> pendingResult) {
		final Profiler profiler = new Profiler("PendingResult.isDone", logger.isTraceEnabled());
		Boolean result = Sync.runOnUIThread(new Sync.Func<Boolean, RuntimeException>() {
			@Override
			public Boolean apply() {
				return pendingResult.isDone();
			}
		}, RuntimeException.class, profiler);
		profiler.log(logger);
		return result;
	}

	public static <ResultType> void setOnCancelListener(final PendingResult<ResultType> pendingResult, final PendingResult.OnCancelListener listener) {
		final Profiler profiler = new Profiler("PendingResult.setOnCancelListener", logger.isTraceEnabled());
		Sync.runOnUIThread(new Sync.Func<Void, RuntimeException>() {
			@Override
			public Void apply() {
				pendingResult.setOnCancelListener(listener);
				return null;
			}
		}, RuntimeException.class, profiler);
		// The listener goes to the log as an extra argument, after the timing.
		profiler.log(logger, "arg0: {}", listener);
	}

	public static <ResultType> void setOnFinishListener(final PendingResult<ResultType> pendingResult, final PendingResult.OnFinishListener<ResultType> listener) {
		final Profiler profiler = new Profiler("PendingResult.setOnFinishListener", logger.isTraceEnabled());
		Sync.runOnUIThread(new Sync.Func<Void, RuntimeException>() {
			@Override
			public Void apply() {
				// Unlike setOnCancelListener, this goes through setOnFinishListenerOrNotifyIfDone,
				// so a listener given after the result is done is called at once on the thread
				// running apply instead of being stored.
				PendingResults.setOnFinishListenerOrNotifyIfDone(pendingResult, listener);
				return null;
			}
		}, RuntimeException.class, profiler);
		profiler.log(logger, "arg0: {}", listener);
	}
}
