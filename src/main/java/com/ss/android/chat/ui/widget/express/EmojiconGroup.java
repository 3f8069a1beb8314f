/*
 * A group of express items together with its icon and title resource ids and a column count. The
 * three-argument constructor sets columns to 1 and the four-argument one overrides it; the
 * no-argument constructor leaves columns at 0 and the list null.
 */
package com.ss.android.chat.ui.widget.express;

import java.util.List;

public class EmojiconGroup {
    private int iconRes;
    private int titleRes;
    private List<? extends ExpressItem> emojicons;
    private int columns;

    public EmojiconGroup() {
    }

    public EmojiconGroup(int iconRes, int titleRes, List<? extends ExpressItem> emojicons) {
        this.iconRes = iconRes;
        this.titleRes = titleRes;
        this.emojicons = emojicons;
        columns = 1;
    }

    /**
     * columns 2 makes a magic group: big items and no delete key.
     */
    public EmojiconGroup(int iconRes, int titleRes, List<? extends ExpressItem> emojicons, int columns) {
        this(iconRes, titleRes, emojicons);
        this.columns = columns;
    }

    public List<? extends ExpressItem> getEmojicons() {
        return emojicons;
    }

    public int getIconRes() {
        return iconRes;
    }

    public int getTitleRes() {
        return titleRes;
    }

    public int getColumns() {
        return columns;
    }
}
