/*
 * Tracks whether the app has a started activity by counting Activity start and stop callbacks from
 * the Application it registers itself with in its constructor. A start that lifts the count from
 * zero tells each listener the app went foreground. A stop that brings the count back to zero
 * tells them it went background. The other lifecycle callbacks only log. The count is the only
 * state, and isInForeground reads it directly.
 */
package com.brasavo.smarty.sdk;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class ApplicationStatusMonitor implements Application.ActivityLifecycleCallbacks {

    private static final Logger logger = LoggerFactory.getLogger(ApplicationStatusMonitor.class);

    public interface ApplicationRunningStatusListener {
        void applicationWentForeground();

        void applicationWentBackground();
    }

    /**
     * Activities between onActivityStarted and onActivityStopped. For example: A starts (1,
     * foreground event), B starts (2, no event), A stops (1), B stops (0, background event).
     */
    private int numOfStartedActivities;
    private List<ApplicationRunningStatusListener> listeners;

    public ApplicationStatusMonitor(Application app) {
        this(app, 0);
    }

    /**
     * The initial count lets a monitor built after activities have already started report
     * foreground correctly; the one-argument form assumes none have started.
     */
    public ApplicationStatusMonitor(Application app, int numOfStartedActivities) {
        this.numOfStartedActivities = numOfStartedActivities;
        this.listeners = new ArrayList<>();
        app.registerActivityLifecycleCallbacks(this);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        logger.debug("ActivityCreated. activity: {}", activity);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        logger.debug("ActivityDestroyed. activity: {}", activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        logger.debug("ActivityPaused. activity: {}", activity);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        logger.debug("ActivityResumed. activity: {}", activity);
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityStarted(Activity activity) {
        logger.debug("ActivityStared. activity: {}", activity);
        // Sampled before the increment so that only the 0 to 1 transition fires the event.
        boolean goingForeground = numOfStartedActivities == 0;
        ++numOfStartedActivities;

        if(goingForeground) {
            logger.debug("App went foreground.");
            // Listeners are called in the order they were added; adding or removing one from
            // inside a callback would break this ArrayList iteration.
            for(ApplicationRunningStatusListener l : listeners) {
                l.applicationWentForeground();
            }
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        logger.debug("ActivityStopped. activity: {}", activity);
        // Decremented first, so only the stop that reaches zero fires the event.
        --numOfStartedActivities;
        boolean goingBackground = numOfStartedActivities == 0;
        if(goingBackground) {
            logger.debug("App went background.");
            for(ApplicationRunningStatusListener l : listeners) {
                l.applicationWentBackground();
            }
        }
    }

    public boolean isInForeground() {
        return numOfStartedActivities > 0;
    }

    public void addListener(ApplicationRunningStatusListener listener) {
        listeners.add(listener);
    }

    public void removeListener(ApplicationRunningStatusListener listener) {
        listeners.remove(listener);
    }

    public boolean containsListener(ApplicationRunningStatusListener listener) {
        return listeners.contains(listener);
    }
}
