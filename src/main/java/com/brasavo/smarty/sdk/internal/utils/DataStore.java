package com.brasavo.smarty.sdk.internal.utils;

/**
 * Key-value storage with the SharedPreferences API that the account code uses.
 */
public interface DataStore {
    String getString(String key, String defValue);

    boolean getBoolean(String key, boolean defValue);

    boolean contains(String key);

    Editor edit();

    interface Editor {
        Editor putString(String key, String value);

        Editor putBoolean(String key, boolean value);

        boolean commit();
    }
}
