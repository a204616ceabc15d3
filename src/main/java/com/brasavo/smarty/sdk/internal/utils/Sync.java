package com.brasavo.smarty.sdk.internal.utils;

import android.os.Handler;
import android.os.Looper;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Sync {
	private static final Logger logger = LoggerFactory.getLogger(Sync.class);

	private static final Looper uiThreadLooper = Looper.getMainLooper();
	private static final Thread uiThread = uiThreadLooper.getThread();
	private static final Handler uiThreadHandler = new Handler(uiThreadLooper);

	/**
	 * Runs fn on the calling thread. An exception of fnExceptionClass is rethrown to the caller;
	 * any other is wrapped in RuntimeException.
	 */
	public static <ResultType, ExceptionType extends Throwable> ResultType run(Func<ResultType, ExceptionType> fn, Class<ExceptionType> fnExceptionClass, Profiler profiler) throws ExceptionType {
		Result<ResultType, ExceptionType> result = new Result<>();
		runInternal(fn, fnExceptionClass, result, profiler);
		if (result.exception != null) {
			throw result.exception;
		}
		return result.result;
	}

	/**
	 * Runs fn on the UI thread and blocks the caller until it finishes. After 100 ms without an
	 * answer, fn runs on the calling thread instead.
	 */
	public static <ResultType, ExceptionType extends Throwable> ResultType runOnUIThread(final Func<ResultType, ExceptionType> fn, final Class<ExceptionType> fnExceptionClass, final Profiler profiler) throws ExceptionType {
		final Result<ResultType, ExceptionType> result = new Result<>();
		try {
			profiler.begin("UIThreadSync");
			// Posting and then waiting from the UI thread would block the thread that has to run
			// the callback, so fn runs directly.
			if (uiThread.equals(Thread.currentThread())) {
				//already in ui thread
				runInternal(fn, fnExceptionClass, result, profiler);
			} else {
				//post message to ui thread
				final Lock lockObject = new Lock();
				// The caller holds the lock while posting. The callback cannot notify before
				// wait() starts, because its synchronized block waits until wait releases the
				// monitor.
				synchronized (lockObject) {
					Runnable uiCallback = new Runnable() {
						@Override
						public void run() {
							synchronized (lockObject) {
								// blocked is false here if the caller timed out and ran fn itself.
								if (lockObject.blocked) {
									try {
										runInternal(fn, fnExceptionClass, result, profiler);
									} catch (RuntimeException e) {
										// Handed to the caller rather than thrown into the UI thread's loop.
										result.unexpectedException = e;
									}
									lockObject.blocked = false;
									lockObject.notify();
								}
							}
						}
					};
					boolean posted = uiThreadHandler.post(uiCallback);
					if (!posted) {
						throw new RuntimeException("Posting message to ui thread failed.");
					}
					try {
						//the timeout should not be too large (stall) and not to low (message delay if we execute on current thread instead)
						lockObject.wait(100);
						// blocked stays true only if the callback never ran, which tells a notify
						// apart from the timeout.
						if (lockObject.blocked) {
							logger.error("UI thread is probably stall (didn't respond in {}ms). Posting message on current thread instead.\ncurrentThreadStackTrace:\n{}\nuiThreadStackTrace:\n{}", 100, new StackTracePrinter(Thread.currentThread().getStackTrace(), 4), new StackTracePrinter(uiThread.getStackTrace(), 4));
							// Drops the callback if it is still queued, and tells it not to run fn if the
							// UI thread has already taken it and waits for the lock.
							lockObject.blocked = false;
							uiThreadHandler.removeCallbacks(uiCallback);
							runInternal(fn, fnExceptionClass, result, profiler);
						}
					} catch (InterruptedException e) {
						throw new RuntimeException("Posting message to ui thread was interrupted.", e);
					}
				}
			}
		} finally {
			// In finally so begin/end stay paired even when posting fails or is interrupted.
			profiler.end();
		}

		if (result.unexpectedException != null) {
			throw result.unexpectedException;
		}
		if (result.exception != null) {
			throw result.exception;
		}
		return result.result;
	}

	private static <ResultType, ExceptionType extends Throwable> void runInternal(final Func<ResultType, ExceptionType> fn, Class<ExceptionType> fnExceptionClass, final Result<ResultType, ExceptionType> result, Profiler profiler) {
		profiler.begin("Run");
		try {
			result.result = fn.apply();
		} catch (Throwable e) {
			// Exceptions outside the declared type cannot be stored in result.exception, so they
			// escape as unchecked ones.
			if (!fnExceptionClass.isInstance(e)) {
				logger.error("Encountered unexpected exception.", e);
				throw new RuntimeException("Unexpected exception", e);
			}
			result.exception = fnExceptionClass.cast(e);
		} finally {
			profiler.end();
		}
	}

	/**
	 * Carries the value or exception from the thread that ran fn back to the caller.
	 */
	private static class Result<ResultType, ExceptionType extends Throwable> {
		private ResultType result;
		private ExceptionType exception;
		private RuntimeException unexpectedException;
	}

	public interface Func<ResultType, ExceptionType extends Throwable> {
		ResultType apply() throws ExceptionType;
	}

	private static class Lock {
		private boolean blocked = true;
	}
}
