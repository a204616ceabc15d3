/*
 * Turns an already known error into a task result. run() posts a prepared runnable that later
 * calls done with a null result and the stored error, and cancelling before that event runs
 * removes it and completes the cancel.
 */
package com.brasavo.smarty.sdk.internal.tasks;

import com.brasavo.smarty.sdk.Error;
import com.brasavo.smarty.sdk.internal.utils.EventLoop;

import java.util.Locale;

public class ErrorTask<ResultType> extends AbstractTask<ResultType> {
    private EventLoop.Handler handler;
    private Error error;
    private Runnable runnable;

    public ErrorTask(final Error error, EventLoop.Handler handler) {
        this.handler = handler;
        this.error = error;

        // The same runnable instance is kept so performCancel removes exactly the event that run
        // posted.
        this.runnable = new Runnable() {
            @Override
            public void run() {
                done(null, error);
            }
        };
    }

    @Override
    public void setParam(Object param) {

    }

    @Override
    public void run() {
        handler.postEvent(runnable);
    }

    @Override
    protected void performCancel() {
        handler.removeEvent(runnable);

        cancellingComplete();
    }

    @Override
    public String toString() {
        return String.format(Locale.US, "%s (errorCode: %s)", getClass().getSimpleName(), error);
    }
}
