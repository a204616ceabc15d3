/*
 * Drives two logged-in devices through one played round of the example sum game plus matches
 * reported directly, then checks what the match history screen and the statistics show. The static
 * play helper takes host and guest from a shared lobby into a game room. It runs the game on the
 * starting device and mirrors it on the other, then returns once both are READY again. Each test
 * reads history or statistics only after every report's pending result has finished, so the server
 * holds all matches before the screen asks.
 */
package com.brasavo.smarty.sdk;

import static com.brasavo.smarty.sdk.LeaderboardTest.finish;
import static com.brasavo.smarty.sdk.LeaderboardTest.players;
import static com.brasavo.smarty.sdk.SdkTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.brasavo.smarty.example.game.SumGame;
import com.brasavo.smarty.example.game.SumGameState;
import com.brasavo.smarty.example.game.SumGameStateSerializer;
import com.brasavo.smarty.example.game.SumPlayer;
import com.brasavo.smarty.game.GameLocalHost;
import com.brasavo.smarty.game.GamePlayer;
import com.brasavo.smarty.game.SmartyGameRemoteHost;
import com.brasavo.smarty.game.SmartyLocalPlayer;
import com.brasavo.smarty.game.SmartyRemotePlayer;
import com.brasavo.smarty.sdk.pendingresult.PendingResult;

import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.text.DateFormat;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import standin.server.Rooms;

/** Matches reported by the example game on two devices and by the example app's user alone. */
public class MatchHistoryTest extends ExampleAppTestBase {
    /**
     * Application context used to build the history screen's intent.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * Runs once before any test of the class: the server's countdown step is set to 50 ms, so the
     * automatch countdown in play ends quickly.
     */
    @BeforeClass
    public static void fastCountdown() {
        server.part(Rooms.class).countdownStepMs = 50;
    }

    /**
     * Host and guest reach one game room and, a second later, play one round of the example game,
     * each its number; the game package reports both results and leaves the room.
     */
    private static void play(Smarty host, int hostPlays, Smarty guest, int guestPlays) throws Exception {
        // A lobby sized for two players, so the guest's join fills it.
        host.getGameManager().createAndJoinLobby(new GameSettings(2));
        await(() -> host.getGameManager().getState() == GameManager.State.LOBBY);
        // The guest can only join after the host is in LOBBY, since it needs the lobby's id and
        // password.
        guest.getGameManager().joinLobby(host.getGameManager().getLobbyRoom().getId(), host.getGameManager().getLobbyRoomPassword());
        // Automatching starts only once both users are in the lobby, so the game room takes both
        // of them.
        await(() -> host.getGameManager().getLobbyRoom().getJoinedUsers().size() == 2);
        host.getGameManager().startAutomatching();
        await(() -> host.getGameManager().getState() == GameManager.State.PLAYING
                && guest.getGameManager().getState() == GameManager.State.PLAYING);
        // One more real second passes before the game is played, because the first test expects
        // the played match's duration to be at least 1 s.
        long end = System.currentTimeMillis() + 1000;
        await(() -> System.currentTimeMillis() > end);

        // The device whose game room says it starts becomes A and runs the game locally; the other
        // becomes B and only mirrors it.
        Smarty a = host.getGameManager().getGameRoom().isMeStarts() ? host : guest;
        Smarty b = a == host ? guest : host;
        int idA = a.getMySelf().getId();
        int idB = b.getMySelf().getId();
        SumGameStateSerializer serializer = new SumGameStateSerializer();
        SumPlayer playerA = new SumPlayer(idA);
        SumPlayer playerB = new SumPlayer(idB);
        // B's remote host starts from the same initial state (1, idA, idB) as A's game and decodes
        // updates with the same serializer type, so both sides agree on the state.
        new SmartyGameRemoteHost(b, b.getGameManager().getGameRoom(), playerB, new SumGameState(1, idA, idB), serializer).start();
        GameRoom roomA = a.getGameManager().getGameRoom();
        // A's local host drives both players: A's own through SmartyLocalPlayer, and B's through
        // SmartyRemotePlayer over A's game room.
        new GameLocalHost(new SumGame(new SumGameState(1, idA, idB)), Arrays.<GamePlayer>asList(
                new SmartyLocalPlayer(a, roomA, playerA), new SmartyRemotePlayer(a, roomA, idB, serializer))).start();
        // Neither side plays until both players are asked to move; the host's number then goes to
        // whichever of A or B the host is, and the guest's to the other.
        await(() -> playerA.isToMove() && playerB.isToMove());
        (a == host ? playerA : playerB).play(hostPlays);
        (a == host ? playerB : playerA).play(guestPlays);
        // Both devices back in READY shows the game has ended and both have left the game room.
        await(() -> host.getGameManager().getState() == GameManager.State.READY
                && guest.getGameManager().getState() == GameManager.State.READY);
    }

    /**
     * Text of the TextView with that id inside a row; the cast fails if the id names another kind
     * of view.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void matchesShowPageByPageAndTheirPlayersOpenTheirCards() throws Exception {
        // The shown date is parsed back with second precision, so start is cut to a whole second
        // (e.g. 1234567 ms becomes 1234000) to keep date >= start true.
        long start = System.currentTimeMillis() / 1000 * 1000;
        List<Smarty> p = players(devices, 2);
        Smarty me = p.get(0);
        // Me hosts and scores 30 against 20, so me is the played match's winner.
        play(me, 30, p.get(1), 20);
        for (int i = 0; i < 15; i++) {
            // Fifteen further matches are reported, scored 0 to 14, each with false as the first
            // argument; each report must finish with "ok".
            assertEquals("ok", finish(me.getMatchHistoryManager().reportMatch(false, i)));
        }

        // setup() takes the screen through create, start and resume, so its list starts loading.
        MatchHistoryActivity activity = Robolectric.buildActivity(MatchHistoryActivity.class,
                MatchHistoryActivity.intentForDefaultAction(app)).setup().get();
        // The history list reuses the leaderboard fragment's list id.
        ListView list = activity.findViewById(R.id.smarty__fragment_leaderboard__list_leaders);
        // 15 matches and the loading row; then, scrolled to the end, the 16th match.
        await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 16);
        // Newest first: row 0 is the last reported match, with score 14.
        assertEquals("14", text(list.getAdapter().getView(0, null, list), R.id.smarty__list_item_match_player__text_score));
        // Selecting the last row asks for the next page; the count stays 16 once the loading row
        // is replaced by the played match, which has a date view.
        list.setSelection(15);
        await(() -> list.getAdapter().getCount() == 16
                && list.getAdapter().getView(15, null, list).findViewById(R.id.smarty__list_item_match__text_date) != null);

        View match = list.getAdapter().getView(15, null, list);
        // The date is parsed with the default locale's MEDIUM date and time format; a
        // ParseException fails the test.
        long date = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM, Locale.getDefault())
                .parse(text(match, R.id.smarty__list_item_match__text_date)).getTime();
        assertTrue(date >= start && date <= System.currentTimeMillis());
        String duration = text(match, R.id.smarty__list_item_match__text_duration);
        assertTrue(duration, duration.matches("Duration: \\d+ s"));
        // Every non-digit is stripped, e.g. "Duration: 3 s" becomes 3.
        int seconds = Integer.parseInt(duration.replaceAll("\\D", ""));
        // The upper bound is the whole seconds elapsed since start, which covers the game and the
        // waits before it.
        assertTrue(duration, seconds >= 1 && seconds <= (System.currentTimeMillis() - start) / 1000);
        ViewGroup players = match.findViewById(R.id.smarty__list_item_match__container_players);
        // The played match lists both players, in the same order as p (the host first).
        assertEquals(2, players.getChildCount());
        for (int i = 0; i < 2; i++) {
            View row = players.getChildAt(i);
            assertEquals(p.get(i).getMySelf().getProfile().getDisplayName(), text(row, R.id.smarty__list_item_match_player__text_display_name));
            // The host scored 30 and the guest 20.
            assertEquals(i == 0 ? "30" : "20", text(row, R.id.smarty__list_item_match_player__text_score));
            // Only the winner's flag is visible; the loser's is INVISIBLE rather than gone.
            assertEquals(i == 0 ? View.VISIBLE : View.INVISIBLE, row.findViewById(R.id.smarty__list_item_match_player__image_winner_flag).getVisibility());
        }

        // Tapping another player opens their card with their login name as an extra, while tapping
        // one's own row opens the own profile screen.
        players.getChildAt(1).performClick();
        Intent card = shadowOf(activity).getNextStartedActivity();
        assertEquals(UserInfoActivity.class.getName(), card.getComponent().getClassName());
        assertEquals(p.get(1).getMySelf().getName(), card.getStringExtra(UserInfoActivity.EXTRA_NAME));
        players.getChildAt(0).performClick();
        assertEquals(UserProfileActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void statisticsCountTheWinsLossesAndTiesOfMyMatches() throws Exception {
        // Two devices; only me's statistics are read.
        List<Smarty> p = players(devices, 2);
        Smarty me = p.get(0);
        // Equal scores: the game makes both players winners.
        play(me, 10, p.get(1), 10);
        // One reported win, scored 12.
        assertEquals("ok", finish(me.getMatchHistoryManager().reportMatch(true, 12)));
        // Two reported losses, scored 3 and 4.
        assertEquals("ok", finish(me.getMatchHistoryManager().reportMatch(false, 3)));
        assertEquals("ok", finish(me.getMatchHistoryManager().reportMatch(false, 4)));

        // The statistics come as a pending result; finish waits for it before getResult is read.
        PendingResult<UserStatistics> statistics = me.getStatisticsManager().getMyStatistics();
        finish(statistics);
        UserStatistics s = statistics.getResult();
        // Expected order is wins, losses, ties: one reported win, two reported losses, and the
        // played tie.
        assertEquals(Arrays.asList(1, 2, 1), Arrays.asList(s.getWins(), s.getLosses(), s.getTies()));
    }
}
