package com.ss.android.chat.emoji;

import com.ss.android.chat.ui.widget.express.ExpressItem;

/**
 * One emoji of the emoji panel (item type 1): its text.
 */
public class Emojicon extends ExpressItem {
    private String emoji;

    public Emojicon(String emoji) {
        super(1);
        this.emoji = emoji;
    }

    public static Emojicon fromCodePoint(int codePoint) {
        return new Emojicon(new String(Character.toChars(codePoint)));
    }

    public static Emojicon fromChar(char ch) {
        return new Emojicon(Character.toString(ch));
    }

    public String getEmoji() {
        return emoji;
    }
}
