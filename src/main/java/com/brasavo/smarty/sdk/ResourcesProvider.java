/*
 * Gives one entry point to the images and texts that the SDK and its UI need, passing each call to
 * one of four providers: avatars, genders, countries or buddy states. The constructor builds all
 * four once from the same Context, and they are kept for the life of this object. Public methods
 * serve UI code, and the package-private ones serve SDK classes in this package. Each method
 * returns whatever its provider returns, with no caching or checks added here.
 */
package com.brasavo.smarty.sdk;

import android.content.Context;
import android.graphics.drawable.Drawable;

import java.util.List;

/**
 * Provides predefined set of images.
 * <p/>
 * Resources supply user interface with images.
 */
public class ResourcesProvider {

    // fields

    private UserProfileAvatarResourcesProvider avatarResourcesProvider;
    private UserProfileGenderResourcesProvider genderResourcesProvider;
    private UserProfileCountryResourcesProvider countryResourcesProvider;
    private BuddyResourcesProvider buddyResourcesProvider;


    // constructor

    public ResourcesProvider(Context context) {
        // Each provider gets the context passed to this constructor, so all four read resources
        // from the same Context.
        avatarResourcesProvider = new UserProfileAvatarResourcesProvider(context);
        genderResourcesProvider = new UserProfileGenderResourcesProvider(context);
        countryResourcesProvider = new UserProfileCountryResourcesProvider(context);
        buddyResourcesProvider = new BuddyResourcesProvider(context);
    }


    // public methods

    public Resource getAvatarResource(UserProfile userProfile, ResourceSize size) {
        // Avatar for a given profile at the requested size; the offline and AI-player variants
        // below take no profile.
        return avatarResourcesProvider.getAvatarResource(userProfile, size);
    }

    public Resource getAvatarForOfflineUsageResource(ResourceSize size) {
        return avatarResourcesProvider.getAvatarForOfflineUsageResource(size);
    }

    public Resource getAvatarForAIPlayerResource(ResourceSize size) {
        return avatarResourcesProvider.getAvatarForAIPlayerResource(size);
    }

    /**
     * Provides local {@link Resource} instance for the given avatar name.
     */
    Resource getLocalAvatarResource(String avatar, ResourceSize size) {
        // Package-private, so SDK code can build a local resource from an avatar name instead of
        // from a profile.
        return avatarResourcesProvider.getLocalAvatarResource(avatar, size);
    }

    /**
     * The dominant colour is returned as an int, the same type that the two shortcut methods below
     * return.
     */
    public int getAvatarDominantColor(UserProfile userProfile) {
        return avatarResourcesProvider.getAvatarDominantColor(userProfile);
    }

    /**
     * Shortcut method for
     * <code>
     * getAvatarDominantColor(userProfileWithLocalAvatarForOfflinePurpose)
     * </code>
     */
    public int getAvatarForOfflineUsageDominantColor() {
        return avatarResourcesProvider.getAvatarForOfflineUsageDominantColor();
    }

    /**
     * Shortcut method for
     * <code>
     * getAvatarDominantColor(userProfileWithLocalAvatarForAIPlayer)
     * </code>
     */
    public int getAvatarForAIPlayerDominantColor() {
        return avatarResourcesProvider.getAvatarForAIPlayerDominantColor();
    }

    /**
     * Returns list of n unique dominant colors for avatar resources used in client.
     */
    public List<Integer> getNUniqueAvatarDominantColors(int n) {
        // The count n is passed on to the avatar provider unchanged.
        return avatarResourcesProvider.getNUniqueAvatarDominantColors(n);
    }

    /**
     * Mask getters come in pairs, a resource id and a Drawable for the same size; the buddy-state
     * masks below follow the same pattern.
     */
    public int getAvatarMaskResId(ResourceSize size) {
        return avatarResourcesProvider.getAvatarMaskResId(size);
    }

    public Drawable getAvatarMaskDrawable(ResourceSize size) {
        return avatarResourcesProvider.getAvatarMaskDrawable(size);
    }

    public int getAvatarAlphaMaskResId(ResourceSize size) {
        return avatarResourcesProvider.getAvatarAlphaMaskResId(size);
    }

    public Drawable getAvatarAlphaMaskDrawable(ResourceSize size) {
        return avatarResourcesProvider.getAvatarAlphaMaskDrawable(size);
    }

    /**
     * The gender is a boxed Integer and is passed on as is, with no null check here.
     */
    public String getGenderName(Integer gender) {
        return genderResourcesProvider.getGenderName(gender);
    }

    List<String> getCountriesNames() {
        return countryResourcesProvider.getCountriesNames();
    }

    /**
     * Country code and list index are converted in both directions by the country provider, and
     * both methods use boxed types.
     */
    Integer getCountryIdxByCountryCode(String countryCode) {
        return countryResourcesProvider.getCountryIdxByCountryCode(countryCode);
    }

    String getCountryCodeByIdx(Integer idx) {
        return countryResourcesProvider.getCountryCodeByIdx(idx);
    }

    public String getCountryName(String country) {
        return countryResourcesProvider.getCountryName(country);
    }

    /**
     * Buddy-state lookups take the online flag and the UserState together, and the methods that
     * take a ResourceSize also select by size.
     */
    String getBuddyStateName(boolean buddyIsOnline, UserState userState) {
        return buddyResourcesProvider.getStateName(buddyIsOnline, userState);
    }

    int getBuddyStateResId(boolean buddyIsOnline, UserState userState, ResourceSize size) {
        return buddyResourcesProvider.getStateResId(buddyIsOnline, userState, size);
    }

    Drawable getBuddyStateDrawable(boolean buddyIsOnline, UserState userState, ResourceSize size) {
        return buddyResourcesProvider.getStateDrawable(buddyIsOnline, userState, size);
    }

    int getBuddyStateAvatarMaskResId(ResourceSize size) {
        return buddyResourcesProvider.getStateAvatarMaskResId(size);
    }

    Drawable getBuddyStateAvatarMaskDrawable(ResourceSize size) {
        return buddyResourcesProvider.getStateAvatarMaskDrawable(size);
    }

    int getBuddyStateAvatarAlphaMaskResId(ResourceSize size) {
        return buddyResourcesProvider.getStateAvatarAlphaMaskResId(size);
    }

    Drawable getBuddyStateAvatarAlphaMaskDrawable(ResourceSize size) {
        return buddyResourcesProvider.getStateAvatarAlphaMaskDrawable(size);
    }
}
