/*
 * Tracks a group of pending results and runs a finish action when unregistering the last one
 * empties the list.
 */
package com.brasavo.smarty.sdk.internal.utils;

import com.brasavo.smarty.sdk.pendingresult.PendingResult;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PendingResultParallelizator {
    private List<PendingResult> pendingResults = new ArrayList<PendingResult>();
    private Runnable onFinishAction;

    public List<PendingResult> getPendingResults() {
        return Collections.unmodifiableList(pendingResults);
    }

    public void registerPendingResult(PendingResult pendingResult) {
        pendingResults.add(pendingResult);
    }

    public void unregisterPendingResult(PendingResult pendingResult) {
        pendingResults.remove(pendingResult);

        // Fires on every unregister that leaves the list empty, even when the result was not in an
        // already empty list; registering after the action ran lets it fire again.
        if (onFinishAction != null && pendingResults.isEmpty()) {
            onFinishAction.run();
        }
    }

    public Runnable getOnFinishAction() {
        return onFinishAction;
    }

    public void setOnFinishAction(Runnable onFinishAction) {
        this.onFinishAction = onFinishAction;
    }
}
