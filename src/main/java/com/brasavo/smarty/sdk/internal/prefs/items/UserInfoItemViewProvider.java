/*
 * Renders a user-info row with a masked avatar, a status icon, the display name and, on the second
 * line, the value of getName, all read from a DataProvider on every bind. The row is inflated
 * once, and its child views are cached in a ViewHolder stored in the view's tag for reuse.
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

public class UserInfoItemViewProvider implements ItemViewProvider {

    /**
     * Every getter is called on each bind; getAvatarResource must return non-null because its
     * result is loaded directly.
     */
    public interface DataProvider {
        Resource getAvatarResource();
        Drawable getAvatarMaskDrawable();
        Drawable getStatusDrawable();
        String getDisplayName();
        String getName();
    }

    private class ViewHolder {

        MaskedImageView avatar;
        ImageView status;
        TextView text;
        TextView textStatus;

    }

    private DataProvider dataProvider;

    public UserInfoItemViewProvider(DataProvider dataProvider) {
        this.dataProvider = dataProvider;
    }

    @Override
    public Type getItemViewType() {
        return Type.USER_INFO;
    }

    @Override
    public View getItemView(int position, View view, ViewGroup parent, Runnable onDataSetChanged) {
        ViewHolder viewHolder;
        final Context context = parent.getContext();
        // A recycled view is assumed to have been inflated here, since its tag is cast to this
        // class's ViewHolder.
        if (view != null) {
            viewHolder = (ViewHolder) view.getTag();
        } else {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            view = inflater.inflate(R.layout.smarty_list_item_user_info, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.avatar = (MaskedImageView)view.findViewById(R.id.smarty__list_item_user_info__avatar);
            viewHolder.status = (ImageView)view.findViewById(R.id.smarty__list_item_user_info__status);
            viewHolder.text = (TextView)view.findViewById(R.id.smarty__list_item_user_info__text_name);
            viewHolder.textStatus = (TextView)view.findViewById(R.id.smarty__list_item_user_info__text_status);
            view.setTag(viewHolder);
        }
        // The avatar resource loads itself into the masked image view with the parent's context,
        // and the mask drawable then becomes that view's background.
        dataProvider.getAvatarResource().load(context).into(viewHolder.avatar);
        viewHolder.avatar.setBackgroundDrawable(dataProvider.getAvatarMaskDrawable());
        // The status image is replaced on every bind so a reused row never keeps another user's
        // icon.
        viewHolder.status.setImageDrawable(dataProvider.getStatusDrawable());
        viewHolder.text.setText(dataProvider.getDisplayName());
        viewHolder.textStatus.setText(dataProvider.getName());
        return view;
    }
}
