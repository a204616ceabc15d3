package com.brasavo.smarty.sdk;

import static com.brasavo.smarty.sdk.LeaderboardTest.finish;
import static com.brasavo.smarty.sdk.LeaderboardTest.players;
import static com.brasavo.smarty.sdk.StandInServerTestHelper.ZONE;
import static org.junit.Assert.assertEquals;

import com.brasavo.smarty.sdk.pendingresult.PendingResult;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class MatchHistoryTest {
    private final StandInServer server;

    public MatchHistoryTest() throws Exception {
        server = new StandInServer(ZONE).start(0);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void reportedMatchesComeBackNewestFirstPageByPage() throws Exception {
        Smarty me = players(server, 1).get(0);
        for (int i = 0; i < 16; i++) {
            assertEquals("ok", finish(me.getMatchHistoryManager().reportMatch(i % 3 == 0, i)));
        }
        PendingResult<PaginatedResult<MatchHistoryRecord>> page0 = me.getMatchHistoryManager().getMatchHistory(0, 15);
        finish(page0);
        assertEquals(16, page0.getResult().getTotalNumberOfResults());
        assertEquals(15, page0.getResult().getContent().size());
        assertEquals(15, page0.getResult().getContent().get(0).getPlayers().get(0).getScore());
        PendingResult<PaginatedResult<MatchHistoryRecord>> page1 = me.getMatchHistoryManager().getMatchHistory(1, 15);
        finish(page1);
        assertEquals(1, page1.getResult().getContent().size());
        assertEquals(0, page1.getResult().getContent().get(0).getPlayers().get(0).getScore());

        PendingResult<UserStatistics> statistics = me.getStatisticsManager().getMyStatistics();
        finish(statistics);
        assertEquals("6 10 0", statistics.getResult().getWins() + " " + statistics.getResult().getLosses() + " "
                + statistics.getResult().getTies());
    }
}
