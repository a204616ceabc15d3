package standin.server;

import com.smartfoxserver.v2.entities.data.ISFSArray;
import com.smartfoxserver.v2.entities.data.ISFSObject;
import com.smartfoxserver.v2.entities.data.SFSArray;
import com.smartfoxserver.v2.entities.data.SFSObject;

import java.time.Clock;
import java.time.DayOfWeek;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.temporal.ChronoUnit;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Part of the stand-in game server: the leaderboards. Keeps every submitted score with its time
 * per leaderboard and answers "game.leaderboard.submitScore" {identifier, score} and
 * "game.leaderboard.getLeaderboardSummary" {identifier, podiumSize, surroundingSize, summaryType,
 * lang} with the ranking over the current week, month (UTC) or all time. The known leaderboards
 * are fixed below; a null identifier means "default". Titles are in one language.
 */
public class Leaderboards {

    /** Goals as the client reads them (3, the lowest score, is not used here). */
    static final int GOAL_HIGHEST_SCORE_SUM = 1;
    static final int GOAL_HIGHEST_SCORE = 2;

    /** The leaderboard a null identifier means. */
    static final String DEFAULT_IDENTIFIER = "default";

    private static class Board {
        final String identifier;
        final String title;
        final int goal;
        /** {userId, score, time in ms} in the order submitted. */
        final List<long[]> scores = new ArrayList<>();

        Board(String identifier, String title, int goal) {
            this.identifier = identifier;
            this.title = title;
            this.goal = goal;
        }
    }

    private final StandInServer server;
    private final Map<String, Board> boards = new HashMap<>();
    private Clock clock = Clock.systemUTC();

    Leaderboards(StandInServer server) {
        this.server = server;
        server.onCommand("game.leaderboard.submitScore", (session, params) -> {
            board(params.getUtfString("identifier")).scores.add(
                    new long[] {session.getUserId(), params.getLong("score"), clock.millis()});
            return new SFSObject();
        });
        server.onCommand("game.leaderboard.getLeaderboardSummary", (session, params) -> summary(session.getUserId(),
                params.getUtfString("identifier"), params.getInt("podiumSize"), params.getInt("surroundingSize"),
                params.getInt("summaryType")));
        // The known leaderboards: the default one and the example game's.
        add(DEFAULT_IDENTIFIER, "High scores", GOAL_HIGHEST_SCORE);
        add("sum", "Sum game", GOAL_HIGHEST_SCORE_SUM);
    }

    private void add(String identifier, String title, int goal) {
        boards.put(identifier, new Board(identifier, title, goal));
    }

    /** Weeks and months are counted in UTC from this clock. */
    public void setClock(Clock clock) {
        this.clock = clock;
    }

    private Board board(String identifier) throws RequestError {
        Board board = boards.get(identifier == null ? DEFAULT_IDENTIFIER : identifier);
        if (board == null) {
            ISFSObject params = new SFSObject();
            params.putUtfString("identifier", identifier);
            throw new RequestError("leaderboard.identifier.unknown", params, "identifier");
        }
        return board;
    }

    /**
     * The podium, then the surroundingSize entries around me (a gap before them when they do not
     * follow the podium), each with its rank (equal values share one) and the rank in percent.
     */
    private ISFSObject summary(int userId, String identifier, int podiumSize, int surroundingSize, int summaryType)
            throws RequestError {
        Board board = board(identifier);
        long since = periodStart(summaryType);
        Map<Integer, Long> values = new LinkedHashMap<>();
        for (long[] s : board.scores) {
            if (s[2] < since) {
                continue;
            }
            Long old = values.get((int) s[0]);
            long v = s[1];
            if (old != null) {
                v = board.goal == GOAL_HIGHEST_SCORE_SUM ? old + v : Math.max(old, v);
            }
            values.put((int) s[0], v);
        }
        List<Map.Entry<Integer, Long>> ranking = new ArrayList<>(values.entrySet());
        ranking.sort((a, b) -> Long.compare(b.getValue(), a.getValue()));
        int n = ranking.size();
        int me = -1;
        for (int i = 0; i < n; i++) {
            if (ranking.get(i).getKey() == userId) {
                me = i;
            }
        }

        List<Integer> shown = new ArrayList<>();
        for (int i = 0; i < Math.min(podiumSize, n); i++) {
            shown.add(i);
        }
        Integer gapIndex = null;
        if (me >= 0) {
            int from = Math.max(0, Math.min(me - surroundingSize / 2, n - surroundingSize));
            int to = Math.min(n, from + surroundingSize);
            if (from > shown.size() && to > from) {
                gapIndex = shown.size();
            }
            for (int i = Math.max(from, shown.size()); i < to; i++) {
                shown.add(i);
            }
        }

        ISFSArray leaders = new SFSArray();
        int rank = 0;
        for (int i = 0; i < n; i++) {
            if (i == 0 || !ranking.get(i).getValue().equals(ranking.get(i - 1).getValue())) {
                rank = i + 1;
            }
            if (shown.contains(i)) {
                ISFSObject leader = new SFSObject();
                leader.putSFSObject("userInfo", userInfo(server, ranking.get(i).getKey()));
                leader.putLong("score", ranking.get(i).getValue());
                leader.putInt("rank", rank);
                leader.putInt("rankPercentage", (int) Math.ceil(rank * 100.0 / n));
                leaders.addSFSObject(leader);
            }
        }

        ISFSObject reply = new SFSObject();
        reply.putUtfString("identifier", board.identifier);
        reply.putUtfString("title", board.title);
        reply.putInt("goal", board.goal);
        reply.putSFSArray("leaders", leaders);
        if (gapIndex != null) {
            reply.putInt("gapIndex", gapIndex);
        }
        if (shown.contains(me)) {
            reply.putInt("myselfIndex", shown.indexOf(me));
        }
        return reply;
    }

    /** summaryType is the client's LeaderboardSummaryType ordinal: 0 week, 1 month, 2 all time. */
    private long periodStart(int summaryType) {
        ZonedDateTime today = ZonedDateTime.now(clock.withZone(ZoneOffset.UTC)).truncatedTo(ChronoUnit.DAYS);
        switch (summaryType) {
            case 0:
                return today.with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY)).toInstant().toEpochMilli();
            case 1:
                return today.withDayOfMonth(1).toInstant().toEpochMilli();
            default:
                return Long.MIN_VALUE;
        }
    }

    /** A user as the client's UserInfo reads it: {id, name, profile, online, state}. */
    static ISFSObject userInfo(StandInServer server, int userId) {
        Accounts.Account account = server.part(Accounts.class).find(userId);
        BuddyLists buddyLists = server.part(BuddyLists.class);
        ISFSObject userInfo = new SFSObject();
        userInfo.putInt("id", account.id);
        userInfo.putUtfString("name", account.name);
        userInfo.putSFSArray("profile", account.profileArray());
        userInfo.putBool("online", buddyLists.isOnline(userId));
        userInfo.putUtfString("state", buddyLists.getState(userId));
        return userInfo;
    }
}
