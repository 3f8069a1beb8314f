/*
 * A LinearLayout base that holds a single listener; subclasses can reach it through the protected
 * field to report emoji clicks and backspace presses.
 */
package com.ss.android.chat.ui.widget.express;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class EmojiconMenu extends LinearLayout {

    protected EmojiconMenuListener listener;

    public EmojiconMenu(Context context) {
        super(context);
    }

    @SuppressLint("NewApi")
    public EmojiconMenu(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public EmojiconMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    public void setEmojiconMenuListener(EmojiconMenuListener listener) {
        this.listener = listener;
    }

    public interface EmojiconMenuListener {
        void onEmojiconClicked(ExpressItem emojicon);

        void onBackspaceClicked();
    }

}
