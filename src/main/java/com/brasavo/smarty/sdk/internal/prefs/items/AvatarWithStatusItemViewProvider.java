/*
 * Binds avatar rows that also show a status icon. Views are inflated once and cached in a
 * ViewHolder tag, and the avatar Resource is loaded into the masked image on every call. The mask
 * becomes the image background, and the status drawable and caption come from the DataProvider.
 * Image taps are forwarded to the provider with onDataSetChanged as its completion callback.
 * getItemViewType reports Type.AVATAR, the same value AvatarItemViewProvider returns.
 */
package com.brasavo.smarty.sdk.internal.prefs.items;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.brasavo.smarty.sdk.R;
import com.brasavo.smarty.sdk.Resource;
import com.brasavo.smarty.sdk.internal.utils.MaskedImageView;

public class AvatarWithStatusItemViewProvider implements ItemViewProvider {

    private DataProvider dataProvider;

    public AvatarWithStatusItemViewProvider(DataProvider dataProvider) {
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

        final View itemView;
        if (convertView != null) {
            // A reused view keeps the ViewHolder that was attached when it was inflated, so no
            // findViewById calls happen on recycled rows.
            itemView = convertView;
            vh = (ViewHolder) convertView.getTag();
        }
        else {
            itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.smarty_list_item_avatar_with_status, parent, false);
            vh = new ViewHolder();
            vh.image  = (MaskedImageView)itemView.findViewById(R.id.smarty__list_item_avatar_with_status__image);
            vh.status = (ImageView)itemView.findViewById(R.id.smarty__list_item_avatar_with_status__status);
            vh.text   = (TextView)itemView.findViewById(R.id.smarty__list_item_avatar_with_status__text);
            itemView.setTag(vh);
        }

        Resource resource = dataProvider.getAvatarResource();
        resource.load(context).into(vh.image);

        vh.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The context is read from itemView when the tap happens rather than captured at
                // bind time.
                dataProvider.onClick(itemView.getContext(), onDataSetChanged);
            }
        });

        vh.image.setBackgroundDrawable(dataProvider.getAvatarMaskDrawable());
        // The status icon is reset on every bind, so a recycled row cannot keep the previous
        // item's status.
        vh.status.setImageDrawable(dataProvider.getStatusDrawable());

        vh.text.setText(dataProvider.getText());

        return itemView;
    }

    public interface DataProvider {
        Resource getAvatarResource();
        Drawable getAvatarMaskDrawable();
        Drawable getStatusDrawable();
        String getText();
        void onClick(Context context, Runnable onComplete);
    }

    private class ViewHolder {
        MaskedImageView   image;
        ImageView         status;
        TextView          text;
    }
}
