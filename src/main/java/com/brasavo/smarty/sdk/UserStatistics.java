/*
 * Holds a user's win, loss and tie counts, filled from an SFS object by createFromSFSObject and
 * printed by toString.
 */
package com.brasavo.smarty.sdk;

import com.smartfoxserver.v2.entities.data.ISFSObject;

import java.util.Locale;

/**
 * Describes user's statistics
 */
public class UserStatistics {

	private Integer wins;
	private Integer losses;
	private Integer ties;

	static UserStatistics createFromSFSObject(ISFSObject data, Smarty smarty) {
		UserStatistics userStatistics = new UserStatistics();

		// Reads the integer fields under the keys "wins", "losses" and "ties".
		userStatistics.wins = data.getInt("wins");
		userStatistics.losses = data.getInt("losses");
		userStatistics.ties = data.getInt("ties");

		return userStatistics;
	}

	@Override
	public String toString() {
		// Locale.US keeps number formatting independent of the device locale; a null count prints
		// as "null".
		return String.format(Locale.US, "{%s wins: %d, losses: %d, ties: %d}", getClass().getName(), wins, losses, ties);
	}

	public Integer getWins() {
		return wins;
	}

	public Integer getLosses() {
		return losses;
	}

	public Integer getTies() {
		return ties;
	}
}
