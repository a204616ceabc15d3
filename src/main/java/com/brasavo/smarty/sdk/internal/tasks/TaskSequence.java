/*
 * Runs tasks one after another, passing each task's result in as the next task's param. The first
 * task gets the param set on the sequence, and the last result becomes the sequence's result. The
 * first error stops the chain and finishes the sequence with a null result. Cancelling goes to the
 * running subtask, and its cancel completion completes the sequence's cancel.
 */
package com.brasavo.smarty.sdk.internal.tasks;

import com.brasavo.smarty.sdk.Error;
import com.brasavo.smarty.sdk.pendingresult.PendingResult;

import java.util.Collection;
import java.util.Iterator;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TaskSequence<ResultType> extends AbstractTask<ResultType> {
    public static final Logger logger = LoggerFactory.getLogger(TaskSequence.class);

    private Object param;
    private Collection<Task> tasks;
    private Task currentTask;
    private Iterator<Task> iterator;

    public TaskSequence(Collection<Task> tasks) {
        this.tasks = tasks;
    }

    @Override
    public void setParam(Object param) {
        this.param = param;
    }

    @Override
    public void run() {
        // A null or empty collection finishes at once with a null result and a null error.
        if (tasks == null || tasks.isEmpty()) {
            done(null, null); // TODO: null null?
        } else {
            iterator = tasks.iterator();
            runNext(param);
        }
    }

    @Override
    protected void performCancel() {
        logger.trace("Cancel. currentTask: {}", currentTask);
        currentTask.cancel();
    }

    private void runNext(Object param) {
        if (iterator.hasNext()) {
            currentTask = iterator.next();
            currentTask.setParam(param);

            currentTask.setOnFinishListener(new PendingResult.OnFinishListener() {
                @Override
                public void onFinish(Object result, Error error) {
                    if (error == null) {
                        runNext(result);
                    } else {
                        done(null, error); // TODO: null?
                    }
                }
            });

            currentTask.setOnCancelListener(new PendingResult.OnCancelListener() {
                @Override
                public void onCancel() {
                    cancellingComplete();
                }
            });

            logger.trace("Run subtask: {}", currentTask);
            currentTask.run();
        } else {
            // Reached after the last subtask, holding its result. With tasks A then B, param p
            // goes to A, A's result goes to B, and B's result arrives here, cast unchecked to
            // ResultType.
            done((ResultType)param, null);
        }
    }
}
