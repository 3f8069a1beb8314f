package com.ss.android.chat.ui.widget.express;

/**
 * A magic expression of the emoji menu (item type 2): name is the code that a magic message
 * carries, url the animation that the pager previews and the chat rows show (label), title its
 * display name (tag).
 */
public class EmojiconGroupItem extends ExpressEmoji {
    public String name;
    public String title;
    public String url;

    public EmojiconGroupItem(String name, String title, String url) {
        type = 2;
        code = this.name = name;
        tag = this.title = title;
        label = alias = this.url = url;
    }
}
