package standin.server;

import com.smartfoxserver.v2.entities.data.ISFSArray;
import com.smartfoxserver.v2.entities.data.ISFSObject;
import com.smartfoxserver.v2.entities.data.SFSArray;
import com.smartfoxserver.v2.entities.data.SFSObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Part of the stand-in game server: match history and statistics. The reports
 * ("game.match.history.report" {winner, score}) of the players of one game room make one match,
 * dated when the room was made and lasting until the last report; a report from outside a game
 * room makes a match of its own. Answers "game.match.history.getMatchHistory" {page, pageSize}
 * with my matches, newest first, and "game.stat.getMyStatistics" with my wins, losses and ties.
 */
public class Matches {

    private static class Match {
        final long date;
        long end;
        /** userId -> {score, winner 0/1} */
        final Map<Integer, long[]> players = new LinkedHashMap<>();

        Match(long date) {
            this.date = date;
            this.end = date;
        }
    }

    private final StandInServer server;
    /** Oldest first. */
    private final List<Match> matches = new ArrayList<>();
    private final Map<Integer, Match> byGameRoom = new HashMap<>();

    Matches(StandInServer server) {
        this.server = server;
        server.onCommand("game.match.history.report", (session, params) -> {
            report(session.getUserId(), null, 0, null, params.getBool("winner"), params.getLong("score"),
                    System.currentTimeMillis());
            return new SFSObject();
        });
        server.onCommand("game.match.history.getMatchHistory", (session, params) ->
                getMatchHistory(session.getUserId(), params.getInt("page"), params.getInt("pageSize")));
        server.onCommand("game.stat.getMyStatistics", (session, params) -> getMyStatistics(session.getUserId()));
    }

    /**
     * Records my result in the match of my game room (started at roomStart with roomUsers), or,
     * outside a game room (gameRoomId null), in a match of my own.
     */
    private void report(int userId, Integer gameRoomId, long roomStart, Collection<Integer> roomUsers,
                             boolean winner, long score, long now) {
        Match match = gameRoomId == null ? null : byGameRoom.get(gameRoomId);
        if (match == null) {
            match = new Match(gameRoomId == null ? now : roomStart);
            if (gameRoomId != null) {
                for (Integer id : roomUsers) {
                    match.players.put(id, new long[] {0, 0});
                }
                byGameRoom.put(gameRoomId, match);
            }
            matches.add(match);
        }
        match.players.put(userId, new long[] {score, winner ? 1 : 0});
        match.end = Math.max(match.end, now);
    }

    private List<Match> mine(int userId) {
        List<Match> mine = new ArrayList<>();
        for (int i = matches.size() - 1; i >= 0; i--) {
            if (matches.get(i).players.containsKey(userId)) {
                mine.add(matches.get(i));
            }
        }
        return mine;
    }

    /** My matches, newest first, one page. */
    private ISFSObject getMatchHistory(int userId, int page, int pageSize) {
        List<Match> mine = mine(userId);
        ISFSArray content = new SFSArray();
        for (int i = page * pageSize; i < Math.min(mine.size(), (page + 1) * pageSize); i++) {
            Match match = mine.get(i);
            ISFSArray players = new SFSArray();
            for (Map.Entry<Integer, long[]> p : match.players.entrySet()) {
                ISFSObject player = new SFSObject();
                player.putSFSObject("userInfo", Leaderboards.userInfo(server, p.getKey()));
                player.putLong("score", p.getValue()[0]);
                player.putBool("winner", p.getValue()[1] == 1);
                players.addSFSObject(player);
            }
            ISFSObject record = new SFSObject();
            record.putLong("date", match.date);
            record.putInt("duration", (int) ((match.end - match.date) / 1000));
            record.putSFSArray("players", players);
            content.addSFSObject(record);
        }
        ISFSObject reply = new SFSObject();
        reply.putInt("total", mine.size());
        reply.putInt("page", page);
        reply.putInt("pageSize", pageSize);
        reply.putSFSArray("content", content);
        return reply;
    }

    /** A win where I am the only winner, a tie where another is a winner too, a loss otherwise. */
    private ISFSObject getMyStatistics(int userId) {
        int wins = 0;
        int losses = 0;
        int ties = 0;
        for (Match match : mine(userId)) {
            int winners = 0;
            for (long[] p : match.players.values()) {
                winners += (int) p[1];
            }
            if (match.players.get(userId)[1] == 0) {
                losses++;
            } else if (winners == 1) {
                wins++;
            } else {
                ties++;
            }
        }
        ISFSObject reply = new SFSObject();
        reply.putInt("wins", wins);
        reply.putInt("losses", losses);
        reply.putInt("ties", ties);
        return reply;
    }
}
