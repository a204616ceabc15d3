/*
 * Binds a row holding a single Button whose label and enabled state come from the DataProvider.
 * Each bind refreshes both values and installs a click listener that passes the button's context
 * to the provider. Unlike the avatar and image rows, the provider gets no completion callback.
 */
package com.brasavo.smarty.sdk.internal.prefs.items;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.brasavo.smarty.sdk.R;

public class Button2ItemViewProvider implements ItemViewProvider {

    private DataProvider dataProvider;

    public Button2ItemViewProvider(DataProvider dataProvider) {
        this.dataProvider = dataProvider;
    }

    @Override
    public Type getItemViewType() {
        return Type.BUTTON2;
    }

    @Override
    public View getItemView(int position, View convertView, ViewGroup parent, Runnable onDataSetChanged) {
        Button2ItemViewHolder vh;

        if (convertView != null) {
            vh = (Button2ItemViewHolder) convertView.getTag();
        }
        else {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.smarty_list_item_button2, parent, false);
            vh = new Button2ItemViewHolder();
            vh.buttonMain = (Button)convertView.findViewById(R.id.smarty__list_item_button2__button);
            convertView.setTag(vh);
        }

        // The enabled state is reapplied on every bind, so a recycled button does not stay
        // disabled from an earlier row.
        vh.buttonMain.setEnabled(dataProvider.isEnabled());
        vh.buttonMain.setText(dataProvider.getText());

        vh.buttonMain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The context comes from the clicked button itself; no onDataSetChanged runnable
                // is passed on.
                dataProvider.onClick(v.getContext());
            }
        });

        return convertView;
    }

    public interface DataProvider {
        String getText();
        boolean isEnabled();
        void onClick(Context context);
    }

    private class Button2ItemViewHolder {
        Button buttonMain;
    }
}
