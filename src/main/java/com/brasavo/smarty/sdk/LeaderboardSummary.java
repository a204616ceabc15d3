/*
 * Holds one leaderboard summary decoded from a SmartFoxServer object. createFromSFSObject reads
 * the identifier, title, goal, the leaders array and two indices into that list. The getters, with
 * no setters, expose these to LeaderboardSummaryFragment for rendering.
 */
package com.brasavo.smarty.sdk;

import com.smartfoxserver.v2.entities.data.ISFSArray;
import com.smartfoxserver.v2.entities.data.ISFSObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

class LeaderboardSummary
{
	public static final int GOAL_HIGHEST_SCORE_SUM = 1;
	public static final int GOAL_HIGHEST_SCORE     = 2;
	public static final int GOAL_LOWEST_SCORE      = 3;

	private String identifier;
	private String title;
	private int goal;
	private List<Leader> leaders;
	/**
	 * Index into leaders before which the fragment draws a separator row. It is an Integer so it
	 * can be null, which the fragment checks.
	 */
	private Integer gapIndex;
	/**
	 * Index of the current user's own entry in leaders, which the fragment highlights; also
	 * nullable.
	 */
	private Integer myselfIndex;

	static LeaderboardSummary createFromSFSObject(ISFSObject sfsObject, Smarty smarty)
	{
		LeaderboardSummary leaderboardSummary = new LeaderboardSummary();

		leaderboardSummary.identifier = sfsObject.getUtfString("identifier");
		leaderboardSummary.title = sfsObject.getUtfString("title");
		leaderboardSummary.goal = sfsObject.getInt("goal");
		List<Leader> leaders = new ArrayList<Leader>();
		ISFSArray sfsLeaders = sfsObject.getSFSArray("leaders");
		// Leaders keep the order of the server array; an empty array gives an empty list.
		for (int i = 0; i < sfsLeaders.size(); i++)
		{
			leaders.add(Leader.createFromSFSObject(sfsLeaders.getSFSObject(i), smarty));
		}
		// Wrapped unmodifiable so callers of getLeaders cannot change the list that the indices
		// refer to.
		leaderboardSummary.leaders = Collections.unmodifiableList(leaders);
		leaderboardSummary.gapIndex = sfsObject.getInt("gapIndex");
		leaderboardSummary.myselfIndex = sfsObject.getInt("myselfIndex");

		return leaderboardSummary;
	}

	public String getIdentifier()
	{
		return identifier;
	}

	public String getTitle()
	{
		return title;
	}

	public int getGoal()
	{
		return goal;
	}

	public Integer getGapIndex()
	{
		return gapIndex;
	}

	public Integer getMyselfIndex()
	{
		return myselfIndex;
	}

	public List<Leader> getLeaders()
	{
		return leaders;
	}
}
