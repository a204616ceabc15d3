/*
 * Static wrappers that each take a LeaderboardManager and run one of its methods, including the
 * java.lang.Object ones, inside Sync.runOnUIThread, returning the result as a plain value. Every
 * wrapper creates a Profiler labelled with the forwarded method and passes it to Sync. Sync also
 * receives RuntimeException.class as the exception type the function may throw. After the call the
 * wrapper logs the profiler together with the call's arguments.
 */
package com.brasavo.smarty.sdk;

import com.brasavo.smarty.sdk.internal.utils.Profiler;
import com.brasavo.smarty.sdk.internal.utils.Sync;
import com.brasavo.smarty.sdk.pendingresult.PendingResult;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LeaderboardManagerSync
{
	/**
	 * Named after LeaderboardManager rather than this class, so these wrappers log under the same
	 * category as the manager itself.
	 */
	public static final Logger logger = LoggerFactory.getLogger(LeaderboardManager.class);
	
	public static boolean equals(final LeaderboardManager manager, final Object other)
	{
		// The profiler receives whether trace logging is on for this logger.
		Profiler profiler = new Profiler("LeaderboardManager.equals", logger.isTraceEnabled());
		
		Boolean returnValue = Sync.runOnUIThread(new Sync.Func<Boolean, RuntimeException>()
		{
			@Override
			public Boolean apply() throws RuntimeException
			{
				return manager.equals(other);
			}
		}, RuntimeException.class, profiler);
		
		// Logged only after the call returns, so the arguments are recorded alongside the finished
		// call.
		profiler.log(logger, "arg0: {}", other);
		
		return returnValue;
	}
	
	public static com.brasavo.smarty.sdk.pendingresult.PendingResult<com.brasavo.smarty.sdk.LeaderboardSummary> getLeaderboardSummary(final LeaderboardManager manager, final java.lang.String leaderboardIdentifier, final int podiumSize, final int surroundingSize, final com.brasavo.smarty.sdk.LeaderboardSummaryType summaryType, final java.lang.String language)
	{
		Profiler profiler = new Profiler("LeaderboardManager.getLeaderboardSummary", logger.isTraceEnabled());

		com.brasavo.smarty.sdk.pendingresult.PendingResult<com.brasavo.smarty.sdk.LeaderboardSummary> returnValue = Sync.runOnUIThread(new Sync.Func<com.brasavo.smarty.sdk.pendingresult.PendingResult<com.brasavo.smarty.sdk.LeaderboardSummary>, RuntimeException>()
		{
			@Override
			public com.brasavo.smarty.sdk.pendingresult.PendingResult<com.brasavo.smarty.sdk.LeaderboardSummary> apply() throws RuntimeException
			{
				return manager.getLeaderboardSummary(leaderboardIdentifier, podiumSize, surroundingSize, summaryType, language);
			}
		}, RuntimeException.class, profiler);
		
		// Arguments are logged positionally as arg0 to arg4, in the order of the manager method's
		// parameters.
		profiler.log(logger, "arg0: {}, arg1: {}, arg2: {}, arg3: {}, arg4: {}", leaderboardIdentifier, podiumSize, surroundingSize, summaryType, language);

		return returnValue;
	}
	
	public static int hashCode(final LeaderboardManager manager)
	{
		Profiler profiler = new Profiler("LeaderboardManager.hashCode", logger.isTraceEnabled());
		
		Integer returnValue = Sync.runOnUIThread(new Sync.Func<Integer, RuntimeException>()
		{
			@Override
			public Integer apply() throws RuntimeException
			{
				return manager.hashCode();
			}
		}, RuntimeException.class, profiler);
		
		profiler.log(logger);
		
		return returnValue;
	}

	public static void notify(final LeaderboardManager manager)
	{
		Profiler profiler = new Profiler("LeaderboardManager.notify", logger.isTraceEnabled());
		
		// notify may only be called by the thread that owns the object's monitor, or Java throws
		// IllegalMonitorStateException, so the call is wrapped in a block synchronized on the
		// manager.
		Sync.runOnUIThread(new Sync.Func<Void, RuntimeException>()
		{
			@Override
			public Void apply() throws RuntimeException
			{
				synchronized (manager) {
					manager.notify();
				}
				return null;
			}
		}, RuntimeException.class, profiler);
		
		profiler.log(logger);
	}

	public static void notifyAll(final LeaderboardManager manager)
	{
		Profiler profiler = new Profiler("LeaderboardManager.notifyAll", logger.isTraceEnabled());
		
		// Same monitor rule as notify: notifyAll runs inside a block synchronized on the manager.
		Sync.runOnUIThread(new Sync.Func<Void, RuntimeException>()
		{
			@Override
			public Void apply() throws RuntimeException
			{
				synchronized (manager) {
					manager.notifyAll();
				}
				return null;
			}
		}, RuntimeException.class, profiler);
		
		profiler.log(logger);
	}

	public static com.brasavo.smarty.sdk.pendingresult.PendingResult<java.lang.Void> submitScore(final LeaderboardManager manager, final java.lang.String leaderboardIdentifier, final long score)
	{
		Profiler profiler = new Profiler("LeaderboardManager.submitScore", logger.isTraceEnabled());

		// The manager's PendingResult is returned as is; the outcome of the submission is
		// delivered through it, not through this return.
		com.brasavo.smarty.sdk.pendingresult.PendingResult<java.lang.Void> returnValue = Sync.runOnUIThread(new Sync.Func<com.brasavo.smarty.sdk.pendingresult.PendingResult<java.lang.Void>, RuntimeException>()
		{
			@Override
			public com.brasavo.smarty.sdk.pendingresult.PendingResult<java.lang.Void> apply() throws RuntimeException
			{
				return manager.submitScore(leaderboardIdentifier, score);
			}
		}, RuntimeException.class, profiler);
		
		profiler.log(logger, "arg0: {}, arg1: {}", leaderboardIdentifier, score);

		return returnValue;
	}
	
	public static java.lang.String toString(final LeaderboardManager manager)
	{
		Profiler profiler = new Profiler("LeaderboardManager.toString", logger.isTraceEnabled());
		
		java.lang.String returnValue = Sync.runOnUIThread(new Sync.Func<java.lang.String, RuntimeException>()
		{
			@Override
			public java.lang.String apply() throws RuntimeException
			{
				return manager.toString();
			}
		}, RuntimeException.class, profiler);
		
		profiler.log(logger);
		
		return returnValue;
	}
}
