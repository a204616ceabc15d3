/*
 * Resolves the Facebook SDK's Graph API version once, when the class loads, by calling a static
 * ServerProtocol method through reflection. It tries getDefaultAPIVersion first and falls back to
 * getAPIVersion. Because both methods are looked up by name, the code works with an SDK that
 * exposes either one. API_VERSION is null when neither method exists or both calls fail.
 */
package com.brasavo.smarty.sdk;

import com.facebook.internal.ServerProtocol;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class FacebookUtils {

    public static String API_VERSION = getApiVersion();

    private static String getApiVersion() {
        String apiVersion = getApiVersionInternal();
        // Null means the first method was missing or could not be called, so the older method name
        // is tried next.
        if (apiVersion == null) {
            apiVersion = getFbApiVersionLegacyInternal();
        }
        return apiVersion;
    }

    private static String getApiVersionInternal() {
        String apiVersion = null;

        Method getDefaultAPIVersion;
        try {
            getDefaultAPIVersion = ServerProtocol.class.getMethod("getDefaultAPIVersion");
        } catch (NoSuchMethodException e) {
            return apiVersion;
        }

        try {
            // invoke gets null as its target because the method is static; a failed call leaves
            // apiVersion null.
            apiVersion = (String)getDefaultAPIVersion.invoke(null);
        } catch (IllegalAccessException | InvocationTargetException ignored){}

        return apiVersion;
    }

    //region private static String getFbApiVersionLegacyInternal()
    private static String getFbApiVersionLegacyInternal() {
        String apiVersion = null;

        Method getAPIVersion;
        try {
            getAPIVersion = ServerProtocol.class.getMethod("getAPIVersion");
        } catch (NoSuchMethodException e) {
            return apiVersion;
        }

        try {
            apiVersion = (String)getAPIVersion.invoke(null);
        } catch (IllegalAccessException | InvocationTargetException ignored){}

        return apiVersion;
    }
    //endregion
}
