/*
 * Emoji item with public text fields; its constructor always sets type 0.
 */
package com.ss.android.chat.ui.widget.express;

/**
 * 表情
 */
public class ExpressEmoji extends ExpressItem {
    public String code;
    public String alias;
    public String label;
    public String tag;
    public String resName;

    protected ExpressEmoji() {
        super(0);
    }
}
