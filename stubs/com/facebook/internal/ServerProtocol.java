// Stand-in for the Facebook Android SDK's internal ServerProtocol (sign-in service): only the
// Graph API version that avatar addresses are built with.
package com.facebook.internal;

public final class ServerProtocol {
    public static String getDefaultAPIVersion() {
        return "v2.12";
    }
}
