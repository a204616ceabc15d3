package com.brasavo.smarty.sdk;

import static com.brasavo.smarty.sdk.SdkTestSupport.await;
import static com.brasavo.smarty.sdk.SdkTestSupport.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.brasavo.smarty.example.ExampleApplication;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import standin.server.StandInServer;

/**
 * Each screen opened from its intentFor... method (the blocked users from the Players menu) in the
 * example app, with its first content.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ExampleApplication.class)
public class ScreensTest {

    private static StandInServer server;
    private final Context app = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void startServer() throws Exception {
        server = new StandInServer(ExampleApplication.ZONE).start(0);
        System.setProperty(ExampleApplication.PROPERTY_PORT, String.valueOf(server.getPort()));
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @After
    public void resetSdk() throws Exception {
        SdkTestSupport.reset();
    }

    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static List<Fragment> fragments(AppCompatActivity activity, Class<?> type) {
        List<Fragment> found = new ArrayList<>();
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                found.add(fragment);
            }
        }
        return found;
    }

    /** The empty text of a list that shows it, else the list's rows. */
    private static String shown(View root, int listId, int emptyId) {
        ListView list = root.findViewById(listId);
        TextView empty = root.findViewById(emptyId);
        return empty.isShown() ? empty.getText().toString() : String.join("\n", rows(list));
    }

    private String string(int id) {
        return app.getString(id);
    }

    @Test
    public void playersTabsAndBlockedUsers() throws Exception {
        PlayersActivity players = open(PlayersActivity.class, PlayersActivity.intentForDefaultAction(app));
        Smarty smarty = SmartyProvider.getInstance().getSmarty();
        View buddies = fragments(players, BuddiesFragment.class).get(0).getView();
        await(() -> buddies.findViewById(R.id.smarty__fragment_buddies__layout_buddies).isShown());
        assertEquals(string(R.string.smarty__buddies__text_no_buddies),
                shown(buddies, R.id.smarty__fragment_buddies__list_buddies, R.id.smarty__fragment_buddies__list_buddies_empty));

        View search = fragments(players, UserSearchFragment.class).get(0).getView();
        assertEquals(string(R.string.smarty__common__text_no_results_short),
                shown(search, R.id.smarty__fragment_leaderboard__list_leaders, R.id.smarty__fragment_leaderboard__list_leaders_empty));
        String me = smarty.getMySelf().getName();
        ((SearchView) search.findViewById(R.id.smarty__fragment_user_search)).setQuery(me, false);
        await(() -> shown(search, R.id.smarty__fragment_leaderboard__list_leaders, R.id.smarty__fragment_leaderboard__list_leaders_empty).contains(me));

        shadowOf(players).clickMenuItem(R.id.smarty__players_menu__action_blocked_buddies);
        Intent next = shadowOf(players).getNextStartedActivity();
        BlockedUsersActivity blocked = open(BlockedUsersActivity.class, next);
        View blockedView = fragments(blocked, BuddiesFragment.class).get(0).getView();
        await(() -> blockedView.findViewById(R.id.smarty__fragment_buddies__layout_buddies).isShown());
        assertEquals(string(R.string.smarty__buddies__text_no_blocked_users),
                shown(blockedView, R.id.smarty__fragment_buddies__list_buddies, R.id.smarty__fragment_buddies__list_buddies_empty));
    }

    /** The profile screen shows the connection error while the server is down, then its spinner until the login. */
    @Test
    public void profileShowsTheErrorWithTheServerDownAndTheSpinnerBeforeTheLogin() throws Exception {
        int port = server.getPort();
        server.stop();
        UserProfileActivity profile = open(UserProfileActivity.class, UserProfileActivity.intentForDefaultAction(app));
        Smarty smarty = SmartyProvider.getInstance().getSmarty();
        View progress = profile.findViewById(R.id.smarty__activity_user_profile__progressbar);
        TextView error = profile.findViewById(R.id.smarty__activity_user_profile__text_error);
        List<String> seen = new ArrayList<>();
        smarty.addConnectionListener(new ConnectionListener() {
            @Override
            public void onConnection(Smarty smarty) {
                // Heard after the screen, which has switched to waiting for the login by now.
                seen.add("connection, spinner " + (progress.getVisibility() == View.VISIBLE));
            }

            @Override
            public void onConnectionFailed(Smarty smarty) {
                seen.add("failed, error " + error.isShown());
            }

            @Override
            public void onConnectionLost(Smarty smarty) {
            }
        });
        // The first attempt failed while the screen opened; the retry fails again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(13));
        await(() -> !seen.isEmpty());
        assertEquals(string(R.string.smarty__error_msg__connection_error), error.getText().toString());
        assertEquals(View.GONE, progress.getVisibility());

        server = new StandInServer(ExampleApplication.ZONE).start(port);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(13));
        ListView list = profile.findViewById(R.id.smarty__activity_user_profile__list_user_profile);
        await(() -> list.getAdapter().getCount() > 0);
        assertEquals(Arrays.asList("failed, error true", "connection, spinner true"), seen);
        assertEquals(View.GONE, progress.getVisibility());
        assertTrue(rows(list).contains(string(R.string.smarty__user_profile__text_user_name) + " | " + smarty.getMySelf().getName()));
    }
}
