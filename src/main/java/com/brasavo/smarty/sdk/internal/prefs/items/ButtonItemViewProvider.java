/*
 * Renders a plain-text row styled as a button, using the platform's simple_list_item_1 layout with
 * centered text from the DataProvider. The row sets no click listener.
 */
package com.brasavo.smarty.sdk.internal.prefs.items;

import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class ButtonItemViewProvider implements ItemViewProvider {

    private DataProvider dataProvider;

    public ButtonItemViewProvider(DataProvider dataProvider) {
        this.dataProvider = dataProvider;
    }

    @Override
    public Type getItemViewType() {
        return Type.BUTTON;
    }

    @Override
    public View getItemView(int position, View convertView, ViewGroup parent, Runnable onDataSetChanged) {

        ButtonItemViewHolder vh;

        if (convertView != null) {
            vh = (ButtonItemViewHolder) convertView.getTag();
        }
        else {
            convertView = LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_1, parent, false);
            vh = new ButtonItemViewHolder();
            vh.text = (TextView)convertView.findViewById(android.R.id.text1);
            convertView.setTag(vh);
            // Gravity is set only when the view is first inflated; recycled rows keep it, so it
            // need not be repeated on each bind.
            vh.text.setGravity(Gravity.CENTER);
        }

        // Only the text changes per bind; the centering set above carries over to recycled rows.
        vh.text.setText(dataProvider.getText());

        return convertView;
    }

    public interface DataProvider {
        String getText();
    }

    private class ButtonItemViewHolder {
        TextView text;
    }
}
