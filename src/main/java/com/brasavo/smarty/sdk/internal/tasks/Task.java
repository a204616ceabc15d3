package com.brasavo.smarty.sdk.internal.tasks;

import com.brasavo.smarty.sdk.pendingresult.PendingResult;

/**
 * A PendingResult that is started by run(). The param is the previous task's result in a
 * TaskSequence.
 */
public interface Task<ResultType> extends PendingResult<ResultType>, Runnable {
    void setParam(Object param);
}
