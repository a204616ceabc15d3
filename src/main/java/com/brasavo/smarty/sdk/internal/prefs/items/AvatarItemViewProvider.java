/*
 * Builds avatar rows for a list by inflating or reusing a view and caching its image and text
 * views in a ViewHolder. On each call it loads the DataProvider's avatar Resource into a
 * MaskedImageView and puts the mask drawable behind the image. It also sets the caption. Taps on
 * the image go to the provider together with the adapter's onDataSetChanged runnable, which the
 * provider receives as its completion callback.
 */
package com.brasavo.smarty.sdk.internal.prefs.items;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brasavo.smarty.sdk.R;
import com.brasavo.smarty.sdk.Resource;
import com.brasavo.smarty.sdk.internal.utils.MaskedImageView;

public class AvatarItemViewProvider implements ItemViewProvider {

    private DataProvider dataProvider;

    public AvatarItemViewProvider(DataProvider dataProvider) {
        this.dataProvider = dataProvider;
    }

    @Override
    public Type getItemViewType() {
        return Type.AVATAR;
    }

    @Override
    public View getItemView(int position, View convertView, ViewGroup parent, final Runnable onDataSetChanged) {
        ViewHolder vh;

        Context context = parent.getContext();

        // itemView is final so the click listener below can capture it and read its context when a
        // tap happens.
        final View itemView;
        if (convertView != null) {
            itemView = convertView;
            vh = (ViewHolder) convertView.getTag();
        }
        else {
            itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.smarty_list_item_avatar, parent, false);
            vh = new ViewHolder();
            vh.image  = (MaskedImageView)itemView.findViewById(R.id.smarty__list_item_avatar__image);
            vh.text   = (TextView)itemView.findViewById(R.id.smarty__list_item_avatar__text);
            itemView.setTag(vh);
        }

        Resource resource = dataProvider.getAvatarResource();
        // The avatar is loaded on every call, so a recycled row shows the current item's avatar
        // rather than the previous one.
        resource.load(context).into(vh.image);

        // A new listener replaces the old one on each bind, so a recycled row calls back with the
        // current onDataSetChanged.
        vh.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dataProvider.onClick(itemView.getContext(), onDataSetChanged);
            }
        });

        vh.image.setBackgroundDrawable(dataProvider.getAvatarMaskDrawable());

        vh.text.setText(dataProvider.getText());

        return itemView;
    }

    public interface DataProvider {
        Resource getAvatarResource();
        Drawable getAvatarMaskDrawable();
        String getText();
        void onClick(Context context, Runnable onComplete);
    }

    private class ViewHolder {
        MaskedImageView   image;
        TextView          text;
    }
}
