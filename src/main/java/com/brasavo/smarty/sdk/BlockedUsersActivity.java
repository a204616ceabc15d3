/*
 * Shows the blocked users by hosting a BuddiesFragment in blocked mode. The Up button acts as
 * Back, and selecting a listed buddy opens that user's info screen.
 */
package com.brasavo.smarty.sdk;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

import com.brasavo.smarty.sdk.internal.utils.SmartyActivityApplicationRestoreHandler;

public class BlockedUsersActivity extends AppCompatActivity implements BuddiesFragment.Listener {

    private static final String FRAGMENT_TAG_REQUEST_RESULT = "requestResult";

    private SmartyActivityApplicationRestoreHandler smartyActivityApplicationRestoreHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        smartyActivityApplicationRestoreHandler = new SmartyActivityApplicationRestoreHandler();

        // When the restore handler says creation should not go ahead, super.onCreate still has to
        // be called. It gets null state so that no saved fragments are restored, and the activity
        // then finishes at once.
        if(!smartyActivityApplicationRestoreHandler.shouldPerformCreate()) {
            super.onCreate(null);
            finish();
        }else{

            super.onCreate(savedInstanceState);

            setTitle(getString(R.string.smarty__players__text_blocked_users));
            setContentView(R.layout.smarty_activity_blocked_users);

            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

            // After the activity is recreated, the fragment manager restores the tagged fragment
            // on its own, so adding it again here would show two lists.
            if (getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG_REQUEST_RESULT) == null) {

                Fragment fragment = BuddiesFragment.newInstance(BuddiesFragment.Mode.BLOCKED);
                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                ft.add(R.id.smarty__activity_blocked_users__content, fragment, FRAGMENT_TAG_REQUEST_RESULT);
                ft.commit();
            }

        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBuddiesFragmentBuddySelected(BuddiesFragment fragment, Buddy buddy) {
        // The selection is handed to UserInfoActivity's default action for that buddy.
        Intent i = UserInfoActivity.intentForDefaultAction(this, buddy);
        startActivity(i);
    }
}
