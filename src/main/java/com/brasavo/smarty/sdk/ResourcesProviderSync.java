/*
 * Wraps each method of a ResourcesProvider in a static helper that takes the provider as its first
 * argument and routes the call through Sync.runOnUIThread. Every helper follows the same path. It
 * builds a Profiler named after the wrapped method. It passes Sync.runOnUIThread an anonymous
 * Sync.Func whose apply() calls the provider, together with RuntimeException.class and the
 * profiler. It then logs its arguments through the profiler and returns the value handed back.
 * Calls share no state apart from the static logger, so the helpers may be called in any order.
 */
package com.brasavo.smarty.sdk;

import android.graphics.drawable.Drawable;

import com.brasavo.smarty.sdk.internal.utils.Profiler;
import com.brasavo.smarty.sdk.internal.utils.Sync;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Holds only static members, so callers need no instance. A new wrapper must change the profiler
 * name, the Func type, the forwarded call and the logged arguments together.
 */
public class ResourcesProviderSync {

	/**
	 * Created for ResourcesProvider rather than for this class, so log lines share a category with
	 * the profiler labels, which also start with "ResourcesProvider.". This logger's trace level
	 * also decides the flag each profiler is built with.
	 */
	public static final Logger logger = LoggerFactory.getLogger(ResourcesProvider.class);
	
	/**
	 * A static two-argument overload, so it does not override Object.equals; other is forwarded
	 * unchanged to the provider's own equals.
	 */
	public static boolean equals(final ResourcesProvider resourcesProvider,final Object other)  {
		// The trace flag is read once, when the profiler is built, so a level change during the
		// call is not seen by this profiler.
		final Profiler p = new Profiler("ResourcesProvider.equals", logger.isTraceEnabled());
		// Parameters are declared final because the anonymous Func captures them; the same holds
		// in every helper below.
		final Boolean retval = Sync.runOnUIThread(new Sync.Func<Boolean, java.lang.RuntimeException>() {
			@Override
			public Boolean apply() 
				{ return resourcesProvider.equals(other); }
		}, java.lang.RuntimeException.class, p);
		// Logging runs only after runOnUIThread returns, so if that call throws, this line is
		// skipped and nothing is logged for the call.
		p.log(logger, "arg0: {}", other);
		// The Boolean is unboxed here, so a null result would raise a NullPointerException rather
		// than return false.
		return retval.booleanValue();
	}
	
    public static Drawable getAvatarAlphaMaskDrawable(final ResourcesProvider resourcesProvider,final ResourceSize size)  {
		// The profiler name is the only thing tying log output to the wrapped method, so a copied
		// helper that keeps an old name mislabels its output.
		Profiler p = new Profiler("ResourcesProvider.getAvatarAlphaMaskDrawable", logger.isTraceEnabled());
		Drawable retval = Sync.runOnUIThread(new Sync.Func<Drawable, java.lang.RuntimeException>() {
			@Override
			public Drawable apply() 
				{ return resourcesProvider.getAvatarAlphaMaskDrawable(size); }
		}, java.lang.RuntimeException.class, p);
		p.log(logger, "arg0: {}", size);
		return retval;
	}
	
    public static int getAvatarAlphaMaskResId(final ResourcesProvider resourcesProvider,final ResourceSize size)  {
		Profiler p = new Profiler("ResourcesProvider.getAvatarAlphaMaskResId", logger.isTraceEnabled());
		// Assigning the Integer result to an int unboxes it, so a null result throws
		// NullPointerException on this line; the same holds in every helper that returns int.
		int retval = Sync.runOnUIThread(new Sync.Func<Integer, java.lang.RuntimeException>() {
			@Override
			public Integer apply() 
				{ return resourcesProvider.getAvatarAlphaMaskResId(size); }
		}, java.lang.RuntimeException.class, p);
		p.log(logger, "arg0: {}", size);
		return retval;
	}
	
    public static int getAvatarDominantColor(final ResourcesProvider resourcesProvider,final UserProfile userProfile)  {
		Profiler p = new Profiler("ResourcesProvider.getAvatarDominantColor", logger.isTraceEnabled());
		int retval = Sync.runOnUIThread(new Sync.Func<Integer, java.lang.RuntimeException>() {
			@Override
			public Integer apply() 
				{ return resourcesProvider.getAvatarDominantColor(userProfile); }
		}, java.lang.RuntimeException.class, p);
		p.log(logger, "arg0: {}", userProfile);
		return retval;
	}
	
    public static int getAvatarForAIPlayerDominantColor(final ResourcesProvider resourcesProvider)  {
		Profiler p = new Profiler("ResourcesProvider.getAvatarForAIPlayerDominantColor", logger.isTraceEnabled());
		int retval = Sync.runOnUIThread(new Sync.Func<Integer, java.lang.RuntimeException>() {
			@Override
			public Integer apply() 
				{ return resourcesProvider.getAvatarForAIPlayerDominantColor(); }
		}, java.lang.RuntimeException.class, p);
		// With no arguments to report, the profiler is logged without a message pattern, as in the
		// other zero-argument helpers.
		p.log(logger);
		return retval;
	}
	
    /**
     * Resource results pass straight through, null included, since no unboxing takes place.
     */
    public static Resource getAvatarForAIPlayerResource(final ResourcesProvider resourcesProvider,final ResourceSize size)  {
		Profiler p = new Profiler("ResourcesProvider.getAvatarForAIPlayerResource", logger.isTraceEnabled());
		Resource retval = Sync.runOnUIThread(new Sync.Func<Resource, java.lang.RuntimeException>() {
			@Override
			public Resource apply() 
				{ return resourcesProvider.getAvatarForAIPlayerResource(size); }
		}, java.lang.RuntimeException.class, p);
		p.log(logger, "arg0: {}", size);
		return retval;
	}
	
    public static int getAvatarForOfflineUsageDominantColor(final ResourcesProvider resourcesProvider)  {
		Profiler p = new Profiler("ResourcesProvider.getAvatarForOfflineUsageDominantColor", logger.isTraceEnabled());
		int retval = Sync.runOnUIThread(new Sync.Func<Integer, java.lang.RuntimeException>() {
			@Override
			public Integer apply() 
				{ return resourcesProvider.getAvatarForOfflineUsageDominantColor(); }
		}, java.lang.RuntimeException.class, p);
		p.log(logger);
		return retval;
	}
	
    public static Resource getAvatarForOfflineUsageResource(final ResourcesProvider resourcesProvider,final ResourceSize size)  {
		Profiler p = new Profiler("ResourcesProvider.getAvatarForOfflineUsageResource", logger.isTraceEnabled());
		Resource retval = Sync.runOnUIThread(new Sync.Func<Resource, java.lang.RuntimeException>() {
			@Override
			public Resource apply() 
				{ return resourcesProvider.getAvatarForOfflineUsageResource(size); }
		}, java.lang.RuntimeException.class, p);
		p.log(logger, "arg0: {}", size);
		return retval;
	}
	
    public static Drawable getAvatarMaskDrawable(final ResourcesProvider resourcesProvider,final ResourceSize size)  {
		Profiler p = new Profiler("ResourcesProvider.getAvatarMaskDrawable", logger.isTraceEnabled());
		Drawable retval = Sync.runOnUIThread(new Sync.Func<Drawable, java.lang.RuntimeException>() {
			@Override
			public Drawable apply() 
				{ return resourcesProvider.getAvatarMaskDrawable(size); }
		}, java.lang.RuntimeException.class, p);
		p.log(logger, "arg0: {}", size);
		return retval;
	}
	
    public static int getAvatarMaskResId(final ResourcesProvider resourcesProvider,final ResourceSize size)  {
		Profiler p = new Profiler("ResourcesProvider.getAvatarMaskResId", logger.isTraceEnabled());
		int retval = Sync.runOnUIThread(new Sync.Func<Integer, java.lang.RuntimeException>() {
			@Override
			public Integer apply() 
				{ return resourcesProvider.getAvatarMaskResId(size); }
		}, java.lang.RuntimeException.class, p);
		p.log(logger, "arg0: {}", size);
		return retval;
	}
	
    /**
     * Both inputs are captured and forwarded in the order the provider method takes them, profile
     * first and size second.
     */
    public static Resource getAvatarResource(final ResourcesProvider resourcesProvider,final UserProfile userProfile,final ResourceSize size)  {
		Profiler p = new Profiler("ResourcesProvider.getAvatarResource", logger.isTraceEnabled());
		Resource retval = Sync.runOnUIThread(new Sync.Func<Resource, java.lang.RuntimeException>() {
			@Override
			public Resource apply() 
				{ return resourcesProvider.getAvatarResource(userProfile, size); }
		}, java.lang.RuntimeException.class, p);
		// SLF4J fills placeholders left to right, so arg0 is the profile and arg1 the size; keep
		// placeholders and arguments matched when editing.
		p.log(logger, "arg0: {}, arg1: {}", userProfile, size);
		return retval;
	}
	
    public static Drawable getBuddyStateAvatarAlphaMaskDrawable(final ResourcesProvider resourcesProvider,final ResourceSize size)  {
		Profiler p = new Profiler("ResourcesProvider.getBuddyStateAvatarAlphaMaskDrawable", logger.isTraceEnabled());
		Drawable retval = Sync.runOnUIThread(new Sync.Func<Drawable, java.lang.RuntimeException>() {
			@Override
			public Drawable apply() 
				{ return resourcesProvider.getBuddyStateAvatarAlphaMaskDrawable(size); }
		}, java.lang.RuntimeException.class, p);
		p.log(logger, "arg0: {}", size);
		return retval;
	}
	
    public static int getBuddyStateAvatarAlphaMaskResId(final ResourcesProvider resourcesProvider,final ResourceSize size)  {
		Profiler p = new Profiler("ResourcesProvider.getBuddyStateAvatarAlphaMaskResId", logger.isTraceEnabled());
		int retval = Sync.runOnUIThread(new Sync.Func<Integer, java.lang.RuntimeException>() {
			@Override
			public Integer apply() 
				{ return resourcesProvider.getBuddyStateAvatarAlphaMaskResId(size); }
		}, java.lang.RuntimeException.class, p);
		p.log(logger, "arg0: {}", size);
		return retval;
	}
	
    public static Drawable getBuddyStateAvatarMaskDrawable(final ResourcesProvider resourcesProvider,final ResourceSize size)  {
		Profiler p = new Profiler("ResourcesProvider.getBuddyStateAvatarMaskDrawable", logger.isTraceEnabled());
		Drawable retval = Sync.runOnUIThread(new Sync.Func<Drawable, java.lang.RuntimeException>() {
			@Override
			public Drawable apply() 
				{ return resourcesProvider.getBuddyStateAvatarMaskDrawable(size); }
		}, java.lang.RuntimeException.class, p);
		p.log(logger, "arg0: {}", size);
		return retval;
	}
	
    public static int getBuddyStateAvatarMaskResId(final ResourcesProvider resourcesProvider,final ResourceSize size)  {
		Profiler p = new Profiler("ResourcesProvider.getBuddyStateAvatarMaskResId", logger.isTraceEnabled());
		int retval = Sync.runOnUIThread(new Sync.Func<Integer, java.lang.RuntimeException>() {
			@Override
			public Integer apply() 
				{ return resourcesProvider.getBuddyStateAvatarMaskResId(size); }
		}, java.lang.RuntimeException.class, p);
		p.log(logger, "arg0: {}", size);
		return retval;
	}
	
    /**
     * Three inputs are forwarded in their declared order; the primitive boolean is boxed only when
     * it is passed to the log call.
     */
    public static Drawable getBuddyStateDrawable(final ResourcesProvider resourcesProvider,final boolean buddyIsOnline,final UserState userState,final ResourceSize size)  {
		Profiler p = new Profiler("ResourcesProvider.getBuddyStateDrawable", logger.isTraceEnabled());
		Drawable retval = Sync.runOnUIThread(new Sync.Func<Drawable, java.lang.RuntimeException>() {
			@Override
			public Drawable apply() 
				{ return resourcesProvider.getBuddyStateDrawable(buddyIsOnline, userState, size); }
		}, java.lang.RuntimeException.class, p);
		p.log(logger, "arg0: {}, arg1: {}, arg2: {}", buddyIsOnline, userState, size);
		return retval;
	}
	
    public static String getBuddyStateName(final ResourcesProvider resourcesProvider,final boolean buddyIsOnline,final UserState userState)  {
		Profiler p = new Profiler("ResourcesProvider.getBuddyStateName", logger.isTraceEnabled());
		String retval = Sync.runOnUIThread(new Sync.Func<String, java.lang.RuntimeException>() {
			@Override
			public String apply() 
				{ return resourcesProvider.getBuddyStateName(buddyIsOnline, userState); }
		}, java.lang.RuntimeException.class, p);
		p.log(logger, "arg0: {}, arg1: {}", buddyIsOnline, userState);
		return retval;
	}
	
    public static int getBuddyStateResId(final ResourcesProvider resourcesProvider,final boolean buddyIsOnline,final UserState userState,final ResourceSize size)  {
		Profiler p = new Profiler("ResourcesProvider.getBuddyStateResId", logger.isTraceEnabled());
		int retval = Sync.runOnUIThread(new Sync.Func<Integer, java.lang.RuntimeException>() {
			@Override
			public Integer apply() 
				{ return resourcesProvider.getBuddyStateResId(buddyIsOnline, userState, size); }
		}, java.lang.RuntimeException.class, p);
		p.log(logger, "arg0: {}, arg1: {}, arg2: {}", buddyIsOnline, userState, size);
		return retval;
	}
	
    /**
     * The list is returned as runOnUIThread hands it back; this helper makes no copy of it.
     */
    public static List<String> getCountriesNames(final ResourcesProvider resourcesProvider)  {
		Profiler p = new Profiler("ResourcesProvider.getCountriesNames", logger.isTraceEnabled());
		List<String> retval = Sync.runOnUIThread(new Sync.Func<List<String>, java.lang.RuntimeException>() {
			@Override
			public List<String> apply() 
				{ return resourcesProvider.getCountriesNames(); }
		}, java.lang.RuntimeException.class, p);
		p.log(logger);
		return retval;
	}
	
    /**
     * idx is an Integer, so a null index reaches the provider unchanged; no range check happens
     * here.
     */
    public static String getCountryCodeByIdx(final ResourcesProvider resourcesProvider,final Integer idx)  {
		Profiler p = new Profiler("ResourcesProvider.getCountryCodeByIdx", logger.isTraceEnabled());
		String retval = Sync.runOnUIThread(new Sync.Func<String, java.lang.RuntimeException>() {
			@Override
			public String apply() 
				{ return resourcesProvider.getCountryCodeByIdx(idx); }
		}, java.lang.RuntimeException.class, p);
		p.log(logger, "arg0: {}", idx);
		return retval;
	}
	
    /**
     * Unlike the int helpers, the result stays an Integer, so a null is returned to the caller
     * instead of failing on unboxing.
     */
    public static Integer getCountryIdxByCountryCode(final ResourcesProvider resourcesProvider,final String countryCode)  {
		Profiler p = new Profiler("ResourcesProvider.getCountryIdxByCountryCode", logger.isTraceEnabled());
		Integer retval = Sync.runOnUIThread(new Sync.Func<Integer, java.lang.RuntimeException>() {
			@Override
			public Integer apply() 
				{ return resourcesProvider.getCountryIdxByCountryCode(countryCode); }
		}, java.lang.RuntimeException.class, p);
		p.log(logger, "arg0: {}", countryCode);
		return retval;
	}
	
    public static String getCountryName(final ResourcesProvider resourcesProvider,final String country)  {
		Profiler p = new Profiler("ResourcesProvider.getCountryName", logger.isTraceEnabled());
		String retval = Sync.runOnUIThread(new Sync.Func<String, java.lang.RuntimeException>() {
			@Override
			public String apply() 
				{ return resourcesProvider.getCountryName(country); }
		}, java.lang.RuntimeException.class, p);
		p.log(logger, "arg0: {}", country);
		return retval;
	}
	
    /**
     * gender is likewise an Integer that is passed through without any check.
     */
    public static String getGenderName(final ResourcesProvider resourcesProvider,final Integer gender)  {
		Profiler p = new Profiler("ResourcesProvider.getGenderName", logger.isTraceEnabled());
		String retval = Sync.runOnUIThread(new Sync.Func<String, java.lang.RuntimeException>() {
			@Override
			public String apply() 
				{ return resourcesProvider.getGenderName(gender); }
		}, java.lang.RuntimeException.class, p);
		p.log(logger, "arg0: {}", gender);
		return retval;
	}
	
    /**
     * The avatar string and size are forwarded as given; neither is checked here.
     */
    public static Resource getLocalAvatarResource(final ResourcesProvider resourcesProvider,final String avatar,final ResourceSize size)  {
		Profiler p = new Profiler("ResourcesProvider.getLocalAvatarResource", logger.isTraceEnabled());
		Resource retval = Sync.runOnUIThread(new Sync.Func<Resource, java.lang.RuntimeException>() {
			@Override
			public Resource apply() 
				{ return resourcesProvider.getLocalAvatarResource(avatar, size); }
		}, java.lang.RuntimeException.class, p);
		p.log(logger, "arg0: {}, arg1: {}", avatar, size);
		return retval;
	}
	
    /**
     * n is captured as a primitive and passed as is; zero or negative values are not rejected
     * here.
     */
    public static List<Integer> getNUniqueAvatarDominantColors(final ResourcesProvider resourcesProvider,final int n)  {
		Profiler p = new Profiler("ResourcesProvider.getNUniqueAvatarDominantColors", logger.isTraceEnabled());
		List<Integer> retval = Sync.runOnUIThread(new Sync.Func<List<Integer>, java.lang.RuntimeException>() {
			@Override
			public List<Integer> apply() 
				{ return resourcesProvider.getNUniqueAvatarDominantColors(n); }
		}, java.lang.RuntimeException.class, p);
		p.log(logger, "arg0: {}", n);
		return retval;
	}
	
    /**
     * A static overload that takes the provider, so it does not override this class's own
     * hashCode; it reports the provider's hash.
     */
    public static int hashCode(final ResourcesProvider resourcesProvider)  {
		Profiler p = new Profiler("ResourcesProvider.hashCode", logger.isTraceEnabled());
		int retval = Sync.runOnUIThread(new Sync.Func<Integer, java.lang.RuntimeException>() {
			@Override
			public Integer apply() 
				{ return resourcesProvider.hashCode(); }
		}, java.lang.RuntimeException.class, p);
		p.log(logger);
		return retval;
	}
	
    /**
     * Object.notify requires the caller to hold the object's monitor, so the call is wrapped in
     * synchronized on the provider; without that, IllegalMonitorStateException is thrown.
     */
    public static void notify(final ResourcesProvider resourcesProvider)  {
		Profiler p = new Profiler("ResourcesProvider.notify", logger.isTraceEnabled());
		// The Func returns null as its Void result, and the void helpers discard the value of
		// runOnUIThread.
		Sync.runOnUIThread(new Sync.Func<Void, java.lang.RuntimeException>() {
			@Override
			public Void apply() { synchronized (resourcesProvider) { resourcesProvider.notify(); } return null; }
		}, java.lang.RuntimeException.class, p);
		p.log(logger);
	}
	
    /**
     * Follows the same monitor rule as notify, but wakes every thread waiting on the provider's
     * monitor instead of just one.
     */
    public static void notifyAll(final ResourcesProvider resourcesProvider)  {
		Profiler p = new Profiler("ResourcesProvider.notifyAll", logger.isTraceEnabled());
		Sync.runOnUIThread(new Sync.Func<Void, java.lang.RuntimeException>() {
			@Override
			public Void apply() { synchronized (resourcesProvider) { resourcesProvider.notifyAll(); } return null; }
		}, java.lang.RuntimeException.class, p);
		p.log(logger);
	}
	
    /**
     * Returns the provider's own string form; being static with one parameter, it overloads this
     * class's toString rather than replacing it.
     */
    public static String toString(final ResourcesProvider resourcesProvider)  {
		Profiler p = new Profiler("ResourcesProvider.toString", logger.isTraceEnabled());
		String retval = Sync.runOnUIThread(new Sync.Func<String, java.lang.RuntimeException>() {
			@Override
			public String apply() 
				{ return resourcesProvider.toString(); }
		}, java.lang.RuntimeException.class, p);
		p.log(logger);
		return retval;
	}
	
}
