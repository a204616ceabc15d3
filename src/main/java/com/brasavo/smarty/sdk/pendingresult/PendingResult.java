/*
 * Contract for an asynchronous outcome. Callers can poll isDone/isCancelled and
 * getResult/getError, or be told through the finish listener; cancellation has a listener of its
 * own.
 */
package com.brasavo.smarty.sdk.pendingresult;

import com.brasavo.smarty.sdk.Error;

/**
 * The result of an asynchronous operation. A null error means success.
 */
public interface PendingResult<ResultType> {
    boolean isDone();

    boolean isCancelled();

    void cancel();

    ResultType getResult();

    Error getError();

    OnFinishListener<ResultType> getOnFinishListener();

    void setOnFinishListener(OnFinishListener<ResultType> onFinishListener);

    OnCancelListener getOnCancelListener();

    void setOnCancelListener(OnCancelListener onCancelListener);

    interface OnFinishListener<ResultType> {
        void onFinish(ResultType result, Error error);
    }

    interface OnCancelListener {
        void onCancel();
    }
}
