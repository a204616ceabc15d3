package com.brasavo.smarty.sdk.internal.prefs;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.brasavo.smarty.sdk.internal.prefs.items.ItemViewProvider;

import java.util.List;

/**
 * Draws each row through its own ItemViewProvider. Each provider type is its own view type, so a
 * recycled row only ever comes back to a provider of the same type.
 */
public class PreferencesArrayAdapter extends ArrayAdapter<PreferencesItem> {

    private final Runnable onDataSetChanged = new Runnable() {
        @Override
        public void run() {
            notifyDataSetChanged();
        }
    };

    public PreferencesArrayAdapter(Context context, List<PreferencesItem> items) {
        super(context, 0, items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getItem(position).getItemViewProvider().getItemView(position, convertView, parent, onDataSetChanged);
    }

    @Override
    public int getViewTypeCount() {
        return ItemViewProvider.Type.values().length;
    }

    @Override
    public int getItemViewType(int position) {
        return getItem(position).getItemViewProvider().getItemViewType().ordinal();
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        return getItem(position).isEnabled();
    }
}
