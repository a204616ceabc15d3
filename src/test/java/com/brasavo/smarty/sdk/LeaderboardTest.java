package com.brasavo.smarty.sdk;

import static com.brasavo.smarty.sdk.StandInServerTestHelper.ZONE;
import static com.brasavo.smarty.sdk.StandInServerTestHelper.dataStore;
import static com.brasavo.smarty.sdk.StandInServerTestHelper.smarty;
import static com.brasavo.smarty.sdk.StandInServerTestHelper.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.brasavo.smarty.sdk.pendingresult.PendingResult;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Clock;
import java.time.Instant;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.List;

import standin.server.Leaderboards;
import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class LeaderboardTest {
    private final StandInServer server;

    public LeaderboardTest() throws Exception {
        server = new StandInServer(ZONE).start(0);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Waits for the pending result; its error id, or "ok". */
    static String finish(PendingResult<?> pending) throws Exception {
        final String[] outcome = {null};
        pending.setOnFinishListener((result, error) -> outcome[0] = error == null ? "ok" : error.getId());
        waitFor(() -> outcome[0] != null);
        return outcome[0];
    }

    static List<Smarty> players(StandInServer server, int count) throws Exception {
        List<Smarty> players = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            Smarty smarty = smarty(server.getPort(), ZONE, dataStore("player" + i));
            waitFor(smarty::isAuthenticated);
            players.add(smarty);
        }
        return players;
    }

    private void submit(Smarty smarty, String day, long score) throws Exception {
        server.part(Leaderboards.class).setClock(Clock.fixed(Instant.parse(day + "T10:00:00Z"), ZoneOffset.UTC));
        assertEquals("ok", finish(smarty.getLeaderboardManager().submitScore(null, score)));
    }

    private String summary(Smarty me, LeaderboardSummaryType type) throws Exception {
        PendingResult<LeaderboardSummary> pending = me.getLeaderboardManager().getLeaderboardSummary("default", 3, 3, type, "en");
        finish(pending);
        LeaderboardSummary summary = pending.getResult();
        StringBuilder rows = new StringBuilder(summary.getTitle());
        for (int i = 0; i < summary.getLeaders().size(); i++) {
            Leader leader = summary.getLeaders().get(i);
            rows.append(Integer.valueOf(i).equals(summary.getGapIndex()) ? " | " : " ")
                    .append(Integer.valueOf(i).equals(summary.getMyselfIndex()) ? "*" : "")
                    .append(leader.getRank()).append(':').append(leader.getUserInfo().getProfile().getDisplayName())
                    .append('=').append(leader.getScore());
        }
        return rows.toString();
    }

    @Test
    public void ranksTheSubmittedScoresOfTheWeekTheMonthAndAllTime() throws Exception {
        List<Smarty> p = players(server, 7);
        submit(p.get(1), "2026-10-01", 700);
        submit(p.get(2), "2026-10-01", 600);
        submit(p.get(3), "2026-12-03", 500);
        submit(p.get(4), "2026-12-03", 400);
        submit(p.get(5), "2026-12-15", 300);
        submit(p.get(0), "2026-12-15", 200);
        submit(p.get(0), "2026-12-16", 150);
        submit(p.get(6), "2026-12-16", 100);
        Smarty me = p.get(0);

        assertEquals("High scores 1:Player6=300 *2:Player1=200 3:Player7=100", summary(me, LeaderboardSummaryType.WEEKLY));
        assertEquals("High scores 1:Player4=500 2:Player5=400 3:Player6=300 *4:Player1=200 5:Player7=100",
                summary(me, LeaderboardSummaryType.MONTHLY));
        assertEquals("High scores 1:Player2=700 2:Player3=600 3:Player4=500 | 5:Player6=300 *6:Player1=200 7:Player7=100",
                summary(me, LeaderboardSummaryType.OVERALL));
    }

    @Test
    public void unknownLeaderboardIsRefused() throws Exception {
        Smarty me = players(server, 1).get(0);
        assertEquals(Error.LEADERBOARD_UNKNOWN, finish(me.getLeaderboardManager().submitScore("nope", 5)));
    }
}
