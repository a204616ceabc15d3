package com.brasavo.smarty.sdk;

import com.brasavo.smarty.sdk.pendingresult.PendingResult;
import com.smartfoxserver.v2.entities.data.ISFSObject;
import com.smartfoxserver.v2.entities.data.SFSObject;

/**
 * Manager for statistics related requests.
 */
public class StatisticsManager {

    /**
     * A reference to smarty instance
     */
    private Smarty smarty;

    /**
     * Constructs {@link StatisticsManager} instance.
     *
     * @param smarty smarty instance.
     */
    StatisticsManager(Smarty smarty) {
        this.smarty = smarty;
    }

    /**
     * Retrieves the personal statistics of the currently logged in user.
     * The method creates a {@link PendingResult} that can be used to get the
     * details of the statistics. These details are in a {@link UserStatistics} object.
     *
     * @return A {@link PendingResult} object representing the task.
     */
    public PendingResult<UserStatistics> getMyStatistics() {
        // The params object stays empty; only the command name is sent.
        ISFSObject params = new SFSObject();
        Request request = new Request("game.stat.getMyStatistics", params);
        // The converter turns the raw server response into UserStatistics, handing smarty along.
        RequestTask<UserStatistics> task =
                new RequestTask<UserStatistics>(request, smarty.getRequestSender(), new RequestTask.ResultConverter<UserStatistics>() {
                    @Override
                    public UserStatistics convert(ISFSObject responseSFSObject) {
                        return UserStatistics.createFromSFSObject(responseSFSObject, smarty);
                    }
                });
        // Returns at once; the statistics arrive later through the PendingResult once the task
        // manager has run the request.
        return smarty.getTaskManager().runTask(task);
    }

}
