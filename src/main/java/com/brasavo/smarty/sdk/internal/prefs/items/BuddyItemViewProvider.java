/*
 * Binds a buddy row showing an avatar with its mask, a status icon, a name and a status line, all
 * taken from the DataProvider. The views are inflated once and cached in a ViewHolder kept as the
 * view's tag. Every call rewrites all five visual parts, so recycled rows carry nothing over. The
 * provider sets no click listener of its own.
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

public class BuddyItemViewProvider implements ItemViewProvider {

    private DataProvider dataProvider;

    public BuddyItemViewProvider(DataProvider dataProvider) {
        this.dataProvider = dataProvider;
    }

    @Override
    public Type getItemViewType() {
        return Type.BUDDY;
    }

    @Override
    public View getItemView(int position, View convertView, ViewGroup parent, Runnable onDataSetChanged) {
        ViewHolder vh;

        // The parent's context is used to load the avatar, so loading works the same way for new
        // and recycled rows.
        Context context = parent.getContext();

        if (convertView != null) {
            vh = (ViewHolder) convertView.getTag();
        }
        else {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.smarty_list_item_buddy, parent, false);
            vh = new ViewHolder();
            vh.avatar     = (ImageView)convertView.findViewById(R.id.smarty__list_item_buddy__avatar);
            vh.status     = (ImageView)convertView.findViewById(R.id.smarty__list_item_buddy__status);
            vh.text       = (TextView)convertView.findViewById(R.id.smarty__list_item_buddy__text_name);
            vh.textStatus = (TextView)convertView.findViewById(R.id.smarty__list_item_buddy__text_status);
            convertView.setTag(vh);
        }

        Resource resource = dataProvider.getAvatarResource();
        resource.load(context).into(vh.avatar);
        // The mask drawable sits as the background behind whatever image the Resource loads into
        // the avatar view.
        vh.avatar.setBackgroundDrawable(dataProvider.getAvatarMaskDrawable());
        vh.status.setImageDrawable(dataProvider.getStatusDrawable());
        // Name and status text go to separate TextViews: the name to text, the status line to
        // textStatus.
        vh.text.setText(dataProvider.getName());
        vh.textStatus.setText(dataProvider.getStatusText());

        return convertView;
    }

    public interface DataProvider {
        Resource getAvatarResource();
        Drawable getAvatarMaskDrawable();
        Drawable getStatusDrawable();
        String getName();
        String getStatusText();
    }

    private class ViewHolder {
        ImageView avatar;
        ImageView status;
        TextView  text;
        TextView  textStatus;
    }
}
