/*
 * Supplies the row view for an activity-indicator list item. The layout is inflated once and its
 * text view is cached in a ViewHolder stored as the view's tag. On every call the text is
 * refreshed from the DataProvider.
 */
package com.brasavo.smarty.sdk.internal.prefs.items;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brasavo.smarty.sdk.R;

public class ActivityIndicatorItemViewProvider implements ItemViewProvider {

    private DataProvider dataProvider;

    public ActivityIndicatorItemViewProvider(DataProvider dataProvider) {
        this.dataProvider = dataProvider;
    }

    @Override
    public Type getItemViewType() {
        return Type.ACTIVITY_INDICATOR;
    }

    @Override
    public View getItemView(int position, View convertView, ViewGroup parent, Runnable onDataSetChanged) {
        ViewHolder vh;
        if (convertView != null) {
            // A recycled view must have been built by this provider, so that its tag is a
            // ViewHolder; any other tag fails this cast.
            vh = (ViewHolder) convertView.getTag();
        }
        else {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.smarty_list_item_activity_indicator, parent, false);
            vh = new ViewHolder();
            vh.text     = (TextView)convertView.findViewById(R.id.smarty__list_item_activity_indicator__text);
            convertView.setTag(vh);
        }

        // The text is set on every call, recycled rows included, so text left from an earlier
        // position is overwritten.
        vh.text.setText(dataProvider.getText());

        return convertView;
    }

    public interface DataProvider {
        String getText();
    }

    private class ViewHolder {
        TextView text;
    }
}
