/*
 * Maps a buddy's online flag and UserState to a localized status label and to status drawables
 * that are looked up by name in the app's drawable resources instead of through compiled ids.
 * Image names are built from one format, a size name and a suffix. The ...ResId methods resolve
 * that name to an id, and each ...Drawable method loads the matching id through AndroidUtils with
 * the context's theme.
 */
package com.brasavo.smarty.sdk;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.brasavo.smarty.sdk.internal.utils.AndroidUtils;

import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class BuddyResourcesProvider {
    /**
     * Filled as size name, then suffix: if size.getName() returned "large", the online image would
     * be smarty_status_large_online and the alpha mask smarty_status_large_mask_alpha.
     */
    private static final String BUDDY_STATE_IMAGE_NAME_FORMAT = "smarty_status_%s_%s";

    private static final Logger logger = LoggerFactory.getLogger(BuddyResourcesProvider.class);

    private Context context;

    public BuddyResourcesProvider(Context context) {
        this.context = context;
    }

    public String getStateName(boolean isOnline, UserState state) {
        String stateName;

        // Only online together with AVAILABLE counts as online; offline with any state, or online
        // with any other UserState or null, gives the offline label.
        if (isOnline && state == UserState.AVAILABLE) {
            stateName = context.getString(R.string.smarty__buddies__text_status_online);
        } else {
            stateName = context.getString(R.string.smarty__buddies__text_status_offline);
        }

        return stateName;
    }

    public int getStateResId(boolean isOnline, UserState state, ResourceSize size) {
        String stateImageName;

        if (isOnline && state == UserState.AVAILABLE) {
            // Locale.US fixes the formatting locale so the resource name does not depend on the
            // device default.
            stateImageName = String.format(
                    Locale.US, BUDDY_STATE_IMAGE_NAME_FORMAT, size.getName(), "online");
        } else {
            stateImageName = String.format(
                    Locale.US, BUDDY_STATE_IMAGE_NAME_FORMAT, size.getName(), "offline");
        }

        // Resources.getIdentifier returns 0 when no drawable of that name exists in this package;
        // a null size fails earlier at size.getName().
        return context.getResources().getIdentifier(
                stateImageName, "drawable", context.getPackageName());
    }

    public Drawable getStateDrawable(boolean isOnline, UserState state, ResourceSize size) {
        return AndroidUtils.getDrawable(
                context, getStateResId(isOnline, state, size), context.getTheme());
    }

    /**
     * Only the size chooses the mask; online state plays no part.
     */
    public int getStateAvatarMaskResId(ResourceSize size) {
        String stateImageName = String.format(
                Locale.US, BUDDY_STATE_IMAGE_NAME_FORMAT, size.getName(), "mask");

        return context.getResources().getIdentifier(
                stateImageName, "drawable", context.getPackageName());
    }

    public Drawable getStateAvatarMaskDrawable(ResourceSize size) {
        return AndroidUtils.getDrawable(
                context, getStateAvatarMaskResId(size), context.getTheme());
    }

    public int getStateAvatarAlphaMaskResId(ResourceSize size) {
        String stateImageName = String.format(
                Locale.US, BUDDY_STATE_IMAGE_NAME_FORMAT, size.getName(), "mask_alpha");

        return context.getResources().getIdentifier(
                stateImageName, "drawable", context.getPackageName());
    }

    public Drawable getStateAvatarAlphaMaskDrawable(ResourceSize size) {
        return AndroidUtils.getDrawable(
                context, getStateAvatarAlphaMaskResId(size), context.getTheme());
    }
}
