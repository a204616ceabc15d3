/*
 * Adapts Android SharedPreferences to DataStore. Reads pass straight through, and edit() wraps one
 * SharedPreferences.Editor in a DataStore.Editor whose puts stay buffered until commit().
 */
package com.brasavo.smarty.sdk.internal.utils;

import android.content.SharedPreferences;

public class SharedPreferencesDataStore implements DataStore {
    private SharedPreferences preferences;

    public SharedPreferencesDataStore(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    @Override
    public String getString(String key, String defValue) {
        return preferences.getString(key, defValue);
    }

    @Override
    public boolean getBoolean(String key, boolean defValue) {
        return preferences.getBoolean(key, defValue);
    }

    @Override
    public boolean contains(String key) {
        return preferences.contains(key);
    }

    @Override
    public Editor edit() {
        // Each edit() call gets its own underlying editor, and the chained puts all land on it.
        // Nothing reaches the preferences until commit() writes them synchronously and returns
        // whether the write succeeded.
        final SharedPreferences.Editor editor = preferences.edit();
        return new Editor() {
            @Override
            public Editor putString(String key, String value) {
                editor.putString(key, value);
                return this;
            }

            @Override
            public Editor putBoolean(String key, boolean value) {
                editor.putBoolean(key, value);
                return this;
            }

            @Override
            public boolean commit() {
                return editor.commit();
            }
        };
    }
}
