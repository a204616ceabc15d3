// Stand-in for the Facebook Android SDK's FacebookSdk (sign-in service): a plain local
// replacement; nothing here goes to the network.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {

    /** The stand-in needs no app id or settings, so there is nothing to set up. */
    public static void sdkInitialize(Context context) {
    }
}
