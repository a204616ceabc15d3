/*
 * Shows the match history as a list filled page by page inside a RequestResultFragment. onCreate
 * adds that fragment once and hands it MatchHistoryImplementation. That object asks the Smarty
 * match history manager for each page and turns every returned MatchHistoryRecord into a list
 * item. Each item reads the date, duration and players of its own record through a data provider.
 * A tap on a player opens either the own profile screen or that player's info screen, and back or
 * the home arrow simply finishes the activity.
 */
package com.brasavo.smarty.sdk;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

import com.brasavo.smarty.sdk.internal.prefs.PreferencesArrayAdapter;
import com.brasavo.smarty.sdk.internal.prefs.PreferencesItem;
import com.brasavo.smarty.sdk.internal.prefs.items.MatchHistoryItemViewProvider;
import com.brasavo.smarty.sdk.internal.utils.SmartyActivityApplicationRestoreHandler;
import com.brasavo.smarty.sdk.pendingresult.PendingResult;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

/**
 * Renders a list of matches about an user.
 */
public class MatchHistoryActivity extends AppCompatActivity {

    /**
     * Tag under which the list fragment is registered, so onCreate can find a fragment the
     * fragment manager restored instead of adding a duplicate.
     */
    private static final String FRAGMENT_TAG_REQUEST_RESULT = "requestResult";

    /**
     * Created anew on every onCreate; its answer decides whether this activity builds its UI or
     * closes at once.
     */
    private SmartyActivityApplicationRestoreHandler smartyActivityApplicationRestoreHandler;

    /**
     * <p>
     * Creates a new intent for running the {@link MatchHistoryActivity} with
     * default action.
     * </p>
     *
     * @param context Activity context.
     * @return Intent to be passed to {@link Activity#startActivity(Intent)} or
     * {@link Activity#startActivityForResult(Intent, int)}.
     */
    public static Intent intentForDefaultAction(Context context) {
        return new Intent(context, MatchHistoryActivity.class);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        smartyActivityApplicationRestoreHandler = new SmartyActivityApplicationRestoreHandler();

        // When the handler says not to create, super.onCreate must still be called, but with null
        // so no saved fragment state is restored into a screen that finishes immediately.
        if (!smartyActivityApplicationRestoreHandler.shouldPerformCreate()) {
            super.onCreate(null);
            finish();
        } else {
            super.onCreate(savedInstanceState);

            setTitle(getString(R.string.smarty__match_history__text_title));
            setContentView(R.layout.smarty_activity_match_history);

            // Requires a theme with an action bar, since getSupportActionBar is used directly; the
            // home arrow enabled here is handled in onOptionsItemSelected.
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

            // After a configuration change the earlier fragment with this tag is re-attached, so a
            // new one is added only on a first start.
            if (getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG_REQUEST_RESULT) == null) {
                // Left empty because MatchHistoryImplementation.performRequest ignores params; the
                // history request takes only paging values.
                Bundle params = new Bundle();

                RequestResultFragment<PaginatedResult<MatchHistoryRecord>> fragment =
                        RequestResultFragment.newInstance(
                                params,
                                R.string.smarty__common__text_no_results,
                                new MatchHistoryImplementation());
                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                ft.add(R.id.smarty__fragment_match_history__content, fragment, FRAGMENT_TAG_REQUEST_RESULT);
                ft.commit();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Finishes directly, and the action bar home arrow reuses this path through
        // onOptionsItemSelected.
        finish();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;

        // Only the home arrow is consumed here; any other item falls through to the superclass,
        // whose return value is passed on.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                result = true;
                break;

            default:
                result = super.onOptionsItemSelected(item);
                break;
        }

        return result;
    }

    /**
     * Static nested class, so it holds no reference to the activity; everything it needs arrives
     * as parameters from the fragment.
     */
    private static class MatchHistoryImplementation
            implements
                RequestResultFragment.Implementation<PaginatedResult<MatchHistoryRecord>> {

        @Override
        public PendingResult<PaginatedResult<MatchHistoryRecord>> performRequest(Smarty smarty,
                                                                                 int pagingCurrentPage,
                                                                                 int pagingResultsPerPage,
                                                                                 Bundle params) {
            // The fragment's page number and page size go unchanged into the "page" and "pageSize"
            // fields of the request.
            return smarty.getMatchHistoryManager()
                    .getMatchHistory(pagingCurrentPage, pagingResultsPerPage);
        }

        @Override
        public void presentResult(final Smarty smarty,
                                  PaginatedResult<MatchHistoryRecord> result,
                                  PreferencesArrayAdapter listAdapter,
                                  final RequestResultFragment.Listener listener) {
            // Appends one item per record in the order the server sent them; items already in the
            // adapter are not cleared here.
            for (int i = 0; i < result.getContent().size(); i++) {
                listAdapter.add(createMatchHistoryItem(
                        smarty,
                        listAdapter.getContext(),
                        result.getContent().get(i)));
            }
        }

        private PreferencesItem createMatchHistoryItem(final Smarty smarty,
                                                       final Context context,
                                                       final MatchHistoryRecord match) {

            // The anonymous data provider captures the record, context and smarty, so each list
            // item keeps reading from its own MatchHistoryRecord.
            PreferencesItem item = new PreferencesItem(
                    true,
                    new MatchHistoryItemViewProvider(new MatchHistoryItemViewProvider.DataProvider() {

                        // Built once per item from the adapter's context and reused for every
                        // avatar lookup of that item.
                        private ResourcesProvider resourcesProvider = new ResourcesProvider(context);

                        @Override
                        public Timestamp getMatchDate() {
                            return match.getDate();
                        }

                        @Override
                        public Integer getDuration() {
                            return match.getDuration();
                        }

                        @Override
                        public List<MatchHistoryItemViewProvider.PlayerItem> getPlayers() {
                            // A fresh list is built on each call in the order of
                            // match.getPlayers(), which is what lets playerIdx in
                            // onPlayerItemClick point at the same player.
                            List<MatchHistoryItemViewProvider.PlayerItem> players = new ArrayList<>();

                            for(MatchPlayer matchPlayer : match.getPlayers()) {
                                MatchHistoryItemViewProvider.PlayerItem player = new MatchHistoryItemViewProvider.PlayerItem();
                                player.avatar = resourcesProvider.getAvatarResource(matchPlayer.getUserInfo().getProfile(), ResourceSize.SMALL);
                                player.avatarMask = resourcesProvider.getAvatarMaskDrawable(ResourceSize.SMALL);
                                player.displayName = matchPlayer.getUserInfo().getProfile().getDisplayName();
                                player.winner = matchPlayer.getWinner();
                                player.score = matchPlayer.getScore();
                                players.add(player);
                            }

                            return players;
                        }

                        @Override
                        public void onPlayerItemClick(Context context,
                                                      int playerIdx,
                                                      Runnable onDataSetChangedCallback) {

                            // playerIdx must be a valid index into the record's read-only player
                            // list, whose order matches the list built in getPlayers.
                            MatchPlayer matchPlayer = match.getPlayers().get(playerIdx);
                            UserInfo matchPlayerUserInfo = matchPlayer.getUserInfo();
                            // Whether the tapped player is the current user is decided by equal
                            // user names, not by object identity.
                            boolean isItMe = matchPlayerUserInfo.getName().equals(smarty.getMySelf().getName());

                            // The own profile opens with no extra data, while another player's
                            // screen receives that player's UserInfo.
                            if (isItMe) {
                                // start UserProfileActivity.
                                context.startActivity(UserProfileActivity.intentForDefaultAction(context));
                            } else {
                                // start UserInfoActivity.
                                context.startActivity(UserInfoActivity.intentForDefaultAction(context, matchPlayerUserInfo));
                            }
                        }
                    }),
                    null);

            return item;
        }
    }
}
