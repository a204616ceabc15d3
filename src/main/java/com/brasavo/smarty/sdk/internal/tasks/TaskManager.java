/*
 * Starts tasks and keeps each running one in a set until it finishes or finishes cancelling.
 * runTask wraps the task in a TaskWrapper, which adds itself to the set when run and installs its
 * own finish and cancel listeners on the inner task. Those listeners remove the wrapper from the
 * set, then forward to whatever listener the caller set on the wrapper. runTasksSequence builds a
 * TaskSequence over the given tasks and runs it the same way.
 */
package com.brasavo.smarty.sdk.internal.tasks;

import com.brasavo.smarty.sdk.Error;
import com.brasavo.smarty.sdk.pendingresult.PendingResult;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Stores all the started tasks.
 */
public class TaskManager {
    public static final Logger logger = LoggerFactory.getLogger(TaskManager.class);

    /**
     * Holds references to started wrappers; an entry leaves only through the inner task's finish
     * or cancel listener.
     */
    private Set<Task> tasks = new HashSet<Task>();

    public <ResultType> PendingResult<ResultType> runTask(Task<ResultType> task) {
        TaskWrapper<ResultType> t = new TaskWrapper<ResultType>(task);
        // The wrapper runs before it is returned, so a finish reported during run reaches no
        // caller listener, because none can be set yet.
        t.run();
        return t;
    }

    public PendingResult runTasksSequence(Task... tasks) {
        Task sequenceTask = new TaskSequence(Arrays.asList(tasks));
        return runTask(sequenceTask);
    }

    private class TaskWrapper<ResultType> implements Task<ResultType> {
        private Task<ResultType> task;
        private OnFinishListener<ResultType> onFinishListener;
        private OnCancelListener onCancelListener;

        public TaskWrapper(final Task<ResultType> task) {
            this.task = task;

            // Listeners go through the wrapper so the set entry is removed before the caller's
            // listener runs.
            task.setOnFinishListener(new OnFinishListener<ResultType>() {
                @Override
                public void onFinish(ResultType result, Error error) {
                    logger.trace("Task finished: {}", task);
                    tasks.remove(TaskWrapper.this);

                    if (onFinishListener != null) {
                        onFinishListener.onFinish(result, error);
                    }
                }
            });

            task.setOnCancelListener(new OnCancelListener() {
                @Override
                public void onCancel() {
                    logger.trace("Task cancelling completed: {}", task);
                    tasks.remove(TaskWrapper.this);

                    if (onCancelListener != null) {
                        onCancelListener.onCancel();
                    }
                }
            });
        }

        @Override
        public void setParam(Object param) {
            this.task.setParam(param);
        }

        @Override
        public void run() {
            logger.trace("Run task: {}", task);
            // Added before the inner task runs, so a finish reported during run still finds and
            // removes this wrapper.
            tasks.add(this);

            task.run();
        }

        @Override
        public boolean isDone() {
            return task.isDone();
        }

        @Override
        public boolean isCancelled() {
            return task.isCancelled();
        }

        @Override
        public void cancel() {
            logger.trace("Task cancelled: {}", task);
            // Only forwards the request; the wrapper leaves the set when the inner task reports
            // cancelling complete.
            task.cancel();
        }

        @Override
        public ResultType getResult() {
            return task.getResult();
        }

        @Override
        public Error getError() {
            return task.getError();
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
}
