package com.brasavo.smarty.game;

import com.brasavo.smarty.sdk.Smarty;
import com.brasavo.smarty.sdk.internal.utils.PendingResultParallelizator;
import com.brasavo.smarty.sdk.pendingresult.PendingResult;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Reports Smarty game to server.
 * Note: does not leave game room after reporting.
 */
class SmartyGameReporter {

    private static final Logger logger;

    static {
        logger = LoggerFactory.getLogger(SmartyGameReporter.class);
    }

    /**
     * Reports Smarty game to server.
     *
     * @param smarty Smarty instance.
     * @param gameState game state.
     * @param gamePlayer game player for which to report.
     * @param completionHandler called when report operations are finished.
     */
    public static void report(final Smarty smarty, final GameState gameState,
                              final GamePlayer gamePlayer, final Runnable completionHandler) {
        // All values are read once, before any request starts, so the logged and submitted values
        // stay the same for the whole report.
        final boolean iQuit = gameState.isPlayerQuitter(gamePlayer.getId());
        final boolean winner = gameState.isPlayerWinner(gamePlayer.getId());
        final long score = gameState.getPlayerScore(gamePlayer.getId());
        final String leaderboardId = gameState.getLeaderboardIdentifier();

        // Run the completion handler once all registered pending results have finished.
        final PendingResultParallelizator pendingResultParallelizator = new PendingResultParallelizator();
        pendingResultParallelizator.setOnFinishAction(new Runnable() {
            @Override
            public void run() {
                // The completion handler is optional.
                if (completionHandler != null) {
                    completionHandler.run();
                }
            }
        });

        // Submit a score if not a quitter.
        if (!iQuit) {
            logger.debug("Submit score. player: {}, leaderboardId: {}, score: {}", gamePlayer, leaderboardId, score);
            final PendingResult<Void> pendingResult = smarty.getLeaderboardManager().submitScore(leaderboardId, score);
            pendingResult.setOnFinishListener(new PendingResult.OnFinishListener<Void>() {
                @Override
                public void onFinish(Void result, com.brasavo.smarty.sdk.Error error) {
                    // A failed request is only logged. It is still unregistered, so the completion
                    // handler is not held up by it.
                    if (error != null) {
                        logger.error("Failed to submit score. player: {}, leaderboardId: {}, score: {}", gamePlayer, leaderboardId, score);
                    }

                    pendingResultParallelizator.unregisterPendingResult(pendingResult);
                }
            });
            pendingResultParallelizator.registerPendingResult(pendingResult);
        }

        // Report match if not quitter.
        if (!iQuit) {
            logger.debug("Report match. player: {}, winner: {}, score: {}", gamePlayer, winner, score);
            final PendingResult<Void> pendingResult = smarty.getMatchHistoryManager().reportMatch(winner, score);
            pendingResult.setOnFinishListener(new PendingResult.OnFinishListener<Void>() {
                @Override
                public void onFinish(Void result, com.brasavo.smarty.sdk.Error error) {
                    if (error != null) {
                        logger.error("Failed to report match. player: {}, winner: {}, score: {}", gamePlayer, winner, score);
                    }

                    pendingResultParallelizator.unregisterPendingResult(pendingResult);
                }
            });
            pendingResultParallelizator.registerPendingResult(pendingResult);
        }

        // Notify if no pending results.
        if (pendingResultParallelizator.getPendingResults().isEmpty() &&
                completionHandler != null) {
            // A quitter registers nothing, so the handler runs at once, on the calling thread.
            completionHandler.run();
        }
    }
}
