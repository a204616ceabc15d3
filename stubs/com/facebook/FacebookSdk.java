// Stand-in for the Facebook Android SDK's FacebookSdk (sign-in service): a plain local
// replacement; nothing here goes to the network.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {

    private static Context applicationContext;

    public static void sdkInitialize(Context context) {
        applicationContext = context.getApplicationContext();
    }
}
