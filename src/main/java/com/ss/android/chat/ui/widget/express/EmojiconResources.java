package com.ss.android.chat.ui.widget.express;

import com.ss.android.chat.emoji.Emojicon;

/**
 * The items of the emoji menu's two groups. There is no magic expression (as
 * EmojiconData.groups, which the chat rows read, is empty too).
 */
public class EmojiconResources {
    public static final Emojicon[] EMOJIS = EmojiconData.emojicons;
    public static final EmojiconGroupItem[] MAGIC_ITEMS = {};

    /**
     * Returns the magic expression with this name, or null when none matches.
     */
    public static EmojiconGroupItem findItem(String name) {
        for (EmojiconGroupItem item : MAGIC_ITEMS) {
            if (item.name.equals(name)) {
                return item;
            }
        }
        return null;
    }
}
