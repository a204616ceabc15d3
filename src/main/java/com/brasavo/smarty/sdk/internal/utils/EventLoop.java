/*
 * Abstracts a loop that is started and stopped, and a Handler that posts, delays and withdraws
 * runnables on it.
 */
package com.brasavo.smarty.sdk.internal.utils;

import java.util.concurrent.TimeUnit;

public interface EventLoop {

    void run();
    void finish();

    interface Handler {
        void postEvent(Runnable event);
        void postEventDelayed(long delay, TimeUnit unit, Runnable event);
        void removeEvent(Runnable event);
    }
}
