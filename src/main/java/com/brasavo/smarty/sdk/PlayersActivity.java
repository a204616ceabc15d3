/*
 * Hosts a two-tab player screen, with the buddy list first and user search second, that either
 * opens a user's profile or, when started with ACTION_PICK, returns the tapped user's id to the
 * caller. The intent action is read again in onCreate, onPrepareOptionsMenu and both fragment
 * callbacks, so one intent drives the title, the up button, the blocked-users menu item and what a
 * selection does. A null action behaves like ACTION_VIEW. Any other action is logged and the
 * activity finishes straight away. Picks complete through finishWithResult, which sets RESULT_OK
 * with the id under RESULT_EXTRA_USER_ID.
 */
package com.brasavo.smarty.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.WindowManager;

import com.brasavo.smarty.sdk.internal.utils.SmartyActivityApplicationRestoreHandler;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PlayersActivity extends AppCompatActivity
        implements
            BuddiesFragment.Listener,
            UserSearchFragment.Listener
{
    /**
     * Key under which finishWithResult stores the picked user's int id in the result intent.
     */
    public static final String RESULT_EXTRA_USER_ID = "userId";

    private static final Logger logger = LoggerFactory.getLogger(PlayersActivity.class);

    private TabLayout tabLayout;
    private ViewPager viewPager;
    /**
     * Cached in onCreateOptionsMenu so that onPrepareOptionsMenu can toggle its visibility;
     * Android creates the options menu before it prepares it.
     */
    private MenuItem menuItemBlockedUsers;

    private SmartyActivityApplicationRestoreHandler smartyActivityApplicationRestoreHandler;

    public static Intent intentForDefaultAction(Context context) {
        return new Intent(context, PlayersActivity.class);
    }

    /**
     * Builds the intent for pick mode, where a selection finishes this activity with a result
     * instead of opening a profile.
     */
    public static Intent intentForPickAction(Context context) {
        Intent intent = new Intent(context, PlayersActivity.class);
        intent.setAction(Intent.ACTION_PICK);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        smartyActivityApplicationRestoreHandler = new SmartyActivityApplicationRestoreHandler();
        // When the restore handler declines creation, super.onCreate is still called, because
        // Android requires it, but with null so no saved state is restored before the activity
        // finishes.
        if (!smartyActivityApplicationRestoreHandler.shouldPerformCreate()) {
            super.onCreate(null);
            finish();
            return;
        }
        super.onCreate(savedInstanceState);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        String action = getIntent().getAction();
        // Only a null action, ACTION_VIEW and ACTION_PICK are handled; for example a SEND action
        // is logged and the activity closes with no content view set.
        if (action != null && !action.equals(Intent.ACTION_VIEW) && !action.equals(Intent.ACTION_PICK)) {
            logger.error("Unsupported action. action: {}", action);
            finish();
            return;
        }

        // ACTION_PICK gets the pick title, while a null action or ACTION_VIEW gets the default
        // title.
        if (action != null && !action.equals(Intent.ACTION_VIEW)) {
            if (action.equals(Intent.ACTION_PICK)) {
                setTitle(getString(R.string.smarty__players__text_title_pick_player));

                if (getSupportActionBar() != null) {
                    getSupportActionBar().setDisplayHomeAsUpEnabled(false);
                }
            }
        } else {
            setTitle(getString(R.string.smarty__players__text_title));
        }

        setContentView(R.layout.smarty_activity_players);
        getSupportActionBar().setHomeButtonEnabled(true);
        // No up button while picking, as set above.
        getSupportActionBar().setDisplayHomeAsUpEnabled(!Intent.ACTION_PICK.equals(action));

        tabLayout = (TabLayout) findViewById(R.id.smarty__activity_players__tab);
        viewPager = (ViewPager) findViewById(R.id.smarty__activity_players__view_pager);

        // Tab position follows the order of addFragment calls: buddies are at 0 and search is at
        // 1, and setupWithViewPager labels each tab from getPageTitle.
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
        adapter.addFragment(BuddiesFragment.newInstance(BuddiesFragment.Mode.NORMAL),
                getString(R.string.smarty__players__text_tab_buddies));
        adapter.addFragment(UserSearchFragment.newInstance(),
                getString(R.string.smarty__players__text_tab_search));
        viewPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(viewPager);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.smarty__players__menu, menu);

        menuItemBlockedUsers = menu.findItem(R.id.smarty__players_menu__action_blocked_buddies);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        String action = getIntent().getAction();
        // The blocked-users entry is hidden while picking and shown for a null action or
        // ACTION_VIEW.
        if (action != null && !action.equals(Intent.ACTION_VIEW)) {
            if (action.equals(Intent.ACTION_PICK)) {
                menuItemBlockedUsers.setVisible(false);
            }
        } else {
            menuItemBlockedUsers.setVisible(true);
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        int id = item.getItemId();
        // Home is handled as back, so in pick mode the caller gets no result from this path.
        if (id == android.R.id.home) {
            onBackPressed();
        } else if (id == R.id.smarty__players_menu__action_blocked_buddies) {
            Intent intent = new Intent(this, BlockedUsersActivity.class);
            startActivity(intent);
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    @Override
    public void onBuddiesFragmentBuddySelected(BuddiesFragment fragment, Buddy buddy) {
        String action = getIntent().getAction();
        if (action != null && !action.equals(Intent.ACTION_VIEW)) {
            if (action.equals(Intent.ACTION_PICK)) {
                // A pick completes only for a buddy who is online and in the AVAILABLE state;
                // tapping anyone else does nothing and the screen stays open.
                if (buddy.isOnline() && buddy.getState() == UserState.AVAILABLE) {
                    int userId = buddy.getId();
                    finishWithResult(userId);
                }
            }
        } else {
            Intent intent = UserInfoActivity.intentForDefaultAction(this, buddy);
            startActivity(intent);
        }
    }

    @Override
    public void onUserSearchFragmentUserSelected(UserSearchFragment fragment, UserInfo userInfo) {
        String action = getIntent().getAction();
        if (action != null && !action.equals(Intent.ACTION_VIEW)) {
            if (action.equals(Intent.ACTION_PICK)) {
                // Search results face a looser check than buddies: being online is enough,
                // whatever the user's state.
                if (userInfo.isOnline()) {
                    int userId = userInfo.getId();
                    finishWithResult(userId);
                }
            }
        } else {
            Intent intent = UserInfoActivity.intentForDefaultAction(this, userInfo);
            startActivity(intent);
        }
    }

    /**
     * Packs the id into a fresh result intent, marks it RESULT_OK and closes; a caller passing 42
     * reads it back as getIntExtra("userId", ...) equal to 42.
     */
    private void finishWithResult(int userId) {
        Intent data = new Intent();
        data.putExtra(RESULT_EXTRA_USER_ID, userId);
        setResult(Activity.RESULT_OK, data);
        finish();
    }

    /**
     * Serves fragments that were built in advance and stored in a list, returning the stored
     * instance for each position instead of creating one.
     */
    private static class ViewPagerAdapter extends FragmentPagerAdapter {

        /**
         * Pairs a page's fragment with its tab title so that both come from the same list index.
         */
        private class FragmentInfo {
            public Fragment fragment;
            public String title;
        }

        private final List<FragmentInfo> fragmentInfos = new ArrayList<>();

        public ViewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return fragmentInfos.get(position).fragment;
        }

        @Override
        public int getCount() {
            return fragmentInfos.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return fragmentInfos.get(position).title;
        }

        /**
         * Appends to the end, so the new page's position equals the count before the call.
         */
        public void addFragment(Fragment fragment, String title) {
            FragmentInfo fi = new FragmentInfo();
            fi.title = title;
            fi.fragment = fragment;
            fragmentInfos.add(fi);
        }
    }
}
