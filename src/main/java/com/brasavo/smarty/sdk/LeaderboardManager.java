package com.brasavo.smarty.sdk;

import com.brasavo.smarty.sdk.pendingresult.PendingResult;
import com.smartfoxserver.v2.entities.data.ISFSObject;
import com.smartfoxserver.v2.entities.data.SFSObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Turns leaderboard operations into server requests and runs them on Smarty's task manager.
 * Results are delivered through PendingResult.
 */
public class LeaderboardManager
{
	private static final Logger logger = LoggerFactory.getLogger(LeaderboardManager.class);

	private Smarty smarty;


	//=============================================================================================
	// Life cycle
	//=============================================================================================

	LeaderboardManager(Smarty smarty)
	{
		this.smarty = smarty;
	}


	//=============================================================================================
	// API
	//=============================================================================================

	/**
	 * Submit score for given leaderboard.
	 *
	 * @param leaderboardIdentifier Identifier of the leaderboard of which submit following score.
	 * @param score Score submitted for given leaderboard.
	 * @return {@link PendingResult} object.
	 */
	public PendingResult<Void> submitScore(String leaderboardIdentifier, long score)
	{
		logger.debug("Submit score. leaderboardId: {}, score: {}", leaderboardIdentifier, score);

		ISFSObject params = new SFSObject();
		// These parameter keys and the request names are the contract with the server handler.
		params.putUtfString("identifier", leaderboardIdentifier);
		params.putLong("score", score);

		Request request = new Request("game.leaderboard.submitScore", params);
		RequestTask<Void> task = new RequestTask<>(request, smarty.getRequestSender(), new RequestTask.ResultConverter<Void>()
		{
			@Override
			public Void convert(ISFSObject object)
			{
				// A successful submit carries no payload, so the result is always null.
				return null;
			}
		});
		return smarty.getTaskManager().runTask(task);
	}

	/**
	 * Gets information about leaderboard, including leaders.
	 *
	 * @param leaderboardIdentifier Identifier of the leaderboard of which information will be loaded.
	 * @param podiumSize Number of podium leaders which will be used in list of leaders.
	 * @param surroundingSize Number of surrounding leaders which will be used in list of leaders if they are not on podium.
	 * @param summaryType Defines period of summary.
	 * @return {@link PendingResult} object.
	 */
	PendingResult<LeaderboardSummary> getLeaderboardSummary(String leaderboardIdentifier, int podiumSize, int surroundingSize, LeaderboardSummaryType summaryType, String language)
	{
		// This is package-private and is used by the summary tabs with a podium size and
		// surrounding size of 3 each.
		ISFSObject params = new SFSObject();
		if (leaderboardIdentifier != null)
		{
			params.putUtfString("identifier", leaderboardIdentifier);
		}
		else
		{
			// A null identifier is sent as an explicit null, so the "identifier" key is always
			// present.
			params.putNull("identifier");
		}
		params.putInt("podiumSize", podiumSize);
		params.putInt("surroundingSize", surroundingSize);
		// The type is sent as its enum ordinal. Reordering LeaderboardSummaryType constants
		// changes the value the server receives.
		params.putInt("summaryType", summaryType.ordinal());
		params.putUtfString("lang", language);

		Request request = new Request("game.leaderboard.getLeaderboardSummary", params);
		RequestTask<LeaderboardSummary> task = new RequestTask<>(request, smarty.getRequestSender(), new RequestTask.ResultConverter<LeaderboardSummary>()
		{
			@Override
			public LeaderboardSummary convert(ISFSObject object)
			{
				return LeaderboardSummary.createFromSFSObject(object, smarty);
			}
		});
		return smarty.getTaskManager().runTask(task);
	}
}
