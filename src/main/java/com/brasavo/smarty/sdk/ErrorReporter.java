/*
 * Single callback that is handed a RuntimeException to report.
 */
package com.brasavo.smarty.sdk;

public interface ErrorReporter {
    void onError(RuntimeException exception);
}
