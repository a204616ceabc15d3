/*
 * Binds a row with an image, a main text, a subtext and an action button, all filled from the
 * DataProvider. The subtext can be shown as a masked password, depending on the isPassword flag.
 * That flag is given to the constructor and can be changed later with setPassword. It is read
 * again on every getItemView call. Button taps go to the provider with onDataSetChanged as its
 * completion callback.
 */
package com.brasavo.smarty.sdk.internal.prefs.items;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.brasavo.smarty.sdk.R;

public class ImageWithTextWithSubtextItemViewProvider implements ItemViewProvider {

    /**
     * Not final: setPassword may change it, and the new value applies the next time a row is
     * bound.
     */
    private boolean isPassword;
    private DataProvider dataProvider;

    public ImageWithTextWithSubtextItemViewProvider(boolean isPassword, DataProvider dataProvider) {
        this.isPassword = isPassword;
        this.dataProvider = dataProvider;
    }

    @Override
    public Type getItemViewType() {
        return Type.IMAGE_TEXT_WITH_SUBTEXT;
    }

    @Override
    public View getItemView(int position, View convertView, ViewGroup parent, final Runnable onDataSetChanged) {
        Text2ItemViewHolder vh;

        final View itemView;
        if (convertView != null) {
            itemView = convertView;
            vh = (Text2ItemViewHolder) convertView.getTag();
        }
        else {
            itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.smarty_list_item_image_with_text_with_subtext, parent, false);
            vh = new Text2ItemViewHolder();
            vh.image     = (ImageView)itemView.findViewById(R.id.smarty__list_item_image_with_text_with_subtext__image);
            vh.textMain  = (TextView)itemView.findViewById(R.id.smarty__list_item_image_with_text_with_subtext__text);
            vh.textSub   = (TextView)itemView.findViewById(R.id.smarty__list_item_image_with_text_with_subtext__subtext);
            vh.button    = (Button)itemView.findViewById(R.id.smarty__list_item_image_with_text_with_subtext__button);
            itemView.setTag(vh);
        }

        // The input type is set in both branches, so a recycled row that was masked before goes
        // back to plain text when isPassword is false.
        if (isPassword) {
            vh.textSub.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }
        else {
            vh.textSub.setInputType(InputType.TYPE_CLASS_TEXT);
        }

        vh.image.setImageDrawable(dataProvider.getImageDrawable());
        vh.textMain.setText(dataProvider.getText());
        vh.textSub.setText(dataProvider.getSubtext());
        vh.button.setText(dataProvider.getButtonText());

        vh.button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // onDataSetChanged is handed over as onComplete, so the provider can ask the list
                // to refresh after its action finishes.
                dataProvider.onClick(itemView.getContext(), onDataSetChanged);
            }
        });

        return itemView;
    }

    public boolean isPassword() {
        return isPassword;
    }

    /**
     * Rows already on screen are unchanged until the adapter calls getItemView for them again.
     */
    public void setPassword(boolean isPassword) {
        this.isPassword = isPassword;
    }

    public interface DataProvider {
        Drawable getImageDrawable();
        String getText();
        String getSubtext();
        String getButtonText();
        void onClick(Context context, Runnable onComplete);
    }

    private class Text2ItemViewHolder {
        ImageView image;
        TextView  textMain;
        TextView  textSub;
        Button    button;
    }
}
