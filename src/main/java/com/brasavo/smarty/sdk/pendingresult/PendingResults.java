/*
 * Calls the listener right away with the result and error when the pending result is already done,
 * skipping a null listener; otherwise stores the listener, null included.
 */
package com.brasavo.smarty.sdk.pendingresult;

public class PendingResults {
	public static <ResultType> void setOnFinishListenerOrNotifyIfDone(PendingResult<ResultType> pendingResult, PendingResult.OnFinishListener<ResultType> onFinishListener) {
		if (pendingResult.isDone()) {
			if (onFinishListener != null) {
				onFinishListener.onFinish(pendingResult.getResult(), pendingResult.getError());
			}
		} else {
			pendingResult.setOnFinishListener(onFinishListener);
		}
	}
}
