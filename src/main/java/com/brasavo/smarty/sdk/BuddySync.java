/*
 * Gives callers a static entry point for each Buddy operation that runs the real call through
 * Sync.runOnUIThread and returns its result to the calling thread. Every method follows one
 * pattern. It builds a Profiler named after the Buddy method, then passes a Sync.Func whose
 * apply() makes the real call, together with that profiler. After the call returns, it logs the
 * profile, with the argument when there is one. Getters return the value computed inside apply().
 * Void operations return null from apply(), and the wrappers discard it.
 */
package com.brasavo.smarty.sdk;

import com.brasavo.smarty.sdk.internal.utils.Profiler;
import com.brasavo.smarty.sdk.internal.utils.Sync;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * These names switch off IDE inspections about constant conditions and nullability, for example
 * around the boxed results that are unboxed on return.
 */
@SuppressWarnings({"ConstantConditions", "NullableProblems"})
public class BuddySync {
    // Uses Buddy's logger category, not this class's, so trace output from these wrappers is filed
    // under Buddy.
    public static final Logger logger = LoggerFactory.getLogger(Buddy.class);

    // Template for the other wrappers. The buddy is captured as a final local so the anonymous
    // Func can reach it when Sync runs apply().
    public static void addBlockStateListener(final Buddy buddy, final Buddy.BlockStateListener listener) {
        // The profiler gets the trace-enabled flag at construction, so its behaviour follows the
        // logger's trace level at the moment of the call.
        Profiler profiler = new Profiler("Buddy.addBlockStateListener", logger.isTraceEnabled());
        // With RuntimeException as the Func's exception type and class token, no checked exception
        // is declared, so this wrapper needs no throws clause.
        Sync.runOnUIThread(new Sync.Func<Void, RuntimeException>() {
            @Override
            public Void apply() {
                buddy.addBlockStateListener(listener);
                return null;
            }
        }, RuntimeException.class, profiler);
        // Runs only after runOnUIThread returns normally, so a call that throws leaves no profile
        // line. "{}" is the SLF4J placeholder filled with the listener.
        profiler.log(logger, "arg0: {}", listener);
    }

    public static void addDataUpdateListener(final Buddy buddy, final Buddy.DataUpdateListener listener) {
        Profiler profiler = new Profiler("Buddy.addDataUpdateListener", logger.isTraceEnabled());
        Sync.runOnUIThread(new Sync.Func<Void, RuntimeException>() {
            @Override
            public Void apply() {
                buddy.addDataUpdateListener(listener);
                return null;
            }
        }, RuntimeException.class, profiler);
        profiler.log(logger, "arg0: {}", listener);
    }

    public static void addOnlineStateListener(final Buddy buddy, final Buddy.OnlineStateListener listener) {
        Profiler profiler = new Profiler("Buddy.addOnlineStateListener", logger.isTraceEnabled());
        Sync.runOnUIThread(new Sync.Func<Void, RuntimeException>() {
            @Override
            public Void apply() {
                buddy.addOnlineStateListener(listener);
                return null;
            }
        }, RuntimeException.class, profiler);
        profiler.log(logger, "arg0: {}", listener);
    }

    // Query variant: apply() returns a Boolean, and runOnUIThread hands it back, to be unboxed
    // into the primitive return type.
    public static boolean containsBlockStateListener(final Buddy buddy, final Buddy.BlockStateListener listener) {
        Profiler profiler = new Profiler("Buddy.containsBlockStateListener", logger.isTraceEnabled());
        Boolean returnValue =  Sync.runOnUIThread(new Sync.Func<Boolean, RuntimeException>() {
            @Override
            public Boolean apply() {
                return buddy.containsBlockStateListener(listener);
            }
        }, RuntimeException.class, profiler);
        profiler.log(logger, "arg0: {}", listener);
        return returnValue;
    }

    public static boolean containsDataUpdateListener(final Buddy buddy, final Buddy.DataUpdateListener listener) {
        Profiler profiler = new Profiler("Buddy.containsDataUpdateListener", logger.isTraceEnabled());
        Boolean returnValue =  Sync.runOnUIThread(new Sync.Func<Boolean, RuntimeException>() {
            @Override
            public Boolean apply() {
                return buddy.containsDataUpdateListener(listener);
            }
        }, RuntimeException.class, profiler);
        profiler.log(logger, "arg0: {}", listener);
        return returnValue;
    }

    public static boolean containsOnlineStateListener(final Buddy buddy, final Buddy.OnlineStateListener listener) {
        Profiler profiler = new Profiler("Buddy.containsOnlineStateListener", logger.isTraceEnabled());
        Boolean returnValue =  Sync.runOnUIThread(new Sync.Func<Boolean, RuntimeException>() {
            @Override
            public Boolean apply() {
                return buddy.containsOnlineStateListener(listener);
            }
        }, RuntimeException.class, profiler);
        profiler.log(logger, "arg0: {}", listener);
        return returnValue;
    }

    // A static overload taking the buddy as its first argument, not an override of Object.equals.
    // The comparison itself runs on the UI thread.
    public static boolean equals(final Buddy buddy, final Object other) {
        Profiler profiler = new Profiler("Buddy.equals", logger.isTraceEnabled());
        Boolean returnValue =  Sync.runOnUIThread(new Sync.Func<Boolean, RuntimeException>() {
            @Override
            public Boolean apply() {
                return buddy.equals(other);
            }
        }, RuntimeException.class, profiler);
        profiler.log(logger, "arg0: {}", other);
        return returnValue;
    }

    // The Integer produced inside apply() is unboxed to int on return.
    public static int getId(final Buddy buddy) {
        Profiler profiler = new Profiler("Buddy.getId", logger.isTraceEnabled());
        Integer returnValue =  Sync.runOnUIThread(new Sync.Func<Integer, RuntimeException>() {
            @Override
            public Integer apply() {
                return buddy.getId();
            }
        }, RuntimeException.class, profiler);
        profiler.log(logger);
        return returnValue;
    }

    public static String getName(final Buddy buddy) {
        Profiler profiler = new Profiler("Buddy.getName", logger.isTraceEnabled());
        String returnValue =  Sync.runOnUIThread(new Sync.Func<String, RuntimeException>() {
            @Override
            public String apply() {
                return buddy.getName();
            }
        }, RuntimeException.class, profiler);
        profiler.log(logger);
        return returnValue;
    }

    public static UserProfile getProfile(final Buddy buddy) {
        Profiler profiler = new Profiler("Buddy.getProfile", logger.isTraceEnabled());
        UserProfile returnValue =  Sync.runOnUIThread(new Sync.Func<UserProfile, RuntimeException>() {
            @Override
            public UserProfile apply() {
                return buddy.getProfile();
            }
        }, RuntimeException.class, profiler);
        profiler.log(logger);
        return returnValue;
    }

    // Returns the client library's own buddy entity, fully qualified so it is not confused with
    // the SDK's Buddy.
    public static sfs2x.client.entities.Buddy getSfsBuddy(final Buddy buddy) {
        Profiler profiler = new Profiler("Buddy.getSfsBuddy", logger.isTraceEnabled());
        sfs2x.client.entities.Buddy returnValue =  Sync.runOnUIThread(new Sync.Func<sfs2x.client.entities.Buddy, RuntimeException>() {
            @Override
            public sfs2x.client.entities.Buddy apply() {
                return buddy.getSfsBuddy();
            }
        }, RuntimeException.class, profiler);
        profiler.log(logger);
        return returnValue;
    }

    public static UserState getState(final Buddy buddy) {
        Profiler profiler = new Profiler("Buddy.getState", logger.isTraceEnabled());
        UserState returnValue =  Sync.runOnUIThread(new Sync.Func<UserState, RuntimeException>() {
            @Override
            public UserState apply() {
                return buddy.getState();
            }
        }, RuntimeException.class, profiler);
        profiler.log(logger);
        return returnValue;
    }

    // Static overload, like equals. It forwards to the buddy's own hashCode on the UI thread.
    public static int hashCode(final Buddy buddy) {
        Profiler profiler = new Profiler("Buddy.hashCode", logger.isTraceEnabled());
        Integer returnValue =  Sync.runOnUIThread(new Sync.Func<Integer, RuntimeException>() {
            @Override
            public Integer apply() {
                return buddy.hashCode();
            }
        }, RuntimeException.class, profiler);
        profiler.log(logger);
        return returnValue;
    }

    public static boolean isBlocked(final Buddy buddy) {
        Profiler profiler = new Profiler("Buddy.isBlocked", logger.isTraceEnabled());
        Boolean returnValue =  Sync.runOnUIThread(new Sync.Func<Boolean, RuntimeException>() {
            @Override
            public Boolean apply() {
                return buddy.isBlocked();
            }
        }, RuntimeException.class, profiler);
        profiler.log(logger);
        return returnValue;
    }

    public static boolean isItMe(final Buddy buddy) {
        Profiler profiler = new Profiler("Buddy.isItMe", logger.isTraceEnabled());
        Boolean returnValue =  Sync.runOnUIThread(new Sync.Func<Boolean, RuntimeException>() {
            @Override
            public Boolean apply() {
                return buddy.isItMe();
            }
        }, RuntimeException.class, profiler);
        profiler.log(logger);
        return returnValue;
    }

    public static boolean isOnline(final Buddy buddy) {
        Profiler profiler = new Profiler("Buddy.isOnline", logger.isTraceEnabled());
        Boolean returnValue =  Sync.runOnUIThread(new Sync.Func<Boolean, RuntimeException>() {
            @Override
            public Boolean apply() {
                return buddy.isOnline();
            }
        }, RuntimeException.class, profiler);
        profiler.log(logger);
        return returnValue;
    }

    // Object.notify is final and takes no arguments, so this static one-argument method is a
    // separate overload, not a conflict.
    public static void notify(final Buddy buddy) {
        Profiler profiler = new Profiler("Buddy.notify", logger.isTraceEnabled());
        Sync.runOnUIThread(new Sync.Func<Void, RuntimeException>() {
            @Override
            public Void apply() {
                // Object.notify must be called while holding the object's monitor, otherwise it
                // throws IllegalMonitorStateException. The synchronized block acquires that
                // monitor on the UI thread.
                synchronized (buddy) {
                    buddy.notify();
                }
                return null;
            }
        }, RuntimeException.class, profiler);
        profiler.log(logger);
    }

    public static void notifyAll(final Buddy buddy) {
        Profiler profiler = new Profiler("Buddy.notifyAll", logger.isTraceEnabled());
        Sync.runOnUIThread(new Sync.Func<Void, RuntimeException>() {
            @Override
            public Void apply() {
                // Same monitor rule as notify: without holding buddy's lock, notifyAll throws
                // IllegalMonitorStateException.
                synchronized (buddy) {
                    buddy.notifyAll();
                }
                return null;
            }
        }, RuntimeException.class, profiler);
        profiler.log(logger);
    }

    // Forwards a block notification to the buddy on the UI thread, so any listener work it
    // triggers happens there too.
    public static void onSmartFoxBuddyBlock(final Buddy buddy) {
        Profiler profiler = new Profiler("Buddy.onSmartFoxBuddyBlock", logger.isTraceEnabled());
        Sync.runOnUIThread(new Sync.Func<Void, RuntimeException>() {
            @Override
            public Void apply() {
                buddy.onSmartFoxBuddyBlock();
                return null;
            }
        }, RuntimeException.class, profiler);
        profiler.log(logger);
    }

    public static void onSmartFoxBuddyOnlineStateChange(final Buddy buddy) {
        Profiler profiler = new Profiler("Buddy.onSmartFoxBuddyOnlineStateChange", logger.isTraceEnabled());
        Sync.runOnUIThread(new Sync.Func<Void, RuntimeException>() {
            @Override
            public Void apply() {
                buddy.onSmartFoxBuddyOnlineStateChange();
                return null;
            }
        }, RuntimeException.class, profiler);
        profiler.log(logger);
    }

    // The list of changed variable names is passed through as given and logged afterwards as arg0.
    public static void onSmartFoxBuddyVariablesUpdate(final Buddy buddy, final List<String> variableNames) {
        Profiler profiler = new Profiler("Buddy.onSmartFoxBuddyVariablesUpdate", logger.isTraceEnabled());
        Sync.runOnUIThread(new Sync.Func<Void, RuntimeException>() {
            @Override
            public Void apply() {
                buddy.onSmartFoxBuddyVariablesUpdate(variableNames);
                return null;
            }
        }, RuntimeException.class, profiler);
        profiler.log(logger, "arg0: {}", variableNames);
    }

    // Removal is the counterpart of the add wrappers and runs on the same thread, so adds and
    // removes do not interleave with listener queries.
    public static void removeBlockStateListener(final Buddy buddy, final Buddy.BlockStateListener listener) {
        Profiler profiler = new Profiler("Buddy.removeBlockStateListener", logger.isTraceEnabled());
        Sync.runOnUIThread(new Sync.Func<Void, RuntimeException>() {
            @Override
            public Void apply() {
                buddy.removeBlockStateListener(listener);
                return null;
            }
        }, RuntimeException.class, profiler);
        profiler.log(logger, "arg0: {}", listener);
    }

    public static void removeDataUpdateListener(final Buddy buddy, final Buddy.DataUpdateListener listener) {
        Profiler profiler = new Profiler("Buddy.removeDataUpdateListener", logger.isTraceEnabled());
        Sync.runOnUIThread(new Sync.Func<Void, RuntimeException>() {
            @Override
            public Void apply() {
                buddy.removeDataUpdateListener(listener);
                return null;
            }
        }, RuntimeException.class, profiler);
        profiler.log(logger, "arg0: {}", listener);
    }

    public static void removeOnlineStateListener(final Buddy buddy, final Buddy.OnlineStateListener listener) {
        Profiler profiler = new Profiler("Buddy.removeOnlineStateListener", logger.isTraceEnabled());
        Sync.runOnUIThread(new Sync.Func<Void, RuntimeException>() {
            @Override
            public Void apply() {
                buddy.removeOnlineStateListener(listener);
                return null;
            }
        }, RuntimeException.class, profiler);
        profiler.log(logger, "arg0: {}", listener);
    }

    // The primitive flag is captured as final for apply() and logged after the update completes.
    public static void setBlocked(final Buddy buddy, final boolean blocked) {
        Profiler profiler = new Profiler("Buddy.setBlocked", logger.isTraceEnabled());
        Sync.runOnUIThread(new Sync.Func<Void, RuntimeException>() {
            @Override
            public Void apply() {
                buddy.setBlocked(blocked);
                return null;
            }
        }, RuntimeException.class, profiler);
        profiler.log(logger, "arg0: {}", blocked);
    }

    public static void setOnline(final Buddy buddy, final boolean online) {
        Profiler profiler = new Profiler("Buddy.setOnline", logger.isTraceEnabled());
        Sync.runOnUIThread(new Sync.Func<Void, RuntimeException>() {
            @Override
            public Void apply() {
                buddy.setOnline(online);
                return null;
            }
        }, RuntimeException.class, profiler);
        profiler.log(logger, "arg0: {}", online);
    }

    // The new state is applied on the UI thread and then recorded in the trace log.
    public static void setState(final Buddy buddy, final UserState state) {
        Profiler profiler = new Profiler("Buddy.setState", logger.isTraceEnabled());
        Sync.runOnUIThread(new Sync.Func<Void, RuntimeException>() {
            @Override
            public Void apply() {
                buddy.setState(state);
                return null;
            }
        }, RuntimeException.class, profiler);
        profiler.log(logger, "arg0: {}", state);
    }

    // Static overload of toString. The string is built on the UI thread and returned unchanged.
    public static String toString(final Buddy buddy) {
        Profiler profiler = new Profiler("Buddy.toString", logger.isTraceEnabled());
        String returnValue =  Sync.runOnUIThread(new Sync.Func<String, RuntimeException>() {
            @Override
            public String apply() {
                return buddy.toString();
            }
        }, RuntimeException.class, profiler);
        profiler.log(logger);
        return returnValue;
    }
}
