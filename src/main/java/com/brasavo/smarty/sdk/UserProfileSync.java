/*
 * Exposes UserProfile operations as static methods that run each call through Sync.runOnUIThread
 * and hand back whatever that call yields. Every method follows the same sequence. It builds a
 * Profiler labelled with the UserProfile method name and active only when trace logging is on. It
 * passes an anonymous Sync.Func that invokes the matching instance or static UserProfile method,
 * then calls profiler.log with the method's arguments. Logging comes after runOnUIThread returns,
 * so a call that throws out of runOnUIThread leaves no log line. The RuntimeException.class
 * argument matches the exception type that each Func declares.
 */
package com.brasavo.smarty.sdk;

import com.brasavo.smarty.sdk.internal.utils.Profiler;
import com.brasavo.smarty.sdk.internal.utils.Sync;
import com.brasavo.smarty.sdk.pendingresult.PendingResult;
import com.smartfoxserver.v2.entities.data.ISFSArray;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UserProfileSync {
	/**
	 * Named after UserProfile rather than this class, so these log lines appear under
	 * UserProfile's category. Its trace level also decides whether each Profiler below is switched
	 * on.
	 */
	public static final Logger logger = LoggerFactory.getLogger(UserProfile.class);

	public static void addUpdateListener(
			final UserProfile profile,

			final UserProfile.UpdateListener listener
	) {
		// The label string is what identifies this call in the log output. The same Profiler is
		// handed to runOnUIThread as its last argument and logged once the call has returned.
		final Profiler profiler = new Profiler("UserProfile.addUpdateListener", logger.isTraceEnabled());

		Sync.runOnUIThread(
				new Sync.Func<Void, RuntimeException>() {
					@Override
					public Void apply() {
						profile.addUpdateListener(listener);

						// A Void Func has to return null, and runOnUIThread's return value is
						// discarded here.
						return null;
					}
				}, RuntimeException.class, profiler);

		// The listener is passed as the arg0 placeholder value, so its toString appears in the
		// output when the message is written.
		profiler.log(logger, "arg0: {}", listener);
	}

	public static boolean containsUpdateListener(
			final UserProfile profile,

			final UserProfile.UpdateListener listener
	) {
		final Profiler profiler = new Profiler("UserProfile.containsUpdateListener", logger.isTraceEnabled());

		// The Boolean from the Func is unboxed into the primitive result on assignment.
		boolean result = Sync.runOnUIThread(
				new Sync.Func<Boolean, RuntimeException>() {
					@Override
					public Boolean apply() {
						return profile.containsUpdateListener(listener);
					}
				}, RuntimeException.class, profiler);

		profiler.log(logger, "arg0: {}", listener);

		return result;
	}

	public static boolean containsVariable(
			final UserProfile profile,

			final String name
	) {
		final Profiler profiler = new Profiler("UserProfile.containsVariable", logger.isTraceEnabled());

		boolean result = Sync.runOnUIThread(
				new Sync.Func<Boolean, RuntimeException>() {
					@Override
					public Boolean apply() {
						return profile.containsVariable(name);
					}
				}, RuntimeException.class, profiler);

		profiler.log(logger, "arg0: {}", name);

		return result;
	}

	public static boolean equals(
			final UserProfile profile,

			final Object other
	) {
		final Profiler profiler = new Profiler("UserProfile.equals", logger.isTraceEnabled());

		boolean result = Sync.runOnUIThread(
				new Sync.Func<Boolean, RuntimeException>() {
					@Override
					public Boolean apply() {
						// Delegates to the profile's own equals inside the UI-thread call, passing
						// other unchanged, including null.
						return profile.equals(other);
					}
				}, RuntimeException.class, profiler);

		profiler.log(logger, "arg0: {}", other);

		return result;
	}

	public static String getAvatar(
			final UserProfile profile
	) {
		final Profiler profiler = new Profiler("UserProfile.getAvatar", logger.isTraceEnabled());

		String result = Sync.runOnUIThread(
				new Sync.Func<String, RuntimeException>() {
					@Override
					public String apply() {
						return profile.getAvatar();
					}
				}, RuntimeException.class, profiler);

		profiler.log(logger);

		return result;
	}

	public static String getAvatarForAIPlayer() {
		final Profiler profiler = new Profiler("UserProfile.getAvatarForAIPlayer", logger.isTraceEnabled());

		String result = Sync.runOnUIThread(
				new Sync.Func<String, RuntimeException>() {
					@Override
					public String apply() {
						// This is a static UserProfile method, so no profile argument is taken,
						// but it still goes through runOnUIThread like the instance calls.
						return UserProfile.getAvatarForAIPlayer();
					}
				}, RuntimeException.class, profiler);

		profiler.log(logger);

		return result;
	}

	public static String getAvatarForOfflineUsage() {
		final Profiler profiler = new Profiler("UserProfile.getAvatarForOfflineUsage", logger.isTraceEnabled());

		String result = Sync.runOnUIThread(
				new Sync.Func<String, RuntimeException>() {
					@Override
					public String apply() {
						return UserProfile.getAvatarForOfflineUsage();
					}
				}, RuntimeException.class, profiler);

		profiler.log(logger);

		return result;
	}

	public static List<String> getAvatarsForPlayers() {
		final Profiler profiler = new Profiler("UserProfile.getAvatarsForPlayers", logger.isTraceEnabled());

		// The list is returned exactly as UserProfile.getAvatarsForPlayers produced it, with no
		// copy made here.
		List<String> result = Sync.runOnUIThread(
				new Sync.Func<List<String>, RuntimeException>() {
					@Override
					public List<String> apply() {
						return UserProfile.getAvatarsForPlayers();
					}
				}, RuntimeException.class, profiler);

		profiler.log(logger);

		return result;
	}

	public static Boolean getBoolVariable(
			final UserProfile profile,

			final String name
	) {
		final Profiler profiler = new Profiler("UserProfile.getBoolVariable", logger.isTraceEnabled());

		// Kept boxed as Boolean end to end, so a null from getBoolVariable, for example for an
		// absent variable, reaches the caller as null instead of failing on unboxing.
		Boolean result = Sync.runOnUIThread(
				new Sync.Func<Boolean, RuntimeException>() {
					@Override
					public Boolean apply() {
						return profile.getBoolVariable(name);
					}
				}, RuntimeException.class, profiler);

		profiler.log(logger, "arg0: {}", name);

		return result;
	}

	public static String getCity(
			final UserProfile profile
	) {
		final Profiler profiler = new Profiler("UserProfile.getCity", logger.isTraceEnabled());

		String result = Sync.runOnUIThread(
				new Sync.Func<String, RuntimeException>() {
					@Override
					public String apply() {
						return profile.getCity();
					}
				}, RuntimeException.class, profiler);

		profiler.log(logger);

		return result;
	}

	public static String getCountry(
			final UserProfile profile
	) {
		final Profiler profiler = new Profiler("UserProfile.getCountry", logger.isTraceEnabled());

		String result = Sync.runOnUIThread(
				new Sync.Func<String, RuntimeException>() {
					@Override
					public String apply() {
						return profile.getCountry();
					}
				}, RuntimeException.class, profiler);

		profiler.log(logger);

		return result;
	}

	public static String getDisplayName(
			final UserProfile profile
	) {
		final Profiler profiler = new Profiler("UserProfile.getDisplayName", logger.isTraceEnabled());

		String result = Sync.runOnUIThread(
				new Sync.Func<String, RuntimeException>() {
					@Override
					public String apply() {
						return profile.getDisplayName();
					}
				}, RuntimeException.class, profiler);

		profiler.log(logger);

		return result;
	}

	public static String getEmail(
			final UserProfile profile
	) {
		final Profiler profiler = new Profiler("UserProfile.getEmail", logger.isTraceEnabled());

		String result = Sync.runOnUIThread(
				new Sync.Func<String, RuntimeException>() {
					@Override
					public String apply() {
						return profile.getEmail();
					}
				}, RuntimeException.class, profiler);

		profiler.log(logger);

		return result;
	}

	public static String getFacebookId(
			final UserProfile profile
	) {
		final Profiler profiler = new Profiler("UserProfile.getFacebookId", logger.isTraceEnabled());

		String result = Sync.runOnUIThread(
				new Sync.Func<String, RuntimeException>() {
					@Override
					public String apply() {
						return profile.getFacebookId();
					}
				}, RuntimeException.class, profiler);

		profiler.log(logger);

		return result;
	}

	public static Integer getGender(
			final UserProfile profile
	) {
		final Profiler profiler = new Profiler("UserProfile.getGender", logger.isTraceEnabled());

		Integer result = Sync.runOnUIThread(
				new Sync.Func<Integer, RuntimeException>() {
					@Override
					public Integer apply() {
						return profile.getGender();
					}
				}, RuntimeException.class, profiler);

		profiler.log(logger);

		return result;
	}

	public static Integer getIntVariable(
			final UserProfile profile,

			final String name
	) {
		final Profiler profiler = new Profiler("UserProfile.getIntVariable", logger.isTraceEnabled());

		// Boxed Integer throughout, so a null from getIntVariable passes straight through to the
		// caller.
		Integer result = Sync.runOnUIThread(
				new Sync.Func<Integer, RuntimeException>() {
					@Override
					public Integer apply() {
						return profile.getIntVariable(name);
					}
				}, RuntimeException.class, profiler);

		profiler.log(logger, "arg0: {}", name);

		return result;
	}

	public static User getOwner(
			final UserProfile profile
	) {
		final Profiler profiler = new Profiler("UserProfile.getOwner", logger.isTraceEnabled());

		User result = Sync.runOnUIThread(
				new Sync.Func<User, RuntimeException>() {
					@Override
					public User apply() {
						return profile.getOwner();
					}
				}, RuntimeException.class, profiler);

		profiler.log(logger);

		return result;
	}

	public static int getSize(
			final UserProfile profile
	) {
		final Profiler profiler = new Profiler("UserProfile.getSize", logger.isTraceEnabled());

		// Held as Integer and unboxed to int only at the return statement.
		Integer result = Sync.runOnUIThread(
				new Sync.Func<Integer, RuntimeException>() {
					@Override
					public Integer apply() {
						return profile.getSize();
					}
				}, RuntimeException.class, profiler);

		profiler.log(logger);

		return result;
	}

	public static String getStringVariable(
			final UserProfile profile,

			final String name
	) {
		final Profiler profiler = new Profiler("UserProfile.getStringVariable", logger.isTraceEnabled());

		String result = Sync.runOnUIThread(
				new Sync.Func<String, RuntimeException>() {
					@Override
					public String apply() {
						return profile.getStringVariable(name);
					}
				}, RuntimeException.class, profiler);

		profiler.log(logger, "arg0: {}", name);

		return result;
	}

	public static Integer getYearOfBirth(
			final UserProfile profile
	) {
		final Profiler profiler = new Profiler("UserProfile.getYearOfBirth", logger.isTraceEnabled());

		Integer result = Sync.runOnUIThread(
				new Sync.Func<Integer, RuntimeException>() {
					@Override
					public Integer apply() {
						return profile.getYearOfBirth();
					}
				}, RuntimeException.class, profiler);

		profiler.log(logger);

		return result;
	}

	public static int hashCode(
			final UserProfile profile
	) {
		final Profiler profiler = new Profiler("UserProfile.hashCode", logger.isTraceEnabled());

		// profile.hashCode() is boxed by the Func and unboxed again into the int result.
		int result = Sync.runOnUIThread(
				new Sync.Func<Integer, RuntimeException>() {
					@Override
					public Integer apply() {
						return profile.hashCode();
					}
				}, RuntimeException.class, profiler);

		profiler.log(logger);

		return result;
	}

	public static void notify(
			final UserProfile profile
	) {
		final Profiler profiler = new Profiler("UserProfile.notify", logger.isTraceEnabled());

		Sync.runOnUIThread(
				new Sync.Func<Void, RuntimeException>() {
					@Override
					public Void apply() {
						// Object.notify requires the caller to hold the object's monitor,
						// otherwise it throws IllegalMonitorStateException. Taking the lock inside
						// the Func means the monitor is held on whichever thread runs the Func
						// when one thread waiting on the profile is woken.
						synchronized (profile) {
							profile.notify();
						}

						return null;
					}
				}, RuntimeException.class, profiler);

		profiler.log(logger);
	}

	public static void notifyAll(
			final UserProfile profile
	) {
		final Profiler profiler = new Profiler("UserProfile.notifyAll", logger.isTraceEnabled());

		Sync.runOnUIThread(
				new Sync.Func<Void, RuntimeException>() {
					@Override
					public Void apply() {
						synchronized (profile) {
							// Same monitor rule as notify, but notifyAll wakes every thread
							// waiting on the profile object instead of one.
							profile.notifyAll();
						}

						return null;
					}
				}, RuntimeException.class, profiler);

		profiler.log(logger);
	}

	public static void onProfileUpdate(
			final UserProfile profile,

			final ISFSArray data
	) {
		final Profiler profiler = new Profiler("UserProfile.onProfileUpdate", logger.isTraceEnabled());

		Sync.runOnUIThread(
				new Sync.Func<Void, RuntimeException>() {
					@Override
					public Void apply() {
						// The SFS array is handed to the profile unchanged, and how it changes the
						// profile is decided inside UserProfile.
						profile.onProfileUpdate(data);

						return null;
					}
				}, RuntimeException.class, profiler);

		// The whole SFS array is logged as arg0 through its own toString.
		profiler.log(logger, "arg0: {}", data);
	}

	public static void removeUpdateListener(
			final UserProfile profile,

			final UserProfile.UpdateListener listener
	) {
		final Profiler profiler = new Profiler("UserProfile.removeUpdateListener", logger.isTraceEnabled());

		Sync.runOnUIThread(
				new Sync.Func<Void, RuntimeException>() {
					@Override
					public Void apply() {
						// Delegates removal to UserProfile, so whether an absent listener is
						// ignored or rejected depends on that method.
						profile.removeUpdateListener(listener);

						return null;
					}
				}, RuntimeException.class, profiler);

		profiler.log(logger, "arg0: {}", listener);
	}

	public static PendingResult<Boolean> setBoolVariable(
			final UserProfile profile,

			final String name,
			final Boolean value
	) {
		final Profiler profiler = new Profiler("UserProfile.setBoolVariable", logger.isTraceEnabled());

		PendingResult<Boolean> result = Sync.runOnUIThread(
				new Sync.Func<PendingResult<Boolean>, RuntimeException>() {
					@Override
					public PendingResult<Boolean> apply() {
						// The PendingResult built by setBoolVariable is returned as is; this
						// wrapper neither waits on it nor inspects it.
						return profile.setBoolVariable(name,value);
					}
				}, RuntimeException.class, profiler);

		// Both the variable name and the new value are logged, as arg0 and arg1.
		profiler.log(logger, "arg0: {}, arg1: {}", name,value);

		return result;
	}

	public static PendingResult<Integer> setIntVariable(
			final UserProfile profile,

			final String name,
			final Integer value
	) {
		final Profiler profiler = new Profiler("UserProfile.setIntVariable", logger.isTraceEnabled());

		PendingResult<Integer> result = Sync.runOnUIThread(
				new Sync.Func<PendingResult<Integer>, RuntimeException>() {
					@Override
					public PendingResult<Integer> apply() {
						// Same pattern as setBoolVariable: the PendingResult passes through
						// untouched.
						return profile.setIntVariable(name,value);
					}
				}, RuntimeException.class, profiler);

		profiler.log(logger, "arg0: {}, arg1: {}", name,value);

		return result;
	}

	public static PendingResult<String> setStringVariable(
			final UserProfile profile,

			final String name,
			final String value
	) {
		final Profiler profiler = new Profiler("UserProfile.setStringVariable", logger.isTraceEnabled());

		PendingResult<String> result = Sync.runOnUIThread(
				new Sync.Func<PendingResult<String>, RuntimeException>() {
					@Override
					public PendingResult<String> apply() {
						// Same pattern as setBoolVariable: the PendingResult passes through
						// untouched.
						return profile.setStringVariable(name,value);
					}
				}, RuntimeException.class, profiler);

		profiler.log(logger, "arg0: {}, arg1: {}", name,value);

		return result;
	}

	public static DataArray toDataArray(
			final UserProfile profile
	) {
		final Profiler profiler = new Profiler("UserProfile.toDataArray", logger.isTraceEnabled());

		DataArray result = Sync.runOnUIThread(
				new Sync.Func<DataArray, RuntimeException>() {
					@Override
					public DataArray apply() {
						// The DataArray is produced by the profile itself and returned without
						// change.
						return profile.toDataArray();
					}
				}, RuntimeException.class, profiler);

		profiler.log(logger);

		return result;
	}

	public static ISFSArray toSFSProfile(
			final UserProfile profile
	) {
		final Profiler profiler = new Profiler("UserProfile.toSFSProfile", logger.isTraceEnabled());

		ISFSArray result = Sync.runOnUIThread(
				new Sync.Func<ISFSArray, RuntimeException>() {
					@Override
					public ISFSArray apply() {
						// Returns the profile in SFS array form, the same type that
						// onProfileUpdate accepts as input.
						return profile.toSFSProfile();
					}
				}, RuntimeException.class, profiler);

		profiler.log(logger);

		return result;
	}

	public static String toString(
			final UserProfile profile
	) {
		final Profiler profiler = new Profiler("UserProfile.toString", logger.isTraceEnabled());

		String result = Sync.runOnUIThread(
				new Sync.Func<String, RuntimeException>() {
					@Override
					public String apply() {
						return profile.toString();
					}
				}, RuntimeException.class, profiler);

		profiler.log(logger);

		return result;
	}

}
