/*
 * Renders a two-line row with a main text and a subtext from a DataProvider, and masks the subtext
 * when the provider is in password mode. getItemView inflates the row or reuses it through a view
 * holder kept in the tag, and it reads the provider on every call.
 */
package com.brasavo.smarty.sdk.internal.prefs.items;

import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brasavo.smarty.sdk.R;

public class TextWithSubtextItemViewProvider implements ItemViewProvider {

    public interface DataProvider {
        String getText();
        String getSubtext();
    }

    private class Text2ItemViewHolder {
        TextView textMain;
        TextView textSub;
    }

    private DataProvider dataProvider;
    /**
     * Read on each bind, so a change made through setPassword takes effect the next time the row
     * is drawn.
     */
    private boolean isPassword;

    public TextWithSubtextItemViewProvider(boolean isPassword, DataProvider dataProvider) {
        this.isPassword = isPassword;
        this.dataProvider = dataProvider;
    }

    public boolean isPassword() {
        return isPassword;
    }

    public void setPassword(boolean password) {
        isPassword = password;
    }

    @Override
    public Type getItemViewType() {
        return Type.TEXT_WITH_SUBTEXT;
    }

    @Override
    public View getItemView(int position, View view, ViewGroup parent, Runnable onDataSetChanged) {
        Text2ItemViewHolder viewHolder;
        if (view != null) {
            viewHolder = (Text2ItemViewHolder) view.getTag();
        } else {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            view = inflater.inflate(R.layout.smarty_list_item_text_with_subtext, parent, false);
            viewHolder = new Text2ItemViewHolder();
            viewHolder.textMain = (TextView)view.findViewById(R.id.smarty__list_item_text_with_subtext__text);
            viewHolder.textSub = (TextView)view.findViewById(R.id.smarty__list_item_text_with_subtext__subtext);
            view.setTag(viewHolder);
        }

        // Input type
        if (isPassword) {
            // The password variation makes the TextView show the subtext masked; the else branch
            // sets plain text again because a recycled view may still carry the password input
            // type from another row.
            viewHolder.textSub.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        } else {
            viewHolder.textSub.setInputType(InputType.TYPE_CLASS_TEXT);
        }

        // Both texts are fetched from the provider on each call, so the row shows current values
        // without a new provider.
        viewHolder.textMain.setText(dataProvider.getText());
        viewHolder.textSub.setText(dataProvider.getSubtext());
        return view;
    }
}
