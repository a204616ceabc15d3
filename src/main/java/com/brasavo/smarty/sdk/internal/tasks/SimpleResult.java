/*
 * Wraps a result and error known at construction as a PendingResult that is always done and never
 * cancelled.
 */
package com.brasavo.smarty.sdk.internal.tasks;

import com.brasavo.smarty.sdk.Error;
import com.brasavo.smarty.sdk.pendingresult.PendingResult;

public class SimpleResult<ResultType> implements PendingResult<ResultType> {
    ResultType result;
    Error error;

    public SimpleResult(ResultType result, Error error) {
        this.result = result;
        this.error = error;
    }

    @Override
    public boolean isDone() {
        return true;
    }

    @Override
    public boolean isCancelled() {
        return false;
    }

    /**
     * Does nothing because the result is already complete.
     */
    @Override
    public void cancel() {

    }

    @Override
    public ResultType getResult() {
        return result;
    }

    @Override
    public Error getError() {
        return error;
    }

    /**
     * No listener is stored: the setters discard their argument and the getters return null, so
     * callers must read getResult or getError directly instead of waiting for a callback.
     */
    @Override
    public PendingResult.OnFinishListener<ResultType> getOnFinishListener() {
        return null;
    }

    @Override
    public void setOnFinishListener(PendingResult.OnFinishListener<ResultType> onFinishListener) {

    }

    @Override
    public OnCancelListener getOnCancelListener() {
        return null;
    }

    @Override
    public void setOnCancelListener(OnCancelListener onCancelListener) {

    }
}
