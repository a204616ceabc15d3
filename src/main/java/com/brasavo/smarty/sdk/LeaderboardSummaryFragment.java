/*
 * Displays one leaderboard period as a list. newInstance stores the identifier and summary type in
 * the fragment arguments. onCreateView reads them back and adds a child RequestResultFragment
 * driven by LeaderboardSummaryImplementation, but only if one is not already present. That
 * implementation fetches the summary through LeaderboardManager.getLeaderboardSummary and
 * broadcasts its title to the hosting activity. It then fills the list adapter with one row per
 * leader, a separator row at the gap index, and a highlighted row for the current user.
 */
package com.brasavo.smarty.sdk;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brasavo.smarty.sdk.internal.prefs.PreferencesArrayAdapter;
import com.brasavo.smarty.sdk.internal.prefs.PreferencesItem;
import com.brasavo.smarty.sdk.internal.prefs.items.HorizontalLineItemViewProvider;
import com.brasavo.smarty.sdk.internal.prefs.items.LeaderItemViewProvider;
import com.brasavo.smarty.sdk.pendingresult.PendingResult;

import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LeaderboardSummaryFragment extends Fragment
{
	public static final String ARG_LEADERBOARD_SUMMARY_TYPE = "LeaderboardSummaryType";
	public static final String ARG_LEADERBOARD_IDENTIFIER = "LeaderboardIdentifier";

	static final String BROADCAST_READY_EXTRA_TITLE = "Title";
	/**
	 * Action string prefixed with this class's canonical name; LeaderboardActivity's receiver
	 * filters on exactly this value.
	 */
	static final String BROADCAST_READY = LeaderboardSummaryFragment.class.getCanonicalName() + ".Ready";

	private static final String FRAGMENT_TAG_REQUEST_RESULT = "RequestResultFragmentTag";

	/**
	 * Sent as podiumSize and surroundingSize in every summary request made from this fragment.
	 */
	static final int PODIUM_SIZE = 3;
	static final int SURROUNDING_SIZE = 3;

	private static final Logger logger = LoggerFactory.getLogger(LeaderboardSummaryFragment.class);


	//=============================================================================================
	// Static methods
	//=============================================================================================

	public static LeaderboardSummaryFragment newInstance(String leaderboardIdentifier, LeaderboardSummaryType leaderboardSummaryType)
	{
		Bundle args = new Bundle();
		args.putString(ARG_LEADERBOARD_IDENTIFIER, leaderboardIdentifier);
		// Stored as Serializable so the enum is kept in the arguments Bundle across fragment
		// recreation.
		args.putSerializable(ARG_LEADERBOARD_SUMMARY_TYPE, leaderboardSummaryType);

		LeaderboardSummaryFragment fragment = new LeaderboardSummaryFragment();
		fragment.setArguments(args);
		return fragment;
	}

	//=============================================================================================
	// Life cycle methods
	//=============================================================================================

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.smarty_fragment_leaderboard_summary, container, false);

		String leaderboardIdentifier;
		LeaderboardSummaryType leaderboardSummaryType;

		Bundle arguments = getArguments();
		// A missing key leaves the value null and is only logged; the request is still made with
		// null.
		if (arguments.containsKey(ARG_LEADERBOARD_IDENTIFIER))
		{
			leaderboardIdentifier = arguments.getString(ARG_LEADERBOARD_IDENTIFIER);
			logger.debug("Arg: leaderboardIdentifier: {}", leaderboardIdentifier);
		}
		else
		{
			leaderboardIdentifier = null;
			logger.error("Leaderboard identifier is missing.");
		}

		if (arguments.containsKey(ARG_LEADERBOARD_SUMMARY_TYPE))
		{
			leaderboardSummaryType = (LeaderboardSummaryType)arguments.getSerializable(ARG_LEADERBOARD_SUMMARY_TYPE);

			logger.debug("Args: leaderboardSummaryType: {}", leaderboardSummaryType);
		}
		else
		{
			leaderboardSummaryType = null;
			logger.error("Leaderboard summary type is missing.");
		}

		// onCreateView can run again for the same fragment, and the child fragment manager keeps
		// any child it already has. The child is added only when no fragment with this tag exists,
		// which avoids a second list and a second request.
		if (getChildFragmentManager().findFragmentByTag(FRAGMENT_TAG_REQUEST_RESULT) == null)
		{
			Bundle params = new Bundle();
			RequestResultFragment fragment = RequestResultFragment.newInstance(
				  params
				, R.string.smarty__common__text_no_results
				, new LeaderboardSummaryImplementation(leaderboardIdentifier, leaderboardSummaryType)
			);
			FragmentTransaction ft = getChildFragmentManager().beginTransaction();
			ft.add(R.id.smarty__fragment_leaderboard_summary__content, fragment, FRAGMENT_TAG_REQUEST_RESULT);
			ft.commit();
		}

		return view;
	}

	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
	}



	//=============================================================================================
	// Inner classes
	//=============================================================================================

	private static class LeaderboardSummaryImplementation implements RequestResultFragment.Implementation<LeaderboardSummary>
	{
		private final String leaderboardIdentifier;
		private final LeaderboardSummaryType leaderboardSummaryType;

		public LeaderboardSummaryImplementation(String leaderboardIdentifier, LeaderboardSummaryType leaderboardSummaryType)
		{
			this.leaderboardIdentifier = leaderboardIdentifier;
			this.leaderboardSummaryType = leaderboardSummaryType;
		}

		@Override
		public PendingResult<LeaderboardSummary> performRequest(Smarty smarty, int page, int pageSize, Bundle params)
		{
			// One request fetches the whole summary whatever page, pageSize and params are. The
			// language comes from the device locale, for example "en".
			return smarty.getLeaderboardManager().getLeaderboardSummary(leaderboardIdentifier, PODIUM_SIZE, SURROUNDING_SIZE, leaderboardSummaryType, Locale.getDefault().getLanguage());
		}

		@Override
		public void presentResult(final Smarty smarty, LeaderboardSummary data, PreferencesArrayAdapter listAdapter, RequestResultFragment.Listener listener)
		{
			// Send broadcast for hosting activity
			{
				Intent i = new Intent();
				i.setAction(LeaderboardSummaryFragment.BROADCAST_READY);
				// LeaderboardActivity uses this title as its own, but only while it is resumed.
				i.putExtra(LeaderboardSummaryFragment.BROADCAST_READY_EXTRA_TITLE, data.getTitle());

				LocalBroadcastManager.getInstance(listAdapter.getContext()).sendBroadcast(i);
			}


			// Generate list
			for (int i=0; i<data.getLeaders().size(); ++i)
			{
				// The separator goes before the leader at gapIndex. For 5 leaders and gapIndex 3
				// the rows are leader 0, 1, 2, separator, 3, 4. A gapIndex of 5 or more adds no
				// separator.
				if (data.getGapIndex() != null && data.getGapIndex() == i)
				{
					listAdapter.add(createGapItem());
				}

				// Only the leader whose position equals myselfIndex is highlighted; a null index
				// highlights none.
				boolean isMyself = data.getMyselfIndex() != null && data.getMyselfIndex() == i;

				listAdapter.add(createLeaderItem(smarty, listAdapter, listAdapter.getContext(), data.getLeaders().get(i), isMyself));
			}
		}

		private PreferencesItem createLeaderItem(final Smarty smarty, final PreferencesArrayAdapter listAdapter, final Context context, final Leader leader, final boolean highlighted)
		{
			PreferencesItem item = new PreferencesItem(
					  true
					, new LeaderItemViewProvider(new LeaderItemViewProvider.DataProvider()
			{
				private ResourcesProvider resourcesProvider = new ResourcesProvider(context);

				@Override
				public int getRank()
				{
					// Ranks above 100 are shown as a percentage instead. Rank 250 shows
					// getRankPercentage(), while rank 100 shows 100 itself.
					return isRankInPercent()? leader.getRankPercentage() : leader.getRank();
				}

				@Override
				public boolean isRankInPercent()
				{
					return leader.getRank() > 100;
				}

				@Override
				public Resource getAvatarResource()
				{
					return resourcesProvider.getAvatarResource(leader.getUserInfo().getProfile(), ResourceSize.SMALL);
				}

				@Override
				public Drawable getAvatarMaskDrawable()
				{
					return resourcesProvider.getAvatarMaskDrawable(ResourceSize.SMALL);
				}

				@Override
				public String getName()
				{
					return leader.getUserInfo().getProfile().getDisplayName();
				}

				@Override
				public long getScore()
				{
					return leader.getScore();
				}

				@Override
				public boolean isHighlighted()
				{
					return highlighted;
				}

				@Override
				public void onClick(Context context, Runnable onDataSetChanged)
				{
					UserInfo leaderUserInfo = leader.getUserInfo();
					// Compares user names with the current user's name. A match opens the user's
					// own profile screen; any other leader opens that leader's info screen.
					boolean isItMe = leaderUserInfo.getName().equals(smarty.getMySelf().getName());

					if (isItMe)
					{
						context.startActivity(UserProfileActivity.intentForDefaultAction(context));
					}
					else
					{
						context.startActivity(UserInfoActivity.intentForDefaultAction(context, leaderUserInfo));
					}

				}
			})
					, null
			);
			// Tags the row with the leader's user name.
			item.setUserData(leader.getUserInfo().getName());
			return item;
		}

		private PreferencesItem createGapItem()
		{
			return new PreferencesItem(true, new HorizontalLineItemViewProvider(), null);
		}
	}
}
