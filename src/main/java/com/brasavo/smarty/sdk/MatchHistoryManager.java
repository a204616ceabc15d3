package com.brasavo.smarty.sdk;

import com.brasavo.smarty.sdk.pendingresult.PendingResult;
import com.smartfoxserver.v2.entities.data.ISFSObject;
import com.smartfoxserver.v2.entities.data.SFSObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Sends match-history requests to the server. Each call builds a request, wraps it with a result
 * converter in a RequestTask, and hands it to the task manager.
 */
public class MatchHistoryManager {

    private static final Logger logger = LoggerFactory.getLogger(MatchHistoryManager.class);

    private Smarty smarty;

    MatchHistoryManager(Smarty smarty) {
        this.smarty = smarty;
    }

    /**
     * Reports the result of a match.
     *
     * @param winner true: current client is the winner; false: otherwise
     * @param score optional: the score at end of match
     */
    public PendingResult<Void> reportMatch(boolean winner, long score) {
        // Sends winner and score together on every report. The score is always included even
        // though the docs call it optional.
        logger.debug("Report match. winner: {}, score: {}", winner, score);

        ISFSObject params = new SFSObject();
        params.putBool("winner", winner);
        params.putLong("score", score);
        Request request = new Request("game.match.history.report", params);
        RequestTask<Void> t = new RequestTask<>(
                request,
                smarty.getRequestSender(),
                new RequestTask.ResultConverter<Void>() {
                    @Override
                    public Void convert(ISFSObject sfsObject) {
                        return null;
                    }
                });

        return smarty.getTaskManager().runTask(t);
    }

    /**
     * Gets all match history about a user (no filtering is possible).
     *
     * Returns a PaginatedResult<MatchHistoryRecord>.
     *
     * @param page what page is requested
     * @param pageSize what's the size of a page
     * @return PendingResult to retrieve the result
     */
    PendingResult<PaginatedResult<MatchHistoryRecord>> getMatchHistory(int page, int pageSize) {
        // page and pageSize are passed to the server unchanged; no range check happens here.
        ISFSObject params = new SFSObject();
        params.putInt("page", page);
        params.putInt("pageSize", pageSize);
        Request request = new Request("game.match.history.getMatchHistory", params);
        RequestTask<PaginatedResult<MatchHistoryRecord>> t = new RequestTask<>(
                request,
                smarty.getRequestSender(),
                new RequestTask.ResultConverter<PaginatedResult<MatchHistoryRecord>>() {
                    @Override
                    public PaginatedResult<MatchHistoryRecord> convert(ISFSObject sfsObject) {
                        // Each element of the reply's content array becomes a MatchHistoryRecord
                        // built with this manager's Smarty, which its players' UserInfo needs.
                        return PaginatedResult.createFromSFSObject(
                                sfsObject,
                                new PaginatedResult.ResultConstructor<MatchHistoryRecord>() {
                                    @Override
                                    public MatchHistoryRecord createFromSFSObject(ISFSObject sfsObject) {
                                        return MatchHistoryRecord.createFromSFSObject(sfsObject, smarty);
                                    }
                                });
                    }
                });

        return smarty.getTaskManager().runTask(t);
    }
}
