/*
 * Adapts Android's main Looper to EventLoop. Android drives the loop itself, so run and finish
 * throw, while the inner Handler posts, delays and removes runnables on the main thread.
 */
package com.brasavo.smarty.sdk.internal.utils;

import android.os.Looper;

import java.util.concurrent.TimeUnit;

public class AndroidEventLoop implements EventLoop {
    private Looper looper;

    public AndroidEventLoop() {
        looper = Looper.getMainLooper();
    }

    @Override
    public void run() {
        throw new UnsupportedOperationException();
    }

    @Override
    public void finish() {
        throw new UnsupportedOperationException();
    }

    public class Handler implements EventLoop.Handler {
        private android.os.Handler handler;

        public Handler() {
            handler = new android.os.Handler(looper);
        }

        @Override
        public void postEvent(Runnable event) {
            handler.post(event);
        }

        @Override
        public void postEventDelayed(long delay, TimeUnit unit, Runnable event) {
            // android.os.Handler takes milliseconds, so the delay is converted; 2 seconds becomes
            // 2000.
            handler.postDelayed(event, TimeUnit.MILLISECONDS.convert(delay, unit));
        }

        @Override
        public void removeEvent(Runnable event) {
            handler.removeCallbacks(event);
        }
    }
}
