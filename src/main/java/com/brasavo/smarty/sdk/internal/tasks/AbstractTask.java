/*
 * Holds a task's one-shot outcome. done() records the result and error once and notifies the
 * finish listener. cancel() only sets the cancelled flag and hands over to performCancel(). Each
 * path checks both flags first, so a task ends finished or cancelled, never both. Listeners are
 * read when a notification fires, so a listener set after done() is never called back.
 */
package com.brasavo.smarty.sdk.internal.tasks;

import com.brasavo.smarty.sdk.Error;

/**
 * Keeps a task's state and listeners. Subclasses report the outcome with done(), or, after
 * cancel() has called performCancel(), with cancellingComplete(). cancel() itself tells no
 * listener, and done() after cancel() is ignored.
 */
public abstract class AbstractTask<ResultType> implements Task<ResultType> {
    private boolean done;
    private boolean cancelled;
    private ResultType result;
    private Error error;
    private OnFinishListener<ResultType> onFinishListener;
    private OnCancelListener onCancelListener;

    protected abstract void performCancel();

    protected void done(ResultType result, Error error) {
        // A second done(), or one arriving after cancel(), is dropped, so the finish listener
        // fires at most once.
        if (done || cancelled) {
            return;
        }
        this.done = true;
        this.result = result;
        this.error = error;
        if (onFinishListener != null) {
            onFinishListener.onFinish(result, error);
        }
    }

    /**
     * No flag is checked here, so each call notifies the cancel listener again.
     */
    protected void cancellingComplete() {
        if (onCancelListener != null) {
            onCancelListener.onCancel();
        }
    }

    @Override
    public boolean isDone() {
        return done;
    }

    @Override
    public boolean isCancelled() {
        return cancelled;
    }

    @Override
    public void cancel() {
        if (done || cancelled) {
            return;
        }
        cancelled = true;
        performCancel();
    }

    @Override
    public ResultType getResult() {
        return result;
    }

    @Override
    public Error getError() {
        return error;
    }

    @Override
    public OnFinishListener<ResultType> getOnFinishListener() {
        return onFinishListener;
    }

    @Override
    public void setOnFinishListener(OnFinishListener<ResultType> onFinishListener) {
        this.onFinishListener = onFinishListener;
    }

    @Override
    public OnCancelListener getOnCancelListener() {
        return onCancelListener;
    }

    @Override
    public void setOnCancelListener(OnCancelListener onCancelListener) {
        this.onCancelListener = onCancelListener;
    }
}
