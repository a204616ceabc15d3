/*
 * Routes runtime exceptions to a replaceable ErrorReporter; until another is set, the default
 * reporter rethrows each exception unchanged.
 */
package com.brasavo.smarty.sdk;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ErrorHandler {
	public static final ErrorReporter DEFAULT_ERROR_REPORTER = new ErrorReporter() {
		@Override
		public void onError(RuntimeException exception) {
			throw exception;
		}
	};

	private static Logger logger = LoggerFactory.getLogger(ErrorHandler.class);

	private ErrorReporter errorReporter = DEFAULT_ERROR_REPORTER;

	public ErrorReporter getErrorReporter() {
		return errorReporter;
	}

	public void setErrorReporter(ErrorReporter errorReporter) {
		// A null reporter is logged and ignored, so errorReporter is never null and reportError
		// can call it directly.
		if (errorReporter == null) {
			logger.error("Tried to set null error reporter");
		} else {
			this.errorReporter = errorReporter;
		}
	}

	public void reportError(RuntimeException exception) {
		errorReporter.onError(exception);
	}
}
