/*
 * Fetches a user's Graph API profile asynchronously and turns the JSON into a FacebookUserInfo.
 * getFacebookInfo builds a path request for the user id with an explicit field list and registers
 * a completion handler. That handler copies the names and email, maps gender to UserProfile
 * constants, keeps only the year of the birthday and reads the nested location. The request then
 * runs asynchronously, and the callback gets the object whether or not the response had an error.
 */
package com.brasavo.smarty.sdk;

import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.brasavo.smarty.sdk.internal.utils.Callback;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class FacebookHelper {

    private static final Logger logger = LoggerFactory.getLogger(FacebookHelper.class);

    //region public void getFacebookInfo(AccessToken accessToken, final String userId, final Callback<FacebookUserInfo> callback)
    public void getFacebookInfo(AccessToken accessToken, final String userId, final Callback<FacebookUserInfo> callback) {
        // Created before the request and given the id at once, so even a failed response hands the
        // caller an object with the id and the default values.
        final FacebookUserInfo facebookUserInfo = new FacebookUserInfo();
        facebookUserInfo.id = userId;

        GraphRequest request = GraphRequest.newGraphPathRequest(accessToken, userId, null);
        Bundle parameters = new Bundle();
        // The nested selection location{location{...}} makes the response carry location.location,
        // which is why the handler below reads two levels of "location".
        parameters.putString("fields","name,first_name,last_name,email,gender,birthday,location{location{city,country_code}}");
        request.setParameters(parameters);

        request.setCallback(new GraphRequest.Callback() {
            @Override
            public void onCompleted(GraphResponse response) {
                // On an error no field is read, so gender and yearOfBirth stay at -1 and the
                // strings stay null.
                if (response.getError() == null) {
                    JSONObject jsonObject = response.getJSONObject();

                    // optString without a fallback gives an empty string for a missing key. Email
                    // passes null instead, so an absent email stays null and the login helper's
                    // null check skips it.
                    facebookUserInfo.name = jsonObject.optString("name");
                    facebookUserInfo.firstName = jsonObject.optString("first_name");
                    facebookUserInfo.lastName = jsonObject.optString("last_name");
                    facebookUserInfo.email = jsonObject.optString("email", null);

                    // Any gender other than "male" or "female", or none at all, leaves gender at
                    // -1.
                    String gender = jsonObject.optString("gender", null);
                    if (gender != null) {
                        if (gender.equals("male")) {
                            facebookUserInfo.gender = UserProfile.VARIABLE_GENDER_MALE;
                        }
                        else if (gender.equals("female")) {
                            facebookUserInfo.gender = UserProfile.VARIABLE_GENDER_FEMALE;
                        }
                    }

                    String birthday = jsonObject.optString("birthday", null);
                    if (birthday != null) {
                        // Birthdays are read as MM/dd/yyyy in the US locale, for example
                        // "07/14/1990", and only the year 1990 is kept.
                        SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy", Locale.US);
                        try {
                            Date date = sdf.parse(birthday);

                            Calendar calendar = Calendar.getInstance();
                            calendar.setTime(date);
                            facebookUserInfo.yearOfBirth = calendar.get(Calendar.YEAR);
                        } catch (ParseException e) {
                            logger.error("Failed to parse facebook birthday", e);
                        }
                    }

                    JSONObject locationJsonObj = jsonObject.optJSONObject("location");
                    if (locationJsonObj != null) {
                        JSONObject innerLocationJsonObj = locationJsonObj.optJSONObject("location");
                        if (innerLocationJsonObj != null) {
                            facebookUserInfo.city = innerLocationJsonObj.optString("city", null);
                            facebookUserInfo.country = innerLocationJsonObj.optString("country_code", null);
                        }
                    }
                }

                // Called outside the error check, so the caller always gets exactly one result per
                // request.
                callback.onFinish(facebookUserInfo);
            }
        });

        // Returns at once; onCompleted runs later, when the response arrives.
        request.executeAsync();
    }
    //endregion
}
