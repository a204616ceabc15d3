/*
 * Wraps each call on a User in a Sync.Func and hands it to Sync.runOnUIThread, so callers reach
 * User only through that helper. Every method keeps one order: build a Profiler labelled
 * "User.<method>" with the trace flag read at that moment, pass it to runOnUIThread with the Func,
 * log through the shared logger once that call has returned, then return what runOnUIThread gave
 * back. The methods share no state but the static logger, and each Func captures its arguments
 * from the enclosing method.
 */
package com.brasavo.smarty.sdk;

import com.brasavo.smarty.sdk.internal.utils.Profiler;
import com.brasavo.smarty.sdk.internal.utils.Sync;

import java.util.Collection;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UserSync {

    /**
     * Created for User.class rather than for this class, so every entry lands under User's logger
     * name, which matches the "User." profiler labels; its trace check sets each Profiler's flag.
     */
    public static final Logger logger = LoggerFactory.getLogger(User.class);

    /**
     * other is passed unchanged to user.equals, so a null or non-User other gets whatever answer
     * User.equals gives; the Boolean from runOnUIThread is unboxed to boolean on return.
     */
    public static boolean equals(User user, Object other) {
        // The trace flag is read once, here, so a level change while the call runs does not affect
        // this profiler.
        Profiler profiler = new Profiler("User.equals", logger.isTraceEnabled());

        // RuntimeException as the Func's exception type, with the matching class token, limits
        // apply to unchecked exceptions, so none of these wrappers has to declare throws.
        Boolean result = Sync.runOnUIThread(new Sync.Func<Boolean, RuntimeException>() {
            @Override
            public Boolean apply() {
                return user.equals(other);
            }
        }, RuntimeException.class, profiler);

        // Logged only after runOnUIThread has returned, so the entry covers the finished call;
        // other is shown as passed.
        profiler.log(logger, "arg0: {}", other);

        return result;
    }

    /**
     * The Integer from runOnUIThread is unboxed to int on return, as are the Boolean and Integer
     * results of isItMe and hashCode.
     */
    public static int getId(User user) {
        Profiler profiler = new Profiler("User.getId", logger.isTraceEnabled());

        Integer result = Sync.runOnUIThread(new Sync.Func<Integer, RuntimeException>() {
            @Override
            public Integer apply() {
                return user.getId();
            }
        }, RuntimeException.class, profiler);

        // No arguments to record, so log gets only the logger.
        profiler.log(logger);

        return result;
    }

    public static String getName(User user) {
        Profiler profiler = new Profiler("User.getName", logger.isTraceEnabled());

        String result = Sync.runOnUIThread(new Sync.Func<String, RuntimeException>() {
            @Override
            public String apply() {
                return user.getName();
            }
        }, RuntimeException.class, profiler);

        profiler.log(logger);

        return result;
    }

    public static UserProfile getProfile(User user) {
        Profiler profiler = new Profiler("User.getProfile", logger.isTraceEnabled());

        UserProfile result = Sync.runOnUIThread(new Sync.Func<UserProfile, RuntimeException>() {
            @Override
            public UserProfile apply() {
                return user.getProfile();
            }
        }, RuntimeException.class, profiler);

        profiler.log(logger);

        return result;
    }

    /**
     * The fully qualified type is needed because this package has its own User; the value is
     * whatever user.getSfsUser returns.
     */
    public static sfs2x.client.entities.User getSfsUser(User user) {
        Profiler profiler = new Profiler("User.getSfsUser", logger.isTraceEnabled());

        sfs2x.client.entities.User result = Sync.runOnUIThread(new Sync.Func<sfs2x.client.entities.User, RuntimeException>() {
            @Override
            public sfs2x.client.entities.User apply() {
                return user.getSfsUser();
            }
        }, RuntimeException.class, profiler);

        profiler.log(logger);

        return result;
    }

    /**
     * name goes to user.getUserVariable unchanged and is logged as arg0 after the lookup; what an
     * unknown name yields is up to User.
     */
    public static UserVariable getUserVariable(User user, String name) {
        Profiler profiler = new Profiler("User.getUserVariable", logger.isTraceEnabled());

        UserVariable result = Sync.runOnUIThread(new Sync.Func<UserVariable, RuntimeException>() {
            @Override
            public UserVariable apply() {
                return user.getUserVariable(name);
            }
        }, RuntimeException.class, profiler);

        profiler.log(logger, "arg0: {}", name);

        return result;
    }

    public static List<UserVariable> getUserVariables(User user) {
        Profiler profiler = new Profiler("User.getUserVariables", logger.isTraceEnabled());

        List<UserVariable> result = Sync.runOnUIThread(new Sync.Func<List<UserVariable>, RuntimeException>() {
            @Override
            public List<UserVariable> apply() {
                return user.getUserVariables();
            }
        }, RuntimeException.class, profiler);

        profiler.log(logger);

        return result;
    }

    public static int hashCode(User user) {
        Profiler profiler = new Profiler("User.hashCode", logger.isTraceEnabled());

        Integer result = Sync.runOnUIThread(new Sync.Func<Integer, RuntimeException>() {
            @Override
            public Integer apply() {
                return user.hashCode();
            }
        }, RuntimeException.class, profiler);

        profiler.log(logger);

        return result;
    }

    public static boolean isItMe(User user) {
        Profiler profiler = new Profiler("User.isItMe", logger.isTraceEnabled());

        Boolean result = Sync.runOnUIThread(new Sync.Func<Boolean, RuntimeException>() {
            @Override
            public Boolean apply() {
                return user.isItMe();
            }
        }, RuntimeException.class, profiler);

        profiler.log(logger);

        return result;
    }

    /**
     * Wakes one thread waiting on user's monitor, so the waiting side must wait on this same User
     * object.
     */
    public static void notify(User user) {
        Profiler profiler = new Profiler("User.notify", logger.isTraceEnabled());

        Sync.runOnUIThread(new Sync.Func<Void, RuntimeException>() {
            @Override
            public Void apply() {
                // Object.notify throws IllegalMonitorStateException unless the thread running
                // apply holds user's monitor, so apply takes it.
                synchronized (user) {
                    user.notify();
                }
                // A Func of Void has no value to give, so apply returns null and runOnUIThread's
                // result is dropped.
                return null;
            }
        }, RuntimeException.class, profiler);

        profiler.log(logger);
    }

    /**
     * Wakes every thread waiting on user's monitor rather than just one.
     */
    public static void notifyAll(User user) {
        Profiler profiler = new Profiler("User.notifyAll", logger.isTraceEnabled());

        Sync.runOnUIThread(new Sync.Func<Void, RuntimeException>() {
            @Override
            public Void apply() {
                // Same monitor rule as notify: the thread running apply takes user's monitor
                // here.
                synchronized (user) {
                    user.notifyAll();
                }
                return null;
            }
        }, RuntimeException.class, profiler);

        profiler.log(logger);
    }

    /**
     * The collection is handed to user.setUserVariables as given and logged as arg0 only after
     * that call returns, so the log shows its contents at that later point.
     */
    public static void setUserVariables(User user, final Collection<UserVariable> userVariables) {
        Profiler profiler = new Profiler("User.setUserVariables", logger.isTraceEnabled());

        Sync.runOnUIThread(new Sync.Func<Void, RuntimeException>() {
            @Override
            public Void apply() {
                user.setUserVariables(userVariables);
                return null;
            }
        }, RuntimeException.class, profiler);

        profiler.log(logger, "arg0: {}", userVariables);
    }

    /**
     * The text comes from User.toString run through runOnUIThread; nothing is built here.
     */
    public static String toString(User user) {
        Profiler profiler = new Profiler("User.toString", logger.isTraceEnabled());

        String result = Sync.runOnUIThread(new Sync.Func<String, RuntimeException>() {
            @Override
            public String apply() {
                return user.toString();
            }
        }, RuntimeException.class, profiler);

        profiler.log(logger);

        return result;
    }

}
