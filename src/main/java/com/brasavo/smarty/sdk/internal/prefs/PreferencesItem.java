package com.brasavo.smarty.sdk.internal.prefs;

import android.content.Context;

import com.brasavo.smarty.sdk.internal.prefs.items.ItemViewProvider;

/**
 * One row of a PreferencesArrayAdapter: whether it can be tapped, the provider that draws it, what
 * a tap does (may be null) and any object the screen keeps with it.
 */
public class PreferencesItem {

    private final boolean enabled;
    private final ItemViewProvider itemViewProvider;
    private final OnItemClickListener onItemClickListener;
    private Object userData;

    public PreferencesItem(boolean enabled, ItemViewProvider itemViewProvider, OnItemClickListener onItemClickListener) {
        this.enabled = enabled;
        this.itemViewProvider = itemViewProvider;
        this.onItemClickListener = onItemClickListener;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public ItemViewProvider getItemViewProvider() {
        return itemViewProvider;
    }

    public OnItemClickListener getOnItemClickListener() {
        return onItemClickListener;
    }

    public Object getUserData() {
        return userData;
    }

    public void setUserData(Object userData) {
        this.userData = userData;
    }

    public interface OnItemClickListener {
        void onItemClick(Context context, OnDataSetChangeListener onDataSetChangeListener);

        interface OnDataSetChangeListener {
            void notifyDataSetChanged();
        }
    }
}
