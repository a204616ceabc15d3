/*
 * Binds a leaderboard row with rank, avatar, name and score, all from the DataProvider.
 * Highlighted entries show rank, name and score in bold. The rank appears either as a
 * locale-formatted number or through a string resource, depending on isRankInPercent. The whole
 * row is clickable, and taps go to the provider with onDataSetChanged as its completion callback.
 */
package com.brasavo.smarty.sdk.internal.prefs.items;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.brasavo.smarty.sdk.R;
import com.brasavo.smarty.sdk.Resource;

import java.text.NumberFormat;

public class LeaderItemViewProvider implements ItemViewProvider {

    private DataProvider dataProvider;

    public LeaderItemViewProvider(DataProvider dataProvider) {
        this.dataProvider = dataProvider;
    }

    @Override
    public Type getItemViewType() {
        return Type.LEADER;
    }

    @Override
    public View getItemView(int position, View convertView, ViewGroup parent, final Runnable onDataSetChanged) {
        ViewHolder vh;

        Context context = parent.getContext();

        final View itemView;
        if (convertView != null) {
            itemView = convertView;
            vh = (ViewHolder) convertView.getTag();
        }
        else {
            itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.smarty_list_item_leader, parent, false);
            vh = new ViewHolder();
            vh.rank    = (TextView)itemView.findViewById(R.id.smarty__list_item_leader__text_rank);
            vh.avatar  = (ImageView)itemView.findViewById(R.id.smarty__list_item_leader__image_avatar);
            vh.name    = (TextView)itemView.findViewById(R.id.smarty__list_item_leader__text_name);
            vh.score   = (TextView)itemView.findViewById(R.id.smarty__list_item_leader__text_score);
            itemView.setTag(vh);
        }

        // The listener sits on the whole row, not on a child view, and is replaced on every bind
        // so it always refers to the current provider callback.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dataProvider.onClick(v.getContext(), onDataSetChanged);
            }
        });

        // With a null family, setTypeface applies the style to the default typeface. Setting
        // NORMAL when the row is not highlighted clears bold left on a recycled row.
        vh.rank.setTypeface(null, dataProvider.isHighlighted() ? Typeface.BOLD : Typeface.NORMAL);
        vh.name.setTypeface(null, dataProvider.isHighlighted() ? Typeface.BOLD : Typeface.NORMAL);
        vh.score.setTypeface(null, dataProvider.isHighlighted() ? Typeface.BOLD : Typeface.NORMAL);

        if (!dataProvider.isRankInPercent()) {
            // NumberFormat.getInstance uses the default locale, so a rank of 1234 shows as "1,234"
            // in an English locale.
            vh.rank.setText(NumberFormat.getInstance().format(dataProvider.getRank()));
        }
        else {
            // The int rank is the format argument of smarty__leaderboard__text_rank_top, so that
            // resource decides how the percentage rank reads.
            vh.rank.setText(itemView.getContext().getString(R.string.smarty__leaderboard__text_rank_top, dataProvider.getRank()));
        }

        Resource resource = dataProvider.getAvatarResource();
        resource.load(context).into(vh.avatar);
        vh.avatar.setBackgroundDrawable(dataProvider.getAvatarMaskDrawable());
        vh.name.setText(dataProvider.getName());
        // The long score gets locale grouping as well; 1234567 shows as "1,234,567" in an English
        // locale.
        vh.score.setText(NumberFormat.getInstance().format(dataProvider.getScore()));

        return itemView;
    }

    public interface DataProvider {
        boolean isHighlighted();

        /**
         * Chooses between the plain numeric rank and the resource-formatted rank in getItemView.
         */
        boolean isRankInPercent();

        int getRank();
        Resource getAvatarResource();
        Drawable getAvatarMaskDrawable();
        String getName();
        long getScore();
        void onClick(Context context, Runnable onComplete);
    }

    private class ViewHolder {
        TextView  rank;
        ImageView avatar;
        TextView  name;
        TextView  score;
    }
}
