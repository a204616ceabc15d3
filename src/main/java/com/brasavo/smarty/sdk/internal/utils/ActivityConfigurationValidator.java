/*
 * Checks at runtime that an activity's manifest entry declares every configuration change this
 * code requires. A static block builds the required bit mask from ActivityInfo CONFIG flags, along
 * with a configChanges string for the error message. validateManifestConfiguration looks up the
 * package's activities, matches the class's canonical name, and throws with a manifest snippet to
 * paste when a required bit is missing. An activity absent from the manifest passes.
 */
package com.brasavo.smarty.sdk.internal.utils;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ActivityConfigurationValidator {
    public static final Logger logger = LoggerFactory.getLogger(ActivityConfigurationValidator.class);

    /**
     * Bit mask of required ActivityInfo CONFIG flags, built once in the static block and compared
     * against the declared configChanges.
     */
    private static int requiredConfigChanges = 0x0000;
    /**
     * configChanges value in manifest syntax, pipe separated, shown in the suggested snippet.
     */
    private static String requiredConfigChangesString = "";
    static {
        // android:configChanges
        requiredConfigChanges |= ActivityInfo.CONFIG_KEYBOARD;
        requiredConfigChangesString += "keyboard";

        requiredConfigChanges |= ActivityInfo.CONFIG_KEYBOARD_HIDDEN;
        requiredConfigChangesString += "|keyboardHidden";

        requiredConfigChanges |= ActivityInfo.CONFIG_ORIENTATION;
        requiredConfigChangesString += "|orientation";

        requiredConfigChanges |= ActivityInfo.CONFIG_UI_MODE;
        requiredConfigChangesString += "|uiMode";

        requiredConfigChanges |= ActivityInfo.CONFIG_SCREEN_LAYOUT;
        requiredConfigChangesString += "|screenLayout";

        // Add honeycomb changes with Build.VERSION.SDK_INT condition
        addHoneycombRequiredConfigChanges();
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    private static void addHoneycombRequiredConfigChanges() {
        // Below API 13 the two screen-size bits are not required, yet their names are still
        // appended, so the suggested snippet is the same on every device.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            requiredConfigChanges |= ActivityInfo.CONFIG_SCREEN_SIZE; // Requires API Level 13
            requiredConfigChanges |= ActivityInfo.CONFIG_SMALLEST_SCREEN_SIZE; // Requires API Level 13
        }

        requiredConfigChangesString += "|screenSize";
        requiredConfigChangesString += "|smallestScreenSize";
    }

    public static void validateManifestConfiguration(Class<? extends Activity> activityClass, Context context) {
        String activityName = activityClass.getCanonicalName();
        final String packageName = context.getPackageName();

        final PackageInfo packageInfo;
        try {
            packageInfo = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException("Failed to find package info. package: " + packageName, e);
        }

        ActivityInfo activityInfo = findActivityInfo(activityName, packageInfo);

        // If activity is not declared in manifest - do nothing. Android will throw an ActivityNotFound exception and it will be easy to debug.
        // Throw a runtime exception only if the activity is declared, but declared incorrectly.
        if (activityInfo != null) {
            // Passes only when all required bits are set; extra declared flags are ignored. A
            // declaration missing orientation leaves that bit clear after the AND, so the result
            // differs from the mask and validation throws.
            boolean ok = (activityInfo.configChanges & requiredConfigChanges) == requiredConfigChanges;
            if (!ok) {
                String msg = String.format("%s is not properly configured in AndroidManifest.xml. " +
                        "Please add below config to your AndroidManifest.xml:\n%s", activityName, validManifestConfig(activityClass));

                throw new RuntimeException(msg);
            }
        }
    }

    private static ActivityInfo findActivityInfo(String activityName, PackageInfo packageInfo) {
        ActivityInfo activityInfo = null;

        // Linear search on ActivityInfo.name; the first match wins and null is returned when none
        // matches.
        for (ActivityInfo ai : packageInfo.activities) {
            if (ai.name.equals(activityName)) {
                activityInfo = ai;
                break;
            }
        }

        return activityInfo;
    }

    private static String validManifestConfig(Class<? extends Activity> activityClass) {
        String className = activityClass.getCanonicalName();

        // The pieces are concatenated without line breaks, so the snippet is a single line with
        // the name and configChanges attributes.
        String config = "<activity";

        config += "    android:name=\"" + className + "\"";
        config += "    android:configChanges=\"" + requiredConfigChangesString + "\" />";

        return config;
    }
}
