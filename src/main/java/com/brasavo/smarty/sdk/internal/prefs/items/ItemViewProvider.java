package com.brasavo.smarty.sdk.internal.prefs.items;

import android.view.View;
import android.view.ViewGroup;

/**
 * Draws one kind of list row. Rows of different types never share a recycled view; AVATAR stands
 * for both avatar rows, with and without status, which no list holds together.
 */
public interface ItemViewProvider {

    Type getItemViewType();

    /**
     * convertView is null or a view this provider made earlier; onDataSetChanged redraws the list.
     */
    View getItemView(int position, View convertView, ViewGroup parent, Runnable onDataSetChanged);

    enum Type {
        ACTIVITY_INDICATOR,
        AVATAR,
        BUDDY,
        BUTTON,
        BUTTON2,
        HORIZONTAL_LINE,
        IMAGE_TEXT_WITH_SUBTEXT,
        LEADER,
        MATCH_HISTORY,
        TEXT_WITH_SUBTEXT,
        USER_INFO
    }
}
