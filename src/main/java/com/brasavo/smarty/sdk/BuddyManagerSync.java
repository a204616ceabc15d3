/*
 * Exposes each BuddyManager operation, including the Object methods equals, hashCode, toString,
 * notify and notifyAll, as a static method that takes the manager as its first argument. Every
 * wrapper follows the same three steps. It builds a Profiler named after the wrapped method,
 * passes an anonymous Sync.Func that makes the real call to Sync.runOnUIThread together with
 * RuntimeException.class and that profiler, and then calls profiler.log once runOnUIThread has
 * returned. Wrappers with a result return the value the Func produced, and void wrappers use
 * Func<Void, ...> and return null from apply. No state is kept between calls apart from the shared
 * static logger.
 */
package com.brasavo.smarty.sdk;

import com.brasavo.smarty.sdk.internal.utils.Profiler;
import com.brasavo.smarty.sdk.internal.utils.Sync;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * {@link Sync} wrapper for the class {@link BuddyManager}.
 * <p>
 * All calls are run through {@link Sync#runOnUIThread}.
 */
public class BuddyManagerSync {
    /**
     * Created for BuddyManager.class rather than this class, so the profiling lines of these
     * wrappers go to the same logger category as BuddyManager itself.
     */
    public static final Logger logger = LoggerFactory.getLogger(BuddyManager.class);

    
    /**
     * {@link Sync} wrapper for the method {@link BuddyManager#addBlockedBuddy(java.lang.String)}.
     */
    public static void addBlockedBuddy(final BuddyManager buddyManager, final java.lang.String name) {

        // The second argument is the logger's trace-enabled state when the call starts, so a
        // change of log level affects only Profilers created afterwards.
        Profiler profiler = new Profiler("BuddyManager.addBlockedBuddy", logger.isTraceEnabled());

        
        // The Func is an anonymous class, so buddyManager and name must be final for it to capture
        // them; RuntimeException.class matches the exception type declared on the Func.
        Sync.runOnUIThread(new Sync.Func<Void, RuntimeException>() {
            @Override
            public Void apply() {
                buddyManager.addBlockedBuddy(name);
                // Void has no instances, so null is the only value apply can return.
                return null;
            }
        }, RuntimeException.class, profiler);

        // Runs only after Sync.runOnUIThread has returned; the {} placeholder is filled with name,
        // labelled arg0 because it is the first parameter of the wrapped method.
        profiler.log(logger, "arg0: {}", name);

    }

    
    /**
     * {@link Sync} wrapper for the method {@link BuddyManager#addBuddy(java.lang.String)}.
     */
    public static void addBuddy(final BuddyManager buddyManager, final java.lang.String name) {

        // Same steps as addBlockedBuddy, differing only in the Profiler label and the BuddyManager
        // method called; keep the label in step with the method name if either changes.
        Profiler profiler = new Profiler("BuddyManager.addBuddy", logger.isTraceEnabled());

        
        Sync.runOnUIThread(new Sync.Func<Void, RuntimeException>() {
            @Override
            public Void apply() {
                buddyManager.addBuddy(name);
                return null;
            }
        }, RuntimeException.class, profiler);

        profiler.log(logger, "arg0: {}", name);

    }

    
    /**
     * {@link Sync} wrapper for the method {@link BuddyManager#addBuddyListener(com.brasavo.smarty.sdk.BuddyManager.BuddyListener)}.
     */
    public static void addBuddyListener(final BuddyManager buddyManager, final com.brasavo.smarty.sdk.BuddyManager.BuddyListener listener) {

        // The listener reference is captured and handed on as is, so the manager receives the same
        // instance the caller holds.
        Profiler profiler = new Profiler("BuddyManager.addBuddyListener", logger.isTraceEnabled());

        
        Sync.runOnUIThread(new Sync.Func<Void, RuntimeException>() {
            @Override
            public Void apply() {
                buddyManager.addBuddyListener(listener);
                return null;
            }
        }, RuntimeException.class, profiler);

        // arg0 here is the listener reference, rendered through its toString when the profiler
        // writes the message.
        profiler.log(logger, "arg0: {}", listener);

    }

    
    /**
     * {@link Sync} wrapper for the method {@link BuddyManager#addStateListener(com.brasavo.smarty.sdk.BuddyManager.StateListener)}.
     */
    public static void addStateListener(final BuddyManager buddyManager, final com.brasavo.smarty.sdk.BuddyManager.StateListener listener) {

        // Registers a state listener through the same path, so an add from one thread and a remove
        // from another both reach the manager via Sync.runOnUIThread.
        Profiler profiler = new Profiler("BuddyManager.addStateListener", logger.isTraceEnabled());

        
        Sync.runOnUIThread(new Sync.Func<Void, RuntimeException>() {
            @Override
            public Void apply() {
                buddyManager.addStateListener(listener);
                return null;
            }
        }, RuntimeException.class, profiler);

        profiler.log(logger, "arg0: {}", listener);

    }

    
    /**
     * {@link Sync} wrapper for the method {@link BuddyManager#containsBuddyListener(com.brasavo.smarty.sdk.BuddyManager.BuddyListener)}.
     */
    public static boolean containsBuddyListener(final BuddyManager buddyManager, final com.brasavo.smarty.sdk.BuddyManager.BuddyListener listener) {

        Profiler profiler = new Profiler("BuddyManager.containsBuddyListener", logger.isTraceEnabled());

        // Boxed because Sync.Func is generic over its result type.
        Boolean retVal;
        
        // The value returned by apply comes back as the return value of Sync.runOnUIThread and is
        // stored here before logging.
        retVal = Sync.runOnUIThread(new Sync.Func<Boolean, RuntimeException>() {
            @Override
            public Boolean apply() {
                return buddyManager.containsBuddyListener(listener);
            }
        }, RuntimeException.class, profiler);

        profiler.log(logger, "arg0: {}", listener);
        // The Boolean is auto-unboxed on return, so a null from Sync.runOnUIThread would raise
        // NullPointerException at this line.
        return retVal;
    }

    
    /**
     * {@link Sync} wrapper for the method {@link BuddyManager#containsStateListener(com.brasavo.smarty.sdk.BuddyManager.StateListener)}.
     */
    public static boolean containsStateListener(final BuddyManager buddyManager, final com.brasavo.smarty.sdk.BuddyManager.StateListener listener) {

        // The Unity state listener adapters compare equal whenever their stored int hash codes
        // match, so two adapters built with the same value count as the same listener to any
        // equals-based lookup.
        Profiler profiler = new Profiler("BuddyManager.containsStateListener", logger.isTraceEnabled());

        Boolean retVal;
        
        retVal = Sync.runOnUIThread(new Sync.Func<Boolean, RuntimeException>() {
            @Override
            public Boolean apply() {
                return buddyManager.containsStateListener(listener);
            }
        }, RuntimeException.class, profiler);

        profiler.log(logger, "arg0: {}", listener);
        return retVal;
    }

    
    /**
     * {@link Sync} wrapper for the method {@link BuddyManager#equals(java.lang.Object)}.
     */
    public static boolean equals(final BuddyManager buddyManager, final java.lang.Object other) {

        // Object-level equality goes through the same runOnUIThread path; other may be any object,
        // including null, and is passed to BuddyManager.equals unchanged.
        Profiler profiler = new Profiler("BuddyManager.equals", logger.isTraceEnabled());

        Boolean retVal;
        
        retVal = Sync.runOnUIThread(new Sync.Func<Boolean, RuntimeException>() {
            @Override
            public Boolean apply() {
                return buddyManager.equals(other);
            }
        }, RuntimeException.class, profiler);

        profiler.log(logger, "arg0: {}", other);
        return retVal;
    }

    
    /**
     * {@link Sync} wrapper for the method {@link BuddyManager#getBuddyById(int)}.
     */
    public static Buddy getBuddyById(final BuddyManager buddyManager, final int id) {

        // Looks up by numeric id; the Buddy the manager returns, null included, is passed straight
        // back to the caller.
        Profiler profiler = new Profiler("BuddyManager.getBuddyById", logger.isTraceEnabled());

        Buddy retVal;
        
        retVal = Sync.runOnUIThread(new Sync.Func<Buddy, RuntimeException>() {
            @Override
            public Buddy apply() {
                return buddyManager.getBuddyById(id);
            }
        }, RuntimeException.class, profiler);

        // The int id is autoboxed to Integer to fill the log placeholder.
        profiler.log(logger, "arg0: {}", id);
        return retVal;
    }

    
    /**
     * {@link Sync} wrapper for the method {@link BuddyManager#getBuddyByName(java.lang.String)}.
     */
    public static Buddy getBuddyByName(final BuddyManager buddyManager, final java.lang.String name) {

        // Same lookup pattern as getBuddyById, keyed by name instead of id.
        Profiler profiler = new Profiler("BuddyManager.getBuddyByName", logger.isTraceEnabled());

        Buddy retVal;
        
        retVal = Sync.runOnUIThread(new Sync.Func<Buddy, RuntimeException>() {
            @Override
            public Buddy apply() {
                return buddyManager.getBuddyByName(name);
            }
        }, RuntimeException.class, profiler);

        profiler.log(logger, "arg0: {}", name);
        return retVal;
    }

    
    /**
     * {@link Sync} wrapper for the method {@link BuddyManager#getMyBuddies()}.
     */
    public static java.util.Collection<Buddy> getMyBuddies(final BuddyManager buddyManager) {

        // The collection is returned exactly as BuddyManager.getMyBuddies hands it back; this
        // wrapper neither copies nor filters it.
        Profiler profiler = new Profiler("BuddyManager.getMyBuddies", logger.isTraceEnabled());

        java.util.Collection<Buddy> retVal;
        
        retVal = Sync.runOnUIThread(new Sync.Func<java.util.Collection<Buddy>, RuntimeException>() {
            @Override
            public java.util.Collection<Buddy> apply() {
                return buddyManager.getMyBuddies();
            }
        }, RuntimeException.class, profiler);

        // The wrapped method takes no arguments, so log is called without a format string.
        profiler.log(logger);
        return retVal;
    }

    
    /**
     * {@link Sync} wrapper for the method {@link BuddyManager#getMySelf()}.
     */
    public static Buddy getMySelf(final BuddyManager buddyManager) {

        Profiler profiler = new Profiler("BuddyManager.getMySelf", logger.isTraceEnabled());

        Buddy retVal;
        
        retVal = Sync.runOnUIThread(new Sync.Func<Buddy, RuntimeException>() {
            @Override
            public Buddy apply() {
                return buddyManager.getMySelf();
            }
        }, RuntimeException.class, profiler);

        profiler.log(logger);
        return retVal;
    }

    
    /**
     * {@link Sync} wrapper for the method {@link BuddyManager#getState()}.
     */
    public static com.brasavo.smarty.sdk.BuddyManager.State getState(final BuddyManager buddyManager) {

        // Reads the manager's current state through the runOnUIThread path, the same state the
        // Unity state listeners are told about on enter and exit.
        Profiler profiler = new Profiler("BuddyManager.getState", logger.isTraceEnabled());

        com.brasavo.smarty.sdk.BuddyManager.State retVal;
        
        retVal = Sync.runOnUIThread(new Sync.Func<com.brasavo.smarty.sdk.BuddyManager.State, RuntimeException>() {
            @Override
            public com.brasavo.smarty.sdk.BuddyManager.State apply() {
                return buddyManager.getState();
            }
        }, RuntimeException.class, profiler);

        profiler.log(logger);
        return retVal;
    }

    
    /**
     * {@link Sync} wrapper for the method {@link BuddyManager#hashCode()}.
     */
    public static int hashCode(final BuddyManager buddyManager) {

        // Returns the manager's own hashCode, not one computed by this class.
        Profiler profiler = new Profiler("BuddyManager.hashCode", logger.isTraceEnabled());

        Integer retVal;
        
        retVal = Sync.runOnUIThread(new Sync.Func<Integer, RuntimeException>() {
            @Override
            public Integer apply() {
                return buddyManager.hashCode();
            }
        }, RuntimeException.class, profiler);

        profiler.log(logger);
        // The Integer is unboxed to int on return, with the same null rule as the Boolean
        // wrappers.
        return retVal;
    }

    
    /**
     * {@link Sync} wrapper for the method {@link BuddyManager#notify()}.
     */
    public static void notify(final BuddyManager buddyManager) {

        // Wakes one thread waiting on buddyManager's monitor, if any; with no waiting thread the
        // call has no effect.
        Profiler profiler = new Profiler("BuddyManager.notify", logger.isTraceEnabled());

        
        Sync.runOnUIThread(new Sync.Func<Void, RuntimeException>() {
            @Override
            public Void apply() {
                // Object.notify requires the caller to hold the object's monitor, otherwise
                // IllegalMonitorStateException is thrown; the lock is taken inside apply, on
                // whichever thread runs the Func, and released before apply returns.
                synchronized (buddyManager) {
                    buddyManager.notify();
                }
                return null;
            }
        }, RuntimeException.class, profiler);

        profiler.log(logger);

    }

    
    /**
     * {@link Sync} wrapper for the method {@link BuddyManager#notifyAll()}.
     */
    public static void notifyAll(final BuddyManager buddyManager) {

        Profiler profiler = new Profiler("BuddyManager.notifyAll", logger.isTraceEnabled());

        
        Sync.runOnUIThread(new Sync.Func<Void, RuntimeException>() {
            @Override
            public Void apply() {
                // Same monitor rule as notify; notifyAll wakes every thread waiting on
                // buddyManager instead of one.
                synchronized (buddyManager) {
                    buddyManager.notifyAll();
                }
                return null;
            }
        }, RuntimeException.class, profiler);

        profiler.log(logger);

    }

    
    /**
     * {@link Sync} wrapper for the method {@link BuddyManager#removeBuddy(java.lang.String)}.
     */
    public static void removeBuddy(final BuddyManager buddyManager, final java.lang.String name) {

        // Counterpart of addBuddy; the name is passed unchanged to BuddyManager.removeBuddy.
        Profiler profiler = new Profiler("BuddyManager.removeBuddy", logger.isTraceEnabled());

        
        Sync.runOnUIThread(new Sync.Func<Void, RuntimeException>() {
            @Override
            public Void apply() {
                buddyManager.removeBuddy(name);
                return null;
            }
        }, RuntimeException.class, profiler);

        profiler.log(logger, "arg0: {}", name);

    }

    
    /**
     * {@link Sync} wrapper for the method {@link BuddyManager#removeBuddyListener(com.brasavo.smarty.sdk.BuddyManager.BuddyListener)}.
     */
    public static void removeBuddyListener(final BuddyManager buddyManager, final com.brasavo.smarty.sdk.BuddyManager.BuddyListener listener) {

        // Counterpart of addBuddyListener; which registered listener matches is decided by the
        // manager, using the listener instance passed here.
        Profiler profiler = new Profiler("BuddyManager.removeBuddyListener", logger.isTraceEnabled());

        
        Sync.runOnUIThread(new Sync.Func<Void, RuntimeException>() {
            @Override
            public Void apply() {
                buddyManager.removeBuddyListener(listener);
                return null;
            }
        }, RuntimeException.class, profiler);

        profiler.log(logger, "arg0: {}", listener);

    }

    
    /**
     * {@link Sync} wrapper for the method {@link BuddyManager#removeStateListener(com.brasavo.smarty.sdk.BuddyManager.StateListener)}.
     */
    public static void removeStateListener(final BuddyManager buddyManager, final com.brasavo.smarty.sdk.BuddyManager.StateListener listener) {

        // Counterpart of addStateListener; with the Unity adapters, a new adapter built with the
        // same int can match an earlier one because equals compares only that int.
        Profiler profiler = new Profiler("BuddyManager.removeStateListener", logger.isTraceEnabled());

        
        Sync.runOnUIThread(new Sync.Func<Void, RuntimeException>() {
            @Override
            public Void apply() {
                buddyManager.removeStateListener(listener);
                return null;
            }
        }, RuntimeException.class, profiler);

        profiler.log(logger, "arg0: {}", listener);

    }

    
    /**
     * {@link Sync} wrapper for the method {@link BuddyManager#toString()}.
     */
    public static java.lang.String toString(final BuddyManager buddyManager) {

        // Unlike the Boolean and Integer wrappers, a String result needs no unboxing, so a null
        // from the manager reaches the caller without an exception.
        Profiler profiler = new Profiler("BuddyManager.toString", logger.isTraceEnabled());

        String retVal;
        
        retVal = Sync.runOnUIThread(new Sync.Func<String, RuntimeException>() {
            @Override
            public String apply() {
                return buddyManager.toString();
            }
        }, RuntimeException.class, profiler);

        profiler.log(logger);
        return retVal;
    }

    
}
