package com.brasavo.smarty.sdk.internal.utils;

import java.util.Random;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Runs an action repeatedly while enabled. The next run is scheduled only after the action reports
 * completion, so the runs of one enabling never overlap.
 */
public class Retryer {
	private static final Logger logger = LoggerFactory.getLogger(Retryer.class);

	private String name;
	private boolean enabled;
	// Counts the enablings, so a run left from an earlier one does not reschedule.
	private int enabling;

	private int delayMs;
	private int delayDeviationMs;
	private Random random;

	private EventLoop.Handler handler;
	private Runnable runnable;

	public Retryer(String name, int delayMs, int delayDeviationMs, EventLoop.Handler handler, Action action) {
		this.name = name;
		this.delayMs = delayMs;
		this.delayDeviationMs = delayDeviationMs;
		this.random = new Random();
		this.handler = handler;
		this.runnable = createRunnable(action);
	}

	private Runnable createRunnable(Action action) {
		return new Runnable() {
			@Override
			public void run() {
				logger.trace("{}: Retrying.", name);
				final int runEnabling = enabling;
				action.run(new Action.CompletionHandler() {
					@Override
					public void onFinish() {
						// Read at completion time, so disabling while the action is in progress
						// stops the chain without cancelling that run, even if it is enabled again
						// (which starts a chain of its own) before the run completes.
						if (enabled && runEnabling == enabling) {
							int deviation = 0;
							if (delayDeviationMs > 0) {
								// nextInt(2 * dev) gives 0..2*dev-1, so deviation is -dev..dev-1.
								// For example, delay 1000 and deviation 200 give 800..1199 ms.
								deviation = random.nextInt(2 * delayDeviationMs) - delayDeviationMs;
							}
							int d = delayMs + deviation;

							logger.trace("{}: Scheduling next retry in {} ms ({} ms +/- {} ms).", name, d, delayMs, delayDeviationMs);
							handler.postEventDelayed(d, TimeUnit.MILLISECONDS, runnable);
						}
					}
				});
			}
		};
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		if (enabled != this.enabled) {
			if (!enabled) {
				logger.trace("{}: Disable.", name);
				// This only drops a queued run. A run already in progress finishes but does not
				// reschedule, because enabled is false by then, or a later enabling has started its
				// own chain.
				handler.removeEvent(runnable);
			}
			// Must be set before run(), or an action that completes synchronously would see
			// enabled false and never reschedule.
			this.enabled = enabled;
			if (enabled) {
				logger.trace("{}: Enable.", name);
				enabling++;
				// The first run happens at once on the calling thread, not through the handler.
				runnable.run();
			}
		}
	}

	public int getDelayMs() {
		return delayMs;
	}

	public void setDelayMs(int delayMs) {
		this.delayMs = delayMs;
	}

	public interface Action {
		void run(CompletionHandler completionHandler);

		interface CompletionHandler {
			void onFinish();
		}
	}
}
