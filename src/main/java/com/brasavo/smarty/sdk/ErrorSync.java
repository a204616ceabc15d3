/*
 * Exposes each member of Error as a static wrapper that passes the call, as a Sync.Func, to
 * Sync.runOnUIThread and returns its result. Every wrapper follows the same order: create a
 * Profiler named after the Error member, with tracing set by whether the logger has trace enabled,
 * hand it to runOnUIThread along with the call, then log it once the result is back. Instance
 * wrappers take the Error as first argument and capture it, with the other parameters, in the
 * anonymous Func, which is why they are final.
 */
package com.brasavo.smarty.sdk;

import com.brasavo.smarty.sdk.internal.utils.Profiler;
import com.brasavo.smarty.sdk.internal.utils.Sync;
import com.smartfoxserver.v2.entities.data.ISFSObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Runs {@link Error} methods on the UI thread and profiles each call.
 */
public class ErrorSync {
	/**
	 * Logs under Error's logger name, so trace output from these wrappers appears alongside
	 * Error's own log lines.
	 */
	public static final Logger logger = LoggerFactory.getLogger(Error.class);

	public static Error createAuthenticationError() {
		// The flag decides whether the profiler does its work; with trace off, the call still runs
		// through runOnUIThread.
		Profiler profiler = new Profiler("Error.createAuthenticationError", logger.isTraceEnabled());
		Error result = Sync.runOnUIThread(new Sync.Func<Error, RuntimeException>() {
			@Override
			public Error apply() {
				return Error.createAuthenticationError();
			}
		}, RuntimeException.class, profiler);
		// Logged only after runOnUIThread has returned its result, so the profile covers the whole
		// call.
		profiler.log(logger);
		return result;
	}

	/**
	 * Shares its profiler name with the no-argument overload; only the logged errorCode tells the
	 * two apart.
	 */
	public static Error createAuthenticationError(final short errorCode) {
		Profiler profiler = new Profiler("Error.createAuthenticationError", logger.isTraceEnabled());
		Error result = Sync.runOnUIThread(new Sync.Func<Error, RuntimeException>() {
			@Override
			public Error apply() {
				return Error.createAuthenticationError(errorCode);
			}
		}, RuntimeException.class, profiler);
		profiler.log(logger, "arg0: {}", errorCode);
		return result;
	}

	public static Error createConnectionError() {
		Profiler profiler = new Profiler("Error.createConnectionError", logger.isTraceEnabled());
		Error result = Sync.runOnUIThread(new Sync.Func<Error, RuntimeException>() {
			@Override
			public Error apply() {
				return Error.createConnectionError();
			}
		}, RuntimeException.class, profiler);
		profiler.log(logger);
		return result;
	}

	public static Error createInternalError() {
		Profiler profiler = new Profiler("Error.createInternalError", logger.isTraceEnabled());
		Error result = Sync.runOnUIThread(new Sync.Func<Error, RuntimeException>() {
			@Override
			public Error apply() {
				return Error.createInternalError();
			}
		}, RuntimeException.class, profiler);
		profiler.log(logger);
		return result;
	}

	public static Error createSmartFoxError(final Short errorCode, final String msg) {
		Profiler profiler = new Profiler("Error.createSmartFoxError", logger.isTraceEnabled());
		Error result = Sync.runOnUIThread(new Sync.Func<Error, RuntimeException>() {
			@Override
			public Error apply() {
				return Error.createSmartFoxError(errorCode, msg);
			}
		}, RuntimeException.class, profiler);
		profiler.log(logger, "arg0: {}, arg1: {}", errorCode, msg);
		return result;
	}

	/**
	 * The minLength ends up as the error's min param, which ErrorPrinter can substitute for a
	 * {{min}} placeholder.
	 */
	public static Error createValueTooShortError(final int minLength, final String fieldName) {
		Profiler profiler = new Profiler("Error.createValueTooShortError", logger.isTraceEnabled());
		Error result = Sync.runOnUIThread(new Sync.Func<Error, RuntimeException>() {
			@Override
			public Error apply() {
				return Error.createValueTooShortError(minLength, fieldName);
			}
		}, RuntimeException.class, profiler);
		profiler.log(logger, "arg0: {}, arg1: {}", minLength, fieldName);
		return result;
	}

	/**
	 * Error does not override equals, so this is true only when other is the very same instance.
	 * The logged arg0 is other; the Error itself is not logged here or in the other instance
	 * wrappers.
	 */
	public static boolean equals(final Error error, final Object other) {
		Profiler profiler = new Profiler("Error.equals", logger.isTraceEnabled());
		Boolean result = Sync.runOnUIThread(new Sync.Func<Boolean, RuntimeException>() {
			@Override
			public Boolean apply() {
				return error.equals(other);
			}
		}, RuntimeException.class, profiler);
		profiler.log(logger, "arg0: {}", other);
		return result;
	}

	public static String getDump(final Error error, final boolean format) {
		Profiler profiler = new Profiler("Error.getDump", logger.isTraceEnabled());
		String result = Sync.runOnUIThread(new Sync.Func<String, RuntimeException>() {
			@Override
			public String apply() {
				return error.getDump(format);
			}
		}, RuntimeException.class, profiler);
		profiler.log(logger, "arg0: {}", format);
		return result;
	}

	public static String getFieldName(final Error error) {
		Profiler profiler = new Profiler("Error.getFieldName", logger.isTraceEnabled());
		String result = Sync.runOnUIThread(new Sync.Func<String, RuntimeException>() {
			@Override
			public String apply() {
				return error.getFieldName();
			}
		}, RuntimeException.class, profiler);
		profiler.log(logger);
		return result;
	}

	/**
	 * For an invalid Error this returns INTERNAL_ERROR rather than the stored id, after Error logs
	 * its dump.
	 */
	public static String getId(final Error error) {
		Profiler profiler = new Profiler("Error.getId", logger.isTraceEnabled());
		String result = Sync.runOnUIThread(new Sync.Func<String, RuntimeException>() {
			@Override
			public String apply() {
				return error.getId();
			}
		}, RuntimeException.class, profiler);
		profiler.log(logger);
		return result;
	}

	/**
	 * Reads name from the error's params object; arg0 in the log is the name.
	 */
	public static Integer getIntParam(final Error error, final String name) {
		Profiler profiler = new Profiler("Error.getIntParam", logger.isTraceEnabled());
		Integer result = Sync.runOnUIThread(new Sync.Func<Integer, RuntimeException>() {
			@Override
			public Integer apply() {
				return error.getIntParam(name);
			}
		}, RuntimeException.class, profiler);
		profiler.log(logger, "arg0: {}", name);
		return result;
	}

	/**
	 * Returns the params object held inside the Error, not a separate one.
	 */
	public static ISFSObject getParams(final Error error) {
		Profiler profiler = new Profiler("Error.getParams", logger.isTraceEnabled());
		ISFSObject result = Sync.runOnUIThread(new Sync.Func<ISFSObject, RuntimeException>() {
			@Override
			public ISFSObject apply() {
				return error.getParams();
			}
		}, RuntimeException.class, profiler);
		profiler.log(logger);
		return result;
	}

	public static Short getShortParam(final Error error, final String name) {
		Profiler profiler = new Profiler("Error.getShortParam", logger.isTraceEnabled());
		Short result = Sync.runOnUIThread(new Sync.Func<Short, RuntimeException>() {
			@Override
			public Short apply() {
				return error.getShortParam(name);
			}
		}, RuntimeException.class, profiler);
		profiler.log(logger, "arg0: {}", name);
		return result;
	}

	/**
	 * Error does not override hashCode, so this is the identity hash; the boxed result is unboxed
	 * on return.
	 */
	public static int hashCode(final Error error) {
		Profiler profiler = new Profiler("Error.hashCode", logger.isTraceEnabled());
		Integer result = Sync.runOnUIThread(new Sync.Func<Integer, RuntimeException>() {
			@Override
			public Integer apply() {
				return error.hashCode();
			}
		}, RuntimeException.class, profiler);
		profiler.log(logger);
		return result;
	}

	/**
	 * Reports the flag Error computed once at construction from its id and params.
	 */
	public static boolean isValid(final Error error) {
		Profiler profiler = new Profiler("Error.isValid", logger.isTraceEnabled());
		Boolean result = Sync.runOnUIThread(new Sync.Func<Boolean, RuntimeException>() {
			@Override
			public Boolean apply() {
				return error.isValid();
			}
		}, RuntimeException.class, profiler);
		profiler.log(logger);
		return result;
	}

	/**
	 * notify and notifyAll require the error's monitor on the thread where apply runs, so apply
	 * takes it; without it they throw IllegalMonitorStateException.
	 */
	public static void notify(final Error error) {
		Profiler profiler = new Profiler("Error.notify", logger.isTraceEnabled());
		Sync.runOnUIThread(new Sync.Func<Void, RuntimeException>() {
			@Override
			public Void apply() {
				synchronized (error) {
					error.notify();
				}
				return null;
			}
		}, RuntimeException.class, profiler);
		profiler.log(logger);
	}

	/**
	 * Like notify, but wakes every thread waiting on the error's monitor rather than one.
	 */
	public static void notifyAll(final Error error) {
		Profiler profiler = new Profiler("Error.notifyAll", logger.isTraceEnabled());
		Sync.runOnUIThread(new Sync.Func<Void, RuntimeException>() {
			@Override
			public Void apply() {
				synchronized (error) {
					error.notifyAll();
				}
				return null;
			}
		}, RuntimeException.class, profiler);
		profiler.log(logger);
	}

	/**
	 * Gives the simple class name with a compact dump, or null in place of the dump when the error
	 * object is null.
	 */
	public static String toString(final Error error) {
		Profiler profiler = new Profiler("Error.toString", logger.isTraceEnabled());
		String result = Sync.runOnUIThread(new Sync.Func<String, RuntimeException>() {
			@Override
			public String apply() {
				return error.toString();
			}
		}, RuntimeException.class, profiler);
		profiler.log(logger);
		return result;
	}
}
