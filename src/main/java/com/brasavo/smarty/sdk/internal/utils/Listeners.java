package com.brasavo.smarty.sdk.internal.utils;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Ordered listener list that lets listeners be removed while notification is running, by moving
 * the cursor.
 */
public class Listeners<T> {
    private static final Logger logger = LoggerFactory.getLogger(Listeners.class);

    private List<T> listeners;

    /**
     * These fields are meaningful only while notifying is true. A listener must not start another
     * notification on the same object, because the cursor would be overwritten.
     */
    private int notifyingIdx;
    private int notifyingEndIdx;
    private boolean notifying;
    private boolean notifyingInOrder;

    private Object owner;

    public Listeners(Object owner) {
        this.listeners = new ArrayList<T>();
        this.owner = owner;
    }

    public void addListener(T listener) {
        // Duplicates are rejected and logged as errors, so each listener is notified at most once
        // per pass.
        if (!containsListener(listener)) {
            // A listener added in the middle of notifying is not notified in the current pass:
            // notifyingEndIdx is not changed and reverse notification has already passed the end of the list.
            if (notifying && notifyingInOrder) {}

            logger.trace("Add listener. owner: {}, listener: {}", owner, listener);
            listeners.add(listener);
        } else {
            logger.error("Listener is already added. owner: {}, listener: {}", owner, listener);
        }
    }

    public void removeListener(T listener) {
        int idx = listeners.indexOf(listener);
        if (idx != -1) {
            if (notifying) {
                if (notifyingInOrder) {
                    // In forward order, removing at or before the cursor shifts later entries
                    // left. Stepping back makes the next increment land on the first unvisited
                    // one. Example: at index 2 of 5, removing index 2 gives cursor 1 and end 4, so
                    // old index 3 is notified next. A listener added during the pass lies at or
                    // past the end, and removing it leaves the end as it is.
                    if (idx <= notifyingIdx)
                        notifyingIdx--;
                    if (idx < notifyingEndIdx)
                        notifyingEndIdx--;
                } else {
                    // In reverse, the cursor is one past the current listener. Removing below the
                    // current one shifts it down, so the cursor follows. Removing the current or
                    // an already visited listener needs no change.
                    if (idx < (notifyingIdx - 1))
                        notifyingIdx--;
                }
            }

            logger.trace("Remove listener: owner: {}, listener: {}, idx: {}", owner, listener, idx);
            listeners.remove(idx);
        } else {
            logger.error("Listener is already removed. owner: {}, listener: {}", owner, listener);
        }
    }

    public boolean containsListener(T listener) {
        return listeners.contains(listener);
    }

    public void notifyListeners(Notifier<T> notifier) {
        if (notifier != null) {
            notifying = true;
            notifyingInOrder = true;

            notifyingIdx = 0;
            // The end is fixed at the start of the pass, so listeners added during notification
            // wait for the next pass.
            notifyingEndIdx = listeners.size();
            while (notifyingIdx < notifyingEndIdx) {
                T listener = listeners.get(notifyingIdx);

                logger.trace("Notify listener. owner: {}, listener: {}, idx: {}", owner, listener, notifyingIdx);
                notifier.notify(listener);

                notifyingIdx++;
            }

            notifying = false;
        }
    }

    /**
     * Notifies listeners from the last added to the first added.
     * Listeners may be removed during notification.
     */
    public void notifyListenersInReverse(Notifier<T> notifier) {
        if (notifier != null) {
            notifying = true;
            notifyingInOrder = false;

            notifyingIdx = listeners.size();
            notifyingEndIdx = 0;
            while (notifyingIdx > notifyingEndIdx) {
                T listener = listeners.get(notifyingIdx - 1);

                logger.trace("Notify listener: owner: {}, listener{}, idx: {}", owner, listener, notifyingIdx - 1);
                notifier.notify(listener);

                notifyingIdx--;
            }

            notifying = false;
        }
    }

    public interface Notifier<T> {
        void notify(T listener);
    }
}
