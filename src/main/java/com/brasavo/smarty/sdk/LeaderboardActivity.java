/*
 * Shows one leaderboard as three tabbed pages (weekly, monthly, overall), each a
 * LeaderboardSummaryFragment built from the identifier passed in the launching intent. onCreate
 * builds the pager and a local broadcast receiver. onResume and onPause register and unregister
 * that receiver. Each page sends the leaderboard title through it once its data is presented, and
 * the activity takes that as its own title. Back and the action bar's Up button both just finish
 * the activity.
 */
package com.brasavo.smarty.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

import com.brasavo.smarty.sdk.internal.utils.SmartyActivityApplicationRestoreHandler;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LeaderboardActivity extends AppCompatActivity
{
	/**
	 * Intent extra key read in onCreate; intentForDefaultAction fills it.
	 */
	public static final String EXTRA_LEADERBOARD_IDENTIFIER = "LeaderboardIdentifier";

	private static final Logger logger = LoggerFactory.getLogger(LeaderboardActivity.class);

	private TabLayout tabLayout;
	private ViewPager viewPager;

	private String leaderboardIdentifier;

	private SmartyActivityApplicationRestoreHandler smartyActivityApplicationRestoreHandler;
	/**
	 * Created in onCreate but registered only between onResume and onPause, so a title sent while
	 * the activity is paused is not received.
	 */
	private BroadcastReceiver onReadyBroadcastReceiver;
	private IntentFilter onReadyBroadcastFilter;

	/** It creates intent which starts activity with the default action. */
	public static Intent intentForDefaultAction(Context context, String leaderboardIdentifier)
	{
		Intent intent = new Intent(context, LeaderboardActivity.class);
		intent.putExtra(EXTRA_LEADERBOARD_IDENTIFIER, leaderboardIdentifier);

		return intent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		smartyActivityApplicationRestoreHandler = new SmartyActivityApplicationRestoreHandler();
		// When the restore handler declines creation, super.onCreate must still be called, because
		// Android throws SuperNotCalledException otherwise. Passing null keeps saved state,
		// including saved fragments, from being restored before the activity finishes.
		if (smartyActivityApplicationRestoreHandler.shouldPerformCreate() == false)
		{
			super.onCreate(null);
			finish();
			return;
		}

		super.onCreate(savedInstanceState);

		Intent i = getIntent();
		if (i.hasExtra(EXTRA_LEADERBOARD_IDENTIFIER))
		{
			leaderboardIdentifier = i.getStringExtra(EXTRA_LEADERBOARD_IDENTIFIER);
			logger.debug("Extra: leaderboardIdentifier: {}", leaderboardIdentifier);
		}
		else
		{
			// Without the extra the identifier stays null and the pages are still built;
			// LeaderboardManager then sends the identifier as an explicit null.
			logger.error("Leaderboard identifier is missing.");
		}

		// The title stays blank until a page's ready broadcast supplies the leaderboard title.
		setTitle("");

		setContentView(R.layout.smarty_activity_leaderboard);

		// Assumes the theme provides a support action bar, since getSupportActionBar returns null
		// otherwise.
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		tabLayout = (TabLayout)findViewById(R.id.smarty__activity_leaderboard__tab);
		viewPager = (ViewPager)findViewById(R.id.smarty__activity_leaderboard__view_pager);

		{
			// All three pages are added before setAdapter because addFragment does not notify the
			// pager of changes; the order of these calls sets the tab order.
			ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
			adapter.addFragment(LeaderboardSummaryFragment.newInstance(leaderboardIdentifier, LeaderboardSummaryType.WEEKLY), getString(R.string.smarty__leaderboard__text_weekly));
			adapter.addFragment(LeaderboardSummaryFragment.newInstance(leaderboardIdentifier, LeaderboardSummaryType.MONTHLY), getString(R.string.smarty__leaderboard__text_monthly));
			adapter.addFragment(LeaderboardSummaryFragment.newInstance(leaderboardIdentifier, LeaderboardSummaryType.OVERALL), getString(R.string.smarty__leaderboard__text_overall));
			viewPager.setAdapter(adapter);
		}
		// With three pages, a limit of 2 keeps every page alive from any position, so switching
		// tabs never destroys a page's view.
		viewPager.setOffscreenPageLimit(2);
		tabLayout.setupWithViewPager(viewPager);


		onReadyBroadcastFilter = new IntentFilter(LeaderboardSummaryFragment.BROADCAST_READY);
		// Every page broadcasts its title, so the title shown comes from the last page to present
		// its data while the activity is resumed.
		onReadyBroadcastReceiver = new BroadcastReceiver()
		{
			@Override
			public void onReceive(Context context, Intent intent)
			{
				String title = intent.getStringExtra(LeaderboardSummaryFragment.BROADCAST_READY_EXTRA_TITLE);

				setTitle(title);
			}
		};
	}

	@Override
	protected void onResume()
	{
		super.onResume();

		LocalBroadcastManager.getInstance(this).registerReceiver(onReadyBroadcastReceiver, onReadyBroadcastFilter);
	}

	@Override
	protected void onPause()
	{
		LocalBroadcastManager.getInstance(this).unregisterReceiver(onReadyBroadcastReceiver);

		super.onPause();
	}

	@Override
	public void onBackPressed()
	{
		finish();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean returnValue;
		switch(item.getItemId())
		{
			// Respond to the action bar's Up/Home button
			case android.R.id.home:
				// Up is routed through onBackPressed, so both close the activity instead of
				// navigating to a parent screen.
				onBackPressed();

				returnValue = true;
				break;

			default:
				returnValue = super.onOptionsItemSelected(item);
				break;
		}

		return returnValue;
	}


	//=============================================================================================
	// Inner classes
	//=============================================================================================

	static private class ViewPagerAdapter extends FragmentPagerAdapter
	{
		private class FragmentInfo
		{
			public Fragment fragment;
			public String title;
		}

		/**
		 * Holds the fragments created up front in onCreate; getItem hands back these same
		 * instances by position.
		 */
		private final List<FragmentInfo> fragmentInfos = new ArrayList<FragmentInfo>();

		public ViewPagerAdapter(FragmentManager manager)
		{
			super(manager);
		}

		@Override
		public Fragment getItem(int position)
		{
			return fragmentInfos.get(position).fragment;
		}

		@Override
		public int getCount()
		{
			return fragmentInfos.size();
		}

		@Override
		public CharSequence getPageTitle(int position)
		{
			return fragmentInfos.get(position).title;
		}

		public void addFragment(Fragment fragment, String title)
		{
			FragmentInfo fi = new FragmentInfo();
			fi.title = title;
			fi.fragment = fragment;

			fragmentInfos.add(fi);
		}
	}
}
