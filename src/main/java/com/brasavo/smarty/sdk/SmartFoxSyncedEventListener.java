/*
 * Wraps an IEventListener so that dispatches from the constructing thread run directly, while
 * those from any other thread are posted to the EventLoop handler and the caller blocks until the
 * posted dispatch finishes. An SFSException raised there is carried back and rethrown on the
 * calling thread.
 */
package com.brasavo.smarty.sdk;

import com.brasavo.smarty.sdk.internal.utils.EventLoop;
import com.smartfoxserver.v2.exceptions.SFSException;

import sfs2x.client.core.BaseEvent;
import sfs2x.client.core.IEventListener;

class SmartFoxSyncedEventListener implements IEventListener {
    private final Thread thread;
    private final Object lock;

    private IEventListener listener;
    private EventLoop.Handler handler;
    private SFSException sfsException;

    public SmartFoxSyncedEventListener(EventLoop.Handler handler, IEventListener listener) {
        this.listener = listener;
        this.handler = handler;
        // The thread that builds this wrapper is the one allowed to dispatch directly.
        this.thread = Thread.currentThread();
        this.lock = new Object();
    }

    @Override
    public void dispatch(final BaseEvent baseEvent) throws SFSException {
        if (Thread.currentThread().equals(thread)) {
            listener.dispatch(baseEvent);
        } else {
            // One cross-thread dispatch at a time: a second one waits here, so it neither clears
            // nor reads the exception of the dispatch in flight.
            synchronized (this) {
                sfsException = null;
                // Holding lock while posting means the posted task cannot enter its own
                // synchronized block, and so cannot notify, until lock.wait() below has released
                // the lock.
                synchronized (lock) {
                    handler.postEvent(new Runnable() {
                        @Override
                        public void run() {
                            synchronized (lock) {
                                try {
                                    listener.dispatch(baseEvent);
                                } catch (SFSException exc) {
                                    sfsException = exc;
                                } finally {
                                    lock.notifyAll();
                                }
                            }
                        }
                    });
                    try {
                        lock.wait();
                    } catch (InterruptedException exc) {
                        // An interrupted wait reaches the caller as an SFSException.
                        throw new SFSException(exc);
                    }
                }
                if (sfsException != null) {
                    // Rethrows on the calling thread the exception captured by the posted
                    // dispatch.
                    throw sfsException;
                }
            }
        }
    }
}
