package com.brasavo.smarty.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.brasavo.smarty.sdk.internal.tasks.ErrorTask;
import com.brasavo.smarty.sdk.internal.tasks.TaskManager;
import com.brasavo.smarty.sdk.internal.utils.AndroidEventLoop;
import com.brasavo.smarty.sdk.pendingresult.PendingResult;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TaskMachineryTest {
    private final AndroidEventLoop.Handler handler = new AndroidEventLoop().new Handler();
    private final TaskManager taskManager = new TaskManager();
    private final List<Object> reports = new ArrayList<Object>();

    private <T> PendingResult<T> watch(PendingResult<T> result) {
        result.setOnFinishListener(new PendingResult.OnFinishListener<T>() {
            @Override
            public void onFinish(T result, Error error) {
                reports.add(error);
            }
        });
        result.setOnCancelListener(new PendingResult.OnCancelListener() {
            @Override
            public void onCancel() {
                reports.add("cancelled");
            }
        });
        return result;
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void errorTaskFinishesOnceOnTheEventLoop() {
        Error error = Error.createInternalError();
        PendingResult<String> result = watch(taskManager.runTask(new ErrorTask<String>(error, handler)));
        assertEquals(0, reports.size());

        idle();
        result.cancel();
        idle();

        assertEquals(1, reports.size());
        assertSame(error, reports.get(0));
        assertSame(error, result.getError());
    }

    @Test
    public void sequenceStopsAtTheFirstErrorAndFinishesOnce() {
        Error first = Error.createInternalError();
        Error second = Error.createConnectionError();
        PendingResult<?> result = watch(taskManager.runTasksSequence(
                new ErrorTask<Void>(first, handler), new ErrorTask<Void>(second, handler)));

        idle();
        idle();

        assertEquals(1, reports.size());
        assertSame(first, reports.get(0));
    }

    @Test
    public void cancelledSequenceReportsCancelOnceAndNeverFinishes() {
        PendingResult<?> result = watch(taskManager.runTasksSequence(
                new ErrorTask<Void>(Error.createInternalError(), handler)));

        result.cancel();
        result.cancel();
        idle();

        assertEquals(1, reports.size());
        assertEquals("cancelled", reports.get(0));
    }
}
