/*
 * Combines the boolean votes of a list of voters with logical AND and reports the outcome to one
 * optional listener whenever a voter is added or removed or an ImpatientVoter changes its vote.
 * The listener hears every recount, even when the outcome is unchanged.
 */
package com.brasavo.smarty.sdk.internal.utils;

import java.util.ArrayList;
import java.util.List;

public class UnanimousVoting {
	private List<Voter> voters;
	private Listener listener;

	public UnanimousVoting() {
		voters = new ArrayList<>();
	}

	/**
	 * With no voters the result is true; using &= rather than && still calls getVote on every
	 * voter after a false one.
	 */
	public boolean getResult() {
		boolean agree = true;

		for (Voter v : voters) {
			agree &= v.getVote();
		}
		return agree;
	}

	public void requestVoteCounting() {
		if (listener != null) {
			listener.onVotingChanged(getResult());
		}
	}

	public void addVoter(Voter voter) {
		voters.add(voter);
		requestVoteCounting();
	}

	/**
	 * Recounts even when the voter was not in the list.
	 */
	public void removeVoter(Voter voter) {
		voters.remove(voter);
		requestVoteCounting();
	}

	public boolean containsVoter(Voter voter) {
		return voters.contains(voter);
	}

	public Listener getListener() {
		return listener;
	}

	public void setListener(Listener listener) {
		this.listener = listener;
	}

	public interface Listener {
		void onVotingChanged(boolean agree);
	}

	/**
	 * A non-static inner class, so setVote recounts on the voting that created it, and only when
	 * the vote really changes; the constructor does not add it to the voters.
	 */
	public class ImpatientVoter implements UnanimousVoting.Voter {
		private boolean vote;

		public ImpatientVoter(boolean vote) {
			this.vote = vote;
		}

		@Override
		public boolean getVote() {
			return vote;
		}

		public void setVote(boolean vote) {
			if (this.vote != vote) {
				this.vote = vote;
				requestVoteCounting();
			}
		}
	}

	public interface Voter {
		boolean getVote();
	}
}
