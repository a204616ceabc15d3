/*
 * Separator row with no data: a line layout is inflated only when no view is given, and a recycled
 * view is returned unchanged.
 */
package com.brasavo.smarty.sdk.internal.prefs.items;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brasavo.smarty.sdk.R;

/**
 * A thin separator line between groups of rows.
 */
public class HorizontalLineItemViewProvider implements ItemViewProvider {

    @Override
    public Type getItemViewType() {
        return Type.HORIZONTAL_LINE;
    }

    @Override
    public View getItemView(int position, View convertView, ViewGroup parent, Runnable onDataSetChanged) {
        // A recycled view needs no rebinding, since every separator looks the same.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.smarty_list_item_horizontal_line, parent, false);
        }
        return convertView;
    }
}
