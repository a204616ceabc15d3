package com.brasavo.smarty.sdk;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.brasavo.smarty.sdk.internal.utils.AndroidUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class UserProfileAvatarResourcesProvider {

    private Context context;

    // Android drawable name format for avatars and masks.
    private static final String AVATAR_IMAGE_NAME_FORMAT = "smarty_avatar_%s_%s";
    // Android drawable name format for every avatar.
    private static final Map<String, String> AVATARS_IMAGE_NAME_FORMATS = new HashMap<>();
    static {
        // Reads indexes 0 to 7, so UserProfile's player avatar list must keep at least eight
        // entries or class loading fails.
        AVATARS_IMAGE_NAME_FORMATS.put(UserProfile.getAvatarsForPlayers().get(0), "smarty_avatar_%s_01");
        AVATARS_IMAGE_NAME_FORMATS.put(UserProfile.getAvatarsForPlayers().get(1), "smarty_avatar_%s_02");
        AVATARS_IMAGE_NAME_FORMATS.put(UserProfile.getAvatarsForPlayers().get(2), "smarty_avatar_%s_03");
        AVATARS_IMAGE_NAME_FORMATS.put(UserProfile.getAvatarsForPlayers().get(3), "smarty_avatar_%s_04");
        AVATARS_IMAGE_NAME_FORMATS.put(UserProfile.getAvatarsForPlayers().get(4), "smarty_avatar_%s_05");
        AVATARS_IMAGE_NAME_FORMATS.put(UserProfile.getAvatarsForPlayers().get(5), "smarty_avatar_%s_06");
        AVATARS_IMAGE_NAME_FORMATS.put(UserProfile.getAvatarsForPlayers().get(6), "smarty_avatar_%s_07");
        AVATARS_IMAGE_NAME_FORMATS.put(UserProfile.getAvatarsForPlayers().get(7), "smarty_avatar_%s_08");
        AVATARS_IMAGE_NAME_FORMATS.put(UserProfile.getAvatarForAIPlayer(), "smarty_avatar_%s_ai");
        AVATARS_IMAGE_NAME_FORMATS.put(UserProfile.getAvatarForOfflineUsage(), "smarty_avatar_%s_none");
    }

    // Avatar dominant colors.
    private static final Map<String, Integer> AVATARS_DOMINANT_COLORS = new HashMap<>();
    static {
         AVATARS_DOMINANT_COLORS.put(UserProfile.getAvatarsForPlayers().get(0), 0xFFFAF000);
         AVATARS_DOMINANT_COLORS.put(UserProfile.getAvatarsForPlayers().get(1), 0xFFFFA200);
         AVATARS_DOMINANT_COLORS.put(UserProfile.getAvatarsForPlayers().get(2), 0xFF4CA531);
         AVATARS_DOMINANT_COLORS.put(UserProfile.getAvatarsForPlayers().get(3), 0xFFE42321);
         AVATARS_DOMINANT_COLORS.put(UserProfile.getAvatarsForPlayers().get(4), 0xFFD861B2);
         AVATARS_DOMINANT_COLORS.put(UserProfile.getAvatarsForPlayers().get(5), 0xFF7D0098);
         AVATARS_DOMINANT_COLORS.put(UserProfile.getAvatarsForPlayers().get(6), 0xFF003789);
         AVATARS_DOMINANT_COLORS.put(UserProfile.getAvatarsForPlayers().get(7), 0xFF732F05);
         AVATARS_DOMINANT_COLORS.put(UserProfile.getAvatarForAIPlayer(), 0xFF1EB4F9);
         AVATARS_DOMINANT_COLORS.put(UserProfile.getAvatarForOfflineUsage(), 0xFF5DE0C3);
    }

    private final static Logger logger = LoggerFactory.getLogger(UserProfileAvatarResourcesProvider.class);

    public UserProfileAvatarResourcesProvider(Context context) {
        this.context = context;
    }

    /**
     * An avatar with no format uses the offline avatar's format, so a drawable name is always
     * built; Resources.getIdentifier returns 0 if no drawable has that name.
     */
    public int getAvatarResId(final String avatar, ResourceSize size) {

        String imageNameFormat = AVATARS_IMAGE_NAME_FORMATS.get(avatar);
        if(imageNameFormat == null) {
            imageNameFormat = AVATARS_IMAGE_NAME_FORMATS.get(UserProfile.getAvatarForOfflineUsage());
        }

        String imageName = String.format(Locale.US, imageNameFormat, size.getName());
        return context.getResources().getIdentifier(imageName, "drawable", context.getPackageName());
    }

    public Resource getAvatarResource(UserProfile userProfile, ResourceSize size) {

        String avatar = userProfile.getAvatar();

        Resource avatarUrl;
        if(avatar != null) {
            // The marker is an exact string match; any other value is treated as a local avatar
            // path.
            if(avatar.equals("fb://")) {
                // This is a Facebook profile avatar.
                // Get url of a Facebook profile avatar.
                String facebookId = userProfile.getFacebookId();
                if(facebookId != null) {
                    String avatarUriStr =
                            "https://graph.facebook.com/" +
                                    FacebookUtils.API_VERSION + "/" +
                                    facebookId +
                                    "/picture?width=" + size.getWidthInPx() + "&height=" + size.getHeightInPx();
                    // The remote resource gets the offline avatar's id, to be shown if the remote
                    // picture is not available.
                    int fallbackAvatarId = getAvatarResId(UserProfile.getAvatarForOfflineUsage(), size);
                    avatarUrl = Resource.remoteResource(size, avatarUriStr, fallbackAvatarId);
                } else {
                    // Should not be here, because if a player doesn't have a Facebook id, he isn't a user with
                    // a connected Facebook account. So fallback to offline avatar.
                    logger.warn("Failed to get facebook avatar url, because facebook account is not connected. " +
                            "Falling back to offline avatar. userProfile: {}", userProfile);
                    int avatarResId = getAvatarResId(UserProfile.getAvatarForOfflineUsage(), size);
                    avatarUrl = Resource.localResource(size, avatarResId);
                }
            } else {
                // Local avatar.
                int avatarResId = getAvatarResId(avatar, size);
                avatarUrl = Resource.localResource(size, avatarResId);
            }
        } else {
            // No avatar set, so use the offline avatar.
            int avatarId = getAvatarResId(UserProfile.getAvatarForOfflineUsage(), size);
            avatarUrl = Resource.localResource(size, avatarId);
        }

        return avatarUrl;
    }

    public Resource getAvatarForOfflineUsageResource(ResourceSize size) {
        int resId = getAvatarResId(UserProfile.getAvatarForOfflineUsage(), size);
        return Resource.localResource(size, resId);
    }

    public Resource getAvatarForAIPlayerResource(ResourceSize size) {
        int resId = getAvatarResId(UserProfile.getAvatarForAIPlayer(), size);
        return Resource.localResource(size, resId);
    }

    public Resource getLocalAvatarResource(String avatarName, ResourceSize resourceSize) {
        int avatarId = getAvatarResId(avatarName, resourceSize);
        return Resource.localResource(resourceSize, avatarId);
    }

    public int getAvatarDominantColor(UserProfile userProfile) {
        String avatar = userProfile.getAvatar();
        return getAvatarDominantColorInternal(avatar);
    }

    /**
     * Unknown or null names log a warning and return the offline avatar's colour.
     */
    private int getAvatarDominantColorInternal(String avatarName) {
        Integer dominantColor = AVATARS_DOMINANT_COLORS.get(avatarName);
        if(dominantColor == null) {
            logger.warn("Unknown avatar name. Using fallback avatar color. avatar: {}", avatarName);
            dominantColor = AVATARS_DOMINANT_COLORS.get(UserProfile.getAvatarForOfflineUsage());
        }
        return dominantColor;
    }

    public int getAvatarForOfflineUsageDominantColor() {
        return AVATARS_DOMINANT_COLORS.get(UserProfile.getAvatarForOfflineUsage());
    }

    public int getAvatarForAIPlayerDominantColor() {
        return AVATARS_DOMINANT_COLORS.get(UserProfile.getAvatarForAIPlayer());
    }

    /**
     * Builds a list of the eight player avatar colours in random order and returns a subList view
     * of its first N, so N must be between 0 and 8 or subList throws IndexOutOfBoundsException.
     */
    public List<Integer> getNUniqueAvatarDominantColors(int N) {
        List<Integer> uniqueAvatarColors = new ArrayList<>();
        for(String avatar : UserProfile.getAvatarsForPlayers()) {
            uniqueAvatarColors.add(getAvatarDominantColorInternal(avatar));
        }
        Collections.shuffle(uniqueAvatarColors);
        return uniqueAvatarColors.subList(0, N);
    }

    /**
     * Builds the mask name from the size name with the "mask" suffix; as with avatars, 0 means no
     * such drawable.
     */
    public int getAvatarMaskResId(ResourceSize size) {
        String imageName = String.format(Locale.US, AVATAR_IMAGE_NAME_FORMAT, size.getName(), "mask");
        return context.getResources().getIdentifier(imageName, "drawable", context.getPackageName());
    }

    public Drawable getAvatarMaskDrawable(ResourceSize resourceSize) {
        // Loads the mask drawable with the context's current theme.
        return AndroidUtils.getDrawable(context, getAvatarMaskResId(resourceSize), context.getTheme());
    }

    public int getAvatarAlphaMaskResId(ResourceSize resourceSize) {
        String imageName = String.format(Locale.US, AVATAR_IMAGE_NAME_FORMAT, resourceSize.getName(), "mask_alpha");
        return context.getResources().getIdentifier(imageName, "drawable", context.getPackageName());
    }

    public Drawable getAvatarAlphaMaskDrawable(ResourceSize maskSize) {
        return AndroidUtils.getDrawable(context, getAvatarAlphaMaskResId(maskSize), context.getTheme());
    }


}
