/*
 * Turns a UserProfile gender id into its localized name using a static table of string resource
 * ids, with an empty string for null or unknown ids.
 */
package com.brasavo.smarty.sdk;

import android.content.Context;
import android.util.SparseIntArray;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class UserProfileGenderResourcesProvider {

    private Context context;

    // Android string resource ids of gender names by gender id.
    private static final SparseIntArray GENDER_NAME_RES_ID_BY_GENDER_ID = new SparseIntArray();
    static {
        GENDER_NAME_RES_ID_BY_GENDER_ID.put(UserProfile.VARIABLE_GENDER_MALE, R.string.smarty__user_profile__text_gender_male);
        GENDER_NAME_RES_ID_BY_GENDER_ID.put(UserProfile.VARIABLE_GENDER_FEMALE, R.string.smarty__user_profile__text_gender_female);
        GENDER_NAME_RES_ID_BY_GENDER_ID.put(UserProfile.VARIABLE_GENDER_OTHER, R.string.smarty__user_profile__text_gender_other);
    }

    private final static Logger logger = LoggerFactory.getLogger(UserProfileGenderResourcesProvider.class);

    public UserProfileGenderResourcesProvider(Context context) {
        this.context = context;
    }

    public String getGenderName(Integer genderId) {
        String genderName;
        // indexOfKey is checked first because SparseIntArray.get returns 0 for a missing key,
        // which is not a valid resource id.
        if(genderId != null && GENDER_NAME_RES_ID_BY_GENDER_ID.indexOfKey(genderId) >= 0) {
            int genderNameResId = GENDER_NAME_RES_ID_BY_GENDER_ID.get(genderId);
            genderName = context.getString(genderNameResId);
        } else {
            logger.warn("Unknown gender id. genderId: {}", genderId);
            // Unknown ids such as 5 are logged and give "", never null.
            genderName = "";
        }

        return genderName;
    }

}
