/*
 * Uses the example app's SDK as the first player plus other devices, and fixes the server's
 * leaderboard clock before each submission. It then opens LeaderboardActivity and reads each tab's
 * rows back as text. finish turns a PendingResult into "ok" or an error id, and players waits
 * until every player's game manager is READY. The second test checks that an unknown leaderboard
 * id is refused on submission and shown as an error on screen.
 */
package com.brasavo.smarty.sdk;

import static com.brasavo.smarty.sdk.SdkTestSupport.await;
import static com.brasavo.smarty.sdk.StandInServerTestHelper.ZONE;
import static com.brasavo.smarty.sdk.StandInServerTestHelper.dataStore;
import static com.brasavo.smarty.sdk.StandInServerTestHelper.smarty;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.brasavo.smarty.sdk.pendingresult.PendingResult;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Clock;
import java.time.Instant;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.server.Leaderboards;

/** Scores submitted by several users, read back on the leaderboard screen of the example app's user. */
public class LeaderboardTest extends ExampleAppTestBase {
    private final Context app = RuntimeEnvironment.getApplication();

    /** Waits for the pending result; its error id, or "ok". */
    static String finish(PendingResult<?> pending) throws Exception {
        // A one-element array so the lambda can set the outcome; it stays null until the listener
        // runs.
        final String[] outcome = {null};
        pending.setOnFinishListener((result, error) -> outcome[0] = error == null ? "ok" : error.getId());
        await(() -> outcome[0] != null);
        return outcome[0];
    }

    /** The example app's user (its app in the foreground), then count - 1 other users on their own devices. */
    static List<Smarty> players(List<Smarty> devices, int count) throws Exception {
        // Brings the app to the foreground so its SDK connects.
        Robolectric.buildActivity(Activity.class).setup();
        List<Smarty> players = new ArrayList<>();
        players.add(SmartyProvider.getInstance().getSmarty());
        for (int i = 1; i < count; i++) {
            players.add(smarty(server.getPort(), ZONE, dataStore("player" + i)));
            // Other devices go into the base class's list, so they are disconnected after the
            // test.
            devices.add(players.get(i));
        }
        for (Smarty smarty : players) {
            await(() -> smarty.getGameManager().getState() == GameManager.State.READY);
        }
        return players;
    }

    private static String name(Smarty smarty) {
        return smarty.getMySelf().getProfile().getDisplayName();
    }

    private void submit(Smarty smarty, String day, long score) throws Exception {
        // The fixed clock stamps each score at 10:00 UTC of the given day, and it stays at the
        // last day set.
        server.part(Leaderboards.class).setClock(Clock.fixed(Instant.parse(day + "T10:00:00Z"), ZoneOffset.UTC));
        assertEquals("ok", finish(smarty.getLeaderboardManager().submitScore(null, score)));
    }

    /** The tab's rows: "rank name score", "*" before a bold row, "--" for the gap row. */
    private static List<String> tab(LeaderboardActivity activity, int tab) throws Exception {
        // Each tab is a fragment, looked up by its position.
        View summary = activity.getSupportFragmentManager().getFragments().get(tab).getView();
        ListView list = summary.findViewById(R.id.smarty__fragment_leaderboard__list_leaders);
        await(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        ListAdapter adapter = list.getAdapter();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            TextView name = row.findViewById(R.id.smarty__list_item_leader__text_name);
            // The gap row has no name view.
            if (name == null) {
                rows.add("--");
                continue;
            }
            // A bold name marks the row of the app's own user.
            rows.add((name.getTypeface() != null && name.getTypeface().getStyle() == Typeface.BOLD ? "*" : "")
                    + ((TextView) row.findViewById(R.id.smarty__list_item_leader__text_rank)).getText() + " " + name.getText()
                    + " " + ((TextView) row.findViewById(R.id.smarty__list_item_leader__text_score)).getText());
        }
        return rows;
    }

    @Test
    public void tabsShowTheRanksOfTheWeekTheMonthAndAllTime() throws Exception {
        List<Smarty> p = players(devices, 7);
        submit(p.get(1), "2026-10-01", 700);
        submit(p.get(2), "2026-10-01", 600);
        submit(p.get(3), "2026-12-03", 500);
        submit(p.get(4), "2026-12-03", 400);
        submit(p.get(5), "2026-12-15", 300);
        // p0, the app's user, submits 200 and then a lower 150 a day later; every tab shows 200,
        // so the better score is kept.
        submit(p.get(0), "2026-12-15", 200);
        submit(p.get(0), "2026-12-16", 150);
        submit(p.get(6), "2026-12-16", 100);
        String[] n = new String[7];
        for (int i = 0; i < 7; i++) {
            n[i] = name(p.get(i));
        }

        LeaderboardActivity activity = Robolectric.buildActivity(LeaderboardActivity.class,
                LeaderboardActivity.intentForDefaultAction(app, "default")).setup().get();
        // The first tab holds only the scores of the last two days set: 300, 200 and 100.
        assertEquals(Arrays.asList("1 " + n[5] + " 300", "*2 " + n[0] + " 200", "3 " + n[6] + " 100"), tab(activity, 0));
        // The second tab adds 500 and 400, which were submitted earlier in the same month.
        assertEquals(Arrays.asList("1 " + n[3] + " 500", "2 " + n[4] + " 400", "3 " + n[5] + " 300",
                "*4 " + n[0] + " 200", "5 " + n[6] + " 100"), tab(activity, 1));
        // All time lists the top three, then "--" in place of rank 4 (400), then ranks 5 to 7
        // around the user's sixth place.
        assertEquals(Arrays.asList("1 " + n[1] + " 700", "2 " + n[2] + " 600", "3 " + n[3] + " 500", "--",
                "5 " + n[5] + " 300", "*6 " + n[0] + " 200", "7 " + n[6] + " 100"), tab(activity, 2));
        assertEquals("High scores", activity.getTitle().toString());
    }

    @Test
    public void unknownLeaderboardIsRefusedAndShowsTheError() throws Exception {
        Smarty me = players(devices, 1).get(0);
        // Submitting to an id the server does not know finishes with this error id.
        assertEquals(Error.LEADERBOARD_UNKNOWN, finish(me.getLeaderboardManager().submitScore("nope", 5)));

        LeaderboardActivity activity = Robolectric.buildActivity(LeaderboardActivity.class,
                LeaderboardActivity.intentForDefaultAction(app, "nope")).setup().get();
        TextView error = activity.getSupportFragmentManager().getFragments().get(0).getView()
                .findViewById(R.id.smarty__fragment_leaderboard__text_error);
        // Waits for the error view to become visible once loading the leaderboard fails.
        await(error::isShown);
        // The text shown only has to end with the unknown-leaderboard message.
        assertTrue(error.getText().toString().endsWith(app.getString(R.string.smarty__error_msg__leaderboard_unknown)));
    }
}
