/*
 * Covers the players screen (search, buddies, blocked users), the card of another user opened from
 * search results, and the own avatar and display-name views. Each runs against other Smarty
 * devices logged into the shared test server, except one test that runs its own server refusing
 * buddy lists. The helpers create devices, wait until they are online with a READY buddy manager,
 * set display names, find fragment views and read list rows. Card buttons are found by their text
 * among the list's row views, and a click happens only once exactly one enabled button with that
 * text exists.
 */
package com.brasavo.smarty.sdk;

import static com.brasavo.smarty.sdk.SdkTestSupport.await;
import static com.brasavo.smarty.sdk.SdkTestSupport.open;
import static com.brasavo.smarty.sdk.SdkTestSupport.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.brasavo.smarty.example.ExampleApplication;
import com.brasavo.smarty.sdk.pendingresult.PendingResult;
import com.smartfoxserver.v2.entities.data.ISFSObject;
import com.smartfoxserver.v2.entities.data.SFSObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import standin.server.Accounts;
import standin.server.StandInServer;

/**
 * The players screens, another user's card and the own presence views in the example app, with
 * other devices (other Smarty instances) on the same stand-in server.
 */
public class PlayersTest extends ExampleAppTestBase {
    /**
     * Application context for intents and string resources.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void searchListsMatchingUsersPageByPage() throws Exception {
        // The screen is open before the 16 devices log in.
        PlayersActivity players = open(PlayersActivity.class, PlayersActivity.intentForDefaultAction(app));
        // Sixteen extra accounts, enough that a broad search returns more than one page.
        for (int i = 0; i < 16; i++) {
            device("search" + i);
        }
        for (Smarty device : devices) {
            // Every device is waited for, so all of them are online before searching.
            ready(device);
        }
        // The first device's display name becomes Playmate; playmate holds its login name.
        String playmate = named(devices.get(0), "Playmate").getMySelf().getName();
        View search = fragmentView(players, UserSearchFragment.class);
        SearchView searchView = search.findViewById(R.id.smarty__fragment_user_search);
        ListView list = search.findViewById(R.id.smarty__fragment_leaderboard__list_leaders);
        TextView empty = search.findViewById(R.id.smarty__fragment_leaderboard__list_leaders_empty);

        // Typed letter by letter: each new text while a page loads asks again.
        for (int i = 1; i <= "Playmate".length(); i++) {
            searchView.setQuery("Playmate".substring(0, i), false);
        }
        // Loading has ended when the progress bar is gone and the list is shown.
        await(() -> !search.findViewById(R.id.smarty__fragment_leaderboard__progressbar).isShown() && list.isShown());
        // Result rows read "display name | login name".
        assertEquals(Collections.singletonList("Playmate | " + playmate), rows(list));
        searchView.setQuery("pl", false);
        // The two-letter query "pl" must end with the empty text shown.
        await(empty::isShown);
        searchView.setQuery("player", false);
        // The first page is 15 users plus a loading row, whose text is empty.
        await(() -> list.getCount() == 16);
        assertEquals("", rows(list).get(15));
        // Every account on the server is expected to match "player".
        int total = server.part(Accounts.class).all().size();
        // Each poll scrolls to the last row to load the next page, until the list holds every
        // account and no loading row.
        await(() -> {
            list.setSelection(list.getCount() - 1);
            return list.getCount() == total;
        });
        // All rows differ, so no user appears on two pages.
        assertEquals(total, new HashSet<>(rows(list)).size());
    }

    @Test
    public void userCardAddsRemovesBlocksAndPlays() throws Exception {
        Smarty other = ready(device("other"));
        String name = other.getMySelf().getName();
        PlayersActivity players = open(PlayersActivity.class, PlayersActivity.intentForDefaultAction(app));
        // The app's own Smarty must be online with buddies READY before the card is used.
        ready(SmartyProvider.getInstance().getSmarty());
        View buddies = fragmentView(players, BuddiesFragment.class);
        UserInfoActivity card = openCard(players, name);

        click(card, R.string.smarty__common__text_buddy_add);
        // Adding puts the user in the buddies tab as online.
        await(() -> buddies(buddies).equals(name + " | " + app.getString(R.string.smarty__buddies__text_status_online)));
        click(card, R.string.smarty__common__text_buddy_remove);
        await(() -> buddies(buddies).equals(app.getString(R.string.smarty__buddies__text_no_buddies)));

        click(card, R.string.smarty__common__text_user_block);
        // Blocking empties the buddies tab; the blocked users screen is opened from the menu to
        // check it.
        shadowOf(players).clickMenuItem(R.id.smarty__players_menu__action_blocked_buddies);
        BlockedUsersActivity blockedUsers = open(BlockedUsersActivity.class, shadowOf(players).getNextStartedActivity());
        View blocked = fragmentView(blockedUsers, BuddiesFragment.class);
        // The blocked row begins with the name; its status part is not checked.
        await(() -> buddies(blocked).startsWith(name + " | "));
        assertEquals(app.getString(R.string.smarty__buddies__text_no_buddies), buddies(buddies));
        click(card, R.string.smarty__common__text_user_unblock);
        await(() -> buddies(blocked).equals(app.getString(R.string.smarty__buddies__text_no_blocked_users)));

        List<Integer> invitees = new ArrayList<>();
        // The game-create listener receives the invitee ids when the card's play button is used.
        SmartyProvider.getInstance().addGameCreateListener((sender, ids) -> invitees.addAll(ids));
        click(card, R.string.smarty__common__dialog__button_play);
        // Exactly one invitee is expected: the other device's user.
        await(() -> invitees.equals(Collections.singletonList(other.getMySelf().getId())));
    }

    @Test
    public void buddiesTabShowsOnlineStateSortedAndFollowsTheOtherDevices() throws Exception {
        Smarty bob = named(ready(device("bob")), "Bob");
        Smarty carol = named(ready(device("carol")), "Carol");
        PlayersActivity players = open(PlayersActivity.class, PlayersActivity.intentForDefaultAction(app));
        Smarty me = ready(SmartyProvider.getInstance().getSmarty());
        // Carol is added before Bob, yet the rows come out by display name.
        me.getBuddyManager().addBuddy(carol.getMySelf().getName());
        me.getBuddyManager().addBuddy(bob.getMySelf().getName());
        View buddies = fragmentView(players, BuddiesFragment.class);
        String online = app.getString(R.string.smarty__buddies__text_status_online);
        String offline = app.getString(R.string.smarty__buddies__text_status_offline);
        await(() -> buddies(buddies).equals("Bob | " + online + "\nCarol | " + online));

        // Bob going invisible shows him offline, and he moves below the online Carol.
        bob.getBuddyManager().getMySelf().setState(UserState.INVISIBLE);
        await(() -> buddies(buddies).equals("Carol | " + online + "\nBob | " + offline));
        carol.setAutologinEnabled(false);
        carol.getUserAccountManager().logout(null);
        // Once Carol logs out both are offline, and the order falls back to display name.
        await(() -> buddies(buddies).equals("Bob | " + offline + "\nCarol | " + offline));
    }

    @Test
    public void ownPresenceViewsToggleTheStateAndFollowTheDisplayName() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        UserAvatarView avatar = new UserAvatarView(host);
        UserDisplayNameView displayName = new UserDisplayNameView(host);
        LinearLayout layout = new LinearLayout(host);
        layout.addView(avatar);
        layout.addView(displayName);
        // The two views sit in a plain activity rather than any SDK screen.
        host.setContentView(layout);
        Smarty me = ready(SmartyProvider.getInstance().getSmarty());
        String name = me.getMySelf().getName();
        Smarty other = ready(device("other"));
        // The other device adds me as a buddy, so it sees me's state and name from outside.
        other.getBuddyManager().addBuddy(name);
        await(() -> other.getBuddyManager().getBuddyByName(name) != null);
        Buddy meSeen = other.getBuddyManager().getBuddyByName(name);
        ImageView status = avatar.findViewById(R.id.smarty__view_avatar__image_status);
        // The status image is identified by the resource id its drawable was made from.
        await(() -> status(status) == R.drawable.smarty_status_small_online);
        assertEquals(name, displayName.getText().toString());

        // One tap makes me invisible, so the own icon shows offline and the other device sees
        // INVISIBLE; a second tap brings AVAILABLE back.
        avatar.performClick();
        await(() -> status(status) == R.drawable.smarty_status_small_offline && meSeen.getState() == UserState.INVISIBLE);
        avatar.performClick();
        await(() -> status(status) == R.drawable.smarty_status_small_online && meSeen.getState() == UserState.AVAILABLE);

        // A display name set through the profile updates both the own view and the other device's
        // buddy entry.
        named(me, "Zed");
        await(() -> "Zed".equals(displayName.getText().toString()) && "Zed".equals(meSeen.getProfile().getDisplayName()));
    }

    @Test
    public void addingAUserWhoseNameIsGoneIsRefusedAndAddsNobody() throws Exception {
        Smarty other = ready(device("other"));
        String name = other.getMySelf().getName();
        PlayersActivity players = open(PlayersActivity.class, PlayersActivity.intentForDefaultAction(app));
        Smarty me = ready(SmartyProvider.getInstance().getSmarty());
        UserInfoActivity card = openCard(players, name);
        // buddyError events are captured by their errorMessage argument.
        List<Object> errors = new ArrayList<>();
        me.getSmartFox().addEventListener("buddyError", event -> errors.add(event.getArguments().get("errorMessage")));
        List<String> renamed = new ArrayList<>();
        // The other user is renamed after its card is open, so the card still holds the old name.
        other.getUserAccountManager().changeUserName("Renamed" + other.getMySelf().getId(),
                other.getUserAccountManager().getPassword(), new UserNameChangeRequest.OnUserNameChangeListener() {
                    @Override
                    public void onUserNameChangeSuccess(String newUserName) {
                        renamed.add(newUserName);
                    }

                    @Override
                    public void onUserNameChangeFailed(Error error) {
                    }
                });
        await(() -> !renamed.isEmpty());

        // Adding under the old name must raise a buddyError and add nobody.
        click(card, R.string.smarty__common__text_buddy_add);
        await(() -> !errors.isEmpty());
        assertTrue(me.getBuddyManager().getMyBuddies().isEmpty());
        assertEquals(app.getString(R.string.smarty__buddies__text_no_buddies), buddies(fragmentView(players, BuddiesFragment.class)));
        // The card still offers the add button after the refusal.
        assertTrue(rows(card.findViewById(R.id.smarty__activity_user_info__list)).contains(app.getString(R.string.smarty__common__text_buddy_add)));
    }

    @Test
    public void aRefusedBuddyListIsAskedForAgainOnlyAfterADelay() throws Exception {
        // A server whose zone has buddy lists turned off.
        StandInServer refusing = new StandInServer(ExampleApplication.ZONE);
        final AtomicInteger asked = new AtomicInteger();
        // Each initBuddyList request is counted and answered with a buddyError.
        refusing.onRequest("initBuddyList", (session, request) -> {
            asked.incrementAndGet();
            ISFSObject error = new SFSObject();
            error.putShort("errorCode", (short) 1);
            error.putUtfString("errorMessage", "Buddy list system is not enabled");
            session.send("buddyError", error);
        });
        refusing.start(0);
        Smarty device = StandInServerTestHelper.smarty(refusing.getPort(), ExampleApplication.ZONE, StandInServerTestHelper.dataStore("refused"));
        try {
            // Half a real second after the first request, no second one has come and the buddy
            // manager is still INITIALIZING.
            await(() -> asked.get() == 1);
            final long end = System.currentTimeMillis() + 500;
            await(() -> System.currentTimeMillis() > end);
            assertEquals(1, asked.get());
            assertEquals(BuddyManager.State.INITIALIZING, device.getBuddyManager().getState());
            // Advancing the main looper by 10 s of scheduled time lets the delayed retry run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
            await(() -> asked.get() == 2);
        } finally {
            // Autoreconnect is turned off, then the device is disconnected and the server stopped,
            // whether or not the assertions passed.
            device.setAutoreconnectEnabled(false);
            device.disconnect();
            refusing.stop();
        }
    }

    /**
     * A device with its own data store, added to the shared devices list.
     */
    private Smarty device(String store) {
        Smarty device = StandInServerTestHelper.smarty(server.getPort(), ExampleApplication.ZONE, StandInServerTestHelper.dataStore(store));
        devices.add(device);
        return device;
    }

    private static Smarty ready(Smarty smarty) throws Exception {
        // Ready means the buddy manager is READY and the device is online.
        await(() -> smarty.getBuddyManager().getState() == BuddyManager.State.READY && smarty.isOnline());
        return smarty;
    }

    /** Sets the display name as the profile screen does. */
    private static Smarty named(Smarty smarty, String displayName) throws Exception {
        PendingResult<String> result = smarty.getMySelf().getProfile().setStringVariable(UserProfile.VARIABLE_NAME_DISPLAY_NAME, displayName);
        // Only completion is awaited; a failed result is not checked.
        await(result::isDone);
        return smarty;
    }

    /** Searches the user by name on the players screen and taps the result. */
    private UserInfoActivity openCard(PlayersActivity players, String name) throws Exception {
        View search = fragmentView(players, UserSearchFragment.class);
        ((SearchView) search.findViewById(R.id.smarty__fragment_user_search)).setQuery(name, false);
        ListView found = search.findViewById(R.id.smarty__fragment_leaderboard__list_leaders);
        // The result row for a user not yet renamed shows the login name on both sides.
        await(() -> rows(found).contains(name + " | " + name));
        // The row is clicked with no view and id 0; the card opens as the next started activity.
        found.performItemClick(null, rows(found).indexOf(name + " | " + name), 0);
        return open(UserInfoActivity.class, shadowOf(players).getNextStartedActivity());
    }

    /** Taps the enabled button with that text on the card (its row as the list makes it when scrolled to). */
    private void click(UserInfoActivity card, int textId) throws Exception {
        // Text of the wanted button.
        String text = app.getString(textId);
        ListView list = card.findViewById(R.id.smarty__activity_user_info__list);
        List<Button> found = new ArrayList<>();
        // Each poll builds every row afresh with getView and collects enabled buttons with that
        // text; the click waits until exactly one exists.
        await(() -> {
            found.clear();
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                View row = list.getAdapter().getView(i, null, list);
                // Only rows that are view groups are searched for a button.
                Button button = row instanceof ViewGroup ? findButton((ViewGroup) row) : null;
                if (button != null && button.isEnabled() && text.equals(button.getText().toString())) {
                    found.add(button);
                }
            }
            return found.size() == 1;
        });
        found.get(0).performClick();
    }

    private static Button findButton(ViewGroup group) {
        // Depth-first search returning the first Button; a subgroup that holds one is searched a
        // second time to return it.
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof Button) {
                return (Button) child;
            } else if (child instanceof ViewGroup && findButton((ViewGroup) child) != null) {
                return findButton((ViewGroup) child);
            }
        }
        return null;
    }

    private static int status(ImageView image) {
        // 0 when no drawable is set, else the resource id it was made from.
        return image.getDrawable() == null ? 0 : shadowOf(image.getDrawable()).getCreatedFromResId();
    }

    private static View fragmentView(AppCompatActivity activity, Class<?> type) {
        // The first fragment of that type supplies the view; an AssertionError is thrown if there
        // is none.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return fragment.getView();
            }
        }
        throw new AssertionError("No " + type.getSimpleName());
    }

    /** The empty text if the buddies list shows it, else its rows. */
    private static String buddies(View fragment) {
        TextView empty = fragment.findViewById(R.id.smarty__fragment_buddies__list_buddies_empty);
        // Rows are joined with newlines, e.g. "Bob | online\nCarol | online" using the app's
        // status strings.
        return empty.isShown() ? empty.getText().toString()
                : String.join("\n", rows(fragment.findViewById(R.id.smarty__fragment_buddies__list_buddies)));
    }
}
