/*
 * Builds and rebinds a list row for one match: the date, one nested sub-row per player and the
 * duration, all read from the DataProvider given at construction. getItemView either inflates the
 * row layout or reuses a recycled one through the ViewHolder kept in its tag, then calls
 * getPlayerRowView for each player to fill an existing nested row or create a new one. A click on
 * a player row goes back to the DataProvider with that player's index and the change callback
 * passed into getItemView.
 */
package com.brasavo.smarty.sdk.internal.prefs.items;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brasavo.smarty.sdk.R;
import com.brasavo.smarty.sdk.Resource;
import com.brasavo.smarty.sdk.internal.utils.AndroidUtils;

import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.NumberFormat;
import java.util.List;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MatchHistoryItemViewProvider implements ItemViewProvider {

    private static final Logger logger = LoggerFactory.getLogger(MatchHistoryItemViewProvider.class);

    private DataProvider dataProvider;

    /**
     * Supplies the values for one match; every getter is called again on each bind, so the row
     * shows whatever the provider returns at that moment.
     */
    public interface DataProvider {
        Timestamp getMatchDate();
        Integer getDuration();
        List<PlayerItem> getPlayers();
        void onPlayerItemClick(Context context, int idx, Runnable onDataSetChanged);
    }

    /**
     * Plain data for one player row; avatar must be non-null because getPlayerRowView loads it
     * without a check.
     */
    public static class PlayerItem {
        public Resource avatar;
        public Drawable avatarMask;
        public String displayName;
        public boolean winner;
        public long score;
    }

    /**
     * Caches the row's child views so a recycled row is rebound without repeating the findViewById
     * lookups.
     */
    private class ViewHolder {

        TextView date;
        LinearLayout playersContainer;
        TextView duration;

    }

    private class PlayerViewHolder {

        ImageView avatar;
        TextView displayName;
        ImageView winnerFlag;
        TextView score;

    }

    public MatchHistoryItemViewProvider(DataProvider dataProvider) {
        this.dataProvider = dataProvider;
    }

    @Override
    public Type getItemViewType() {
        return Type.MATCH_HISTORY;
    }

    @Override
    public View getItemView(int position, View view, ViewGroup parent, Runnable onDataSetChanged) {
        ViewHolder viewHolder;
        final Context context = parent.getContext();
        // A recycled view is assumed to have been inflated by this method, since its tag is cast
        // to ViewHolder.
        if (view != null) {
            viewHolder = (ViewHolder) view.getTag();
        } else {
            LayoutInflater inflater = LayoutInflater.from(context);
            view = inflater.inflate(R.layout.smarty_list_item_match, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.date = (TextView)view.findViewById(R.id.smarty__list_item_match__text_date);
            viewHolder.playersContainer = (LinearLayout)view.findViewById(R.id.smarty__list_item_match__container_players);
            viewHolder.duration = (TextView)view.findViewById(R.id.smarty__list_item_match__text_duration);
            view.setTag(viewHolder);
        }

        // Set background
        Drawable bgDrawable;
        // Even positions get the even background and odd ones the odd background (0 and 2 even, 1
        // and 3 odd), giving striped rows; it is set on every bind because a recycled view may
        // carry the other stripe.
        if (position % 2 == 0) {
            bgDrawable = AndroidUtils.getDrawable(context, R.drawable.smarty_listview_bg_even, context.getTheme());
        } else {
            bgDrawable = AndroidUtils.getDrawable(context, R.drawable.smarty_listview_bg_odd, context.getTheme());
        }
        view.setBackground(bgDrawable);

        // Date
        DateFormat format = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM, Locale.getDefault());
        // The date is formatted with medium date and time styles in the device's default locale.
        viewHolder.date.setText(format.format(dataProvider.getMatchDate()));

        // Players
        List<PlayerItem> players = dataProvider.getPlayers();
        // Nested player rows already in the container are reused, and the loop runs to the larger
        // of the player count and the row count. With 4 rows and 2 players, rows 0 and 1 are
        // rebound and rows 2 and 3 hidden; with 4 rows and 5 players, rows 0 to 3 are rebound and
        // row 4 is inflated and appended.
        int rowsCount = viewHolder.playersContainer.getChildCount();
        for (int i = 0; i < Math.max(players.size(), rowsCount); i++) {
            if (i < players.size()) {
                PlayerItem player = players.get(i);
                if (i < rowsCount) {
                    View playerView = getPlayerRowView(i, player, viewHolder.playersContainer.getChildAt(i), viewHolder.playersContainer, dataProvider, onDataSetChanged);
                    // Visibility is reset because an earlier bind with fewer players may have
                    // hidden this row.
                    playerView.setVisibility(View.VISIBLE);
                } else {
                    View playerView = getPlayerRowView(i, player, null, viewHolder.playersContainer, dataProvider, onDataSetChanged);
                    viewHolder.playersContainer.addView(playerView);
                    playerView.setVisibility(View.VISIBLE);
                }
            } else {
                if (i < rowsCount) {
                    // Surplus rows are set to GONE rather than removed, so a later match with more
                    // players can reuse them.
                    viewHolder.playersContainer.getChildAt(i).setVisibility(View.GONE);
                }
            }
        }

        // Duration
        String durationString = String.format(Locale.US, "%s %s %s", context.getString(R.string.smarty__match_history__text_duration), NumberFormat.getInstance().format(dataProvider.getDuration()), context.getString(R.string.smarty__common__text_abbreviation_second));
        // The text joins the label, the duration in the default-locale number format (1234 becomes
        // "1,234" in a US locale) and the seconds abbreviation, separated by spaces.
        viewHolder.duration.setText(durationString);

        return view;
    }

    /**
     * Fills one player row and inflates it when view is null; parent supplies only the context and
     * layout params, so the caller must add a new row to the container itself.
     */
    public View getPlayerRowView(int idx, PlayerItem player, View view, ViewGroup parent, DataProvider dataProvider, Runnable onDataSetChanged) {
        PlayerViewHolder viewHolder;
        final Context context = parent.getContext();
        if (view != null) {
            viewHolder = (PlayerViewHolder) view.getTag();
        } else {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            view = inflater.inflate(R.layout.smarty_list_item_match_player, parent, false);

            viewHolder = new PlayerViewHolder();
            viewHolder.avatar = (ImageView)view.findViewById(R.id.smarty__list_item_match_player__image_avatar);
            viewHolder.displayName = (TextView)view.findViewById(R.id.smarty__list_item_match_player__text_display_name);
            viewHolder.winnerFlag = (ImageView)view.findViewById(R.id.smarty__list_item_match_player__image_winner_flag);
            viewHolder.score = (TextView)view.findViewById(R.id.smarty__list_item_match_player__text_score);
            view.setTag(viewHolder);
        }

        final View clickableView = view;
        // The listener is replaced on every bind, so a reused row reports the index it shows now
        // and not the one it was created for.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dataProvider.onPlayerItemClick(clickableView.getContext(), idx, onDataSetChanged);
            }
        });

        player.avatar.load(context).into(viewHolder.avatar);
        // The mask drawable is set as the image view's background, behind the loaded avatar.
        viewHolder.avatar.setBackgroundDrawable(player.avatarMask);
        viewHolder.displayName.setText(player.displayName);
        // INVISIBLE rather than GONE keeps the flag's space in the layout for players who did not
        // win.
        viewHolder.winnerFlag.setVisibility(player.winner ? View.VISIBLE : View.INVISIBLE);
        viewHolder.score.setText(NumberFormat.getInstance().format(player.score));
        return view;
    }
}
