/*
 * AsyncTask base that hands its result to an optional completion callback after the standard
 * onPostExecute, which Android runs on the main thread.
 */
package com.brasavo.smarty.sdk.internal.utils;

import android.os.AsyncTask;

public abstract class FullAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {

    /**
     * Declared as a raw CompletionCallback, so its Result type is not checked against this task's
     * Result.
     */
    private CompletionCallback completionCallback;

    @Override
    protected void onPostExecute(Result result) {
        super.onPostExecute(result);
        if (completionCallback != null)
            completionCallback.onBitmapRequestCompleted(result);
    }

    public CompletionCallback getCompletionCallback() {
        return completionCallback;
    }

    public void setCompletionCallback(CompletionCallback completionCallback) {
        this.completionCallback = completionCallback;
    }

    public interface CompletionCallback<Result> {

        void onBitmapRequestCompleted(Result result);
    }
}
