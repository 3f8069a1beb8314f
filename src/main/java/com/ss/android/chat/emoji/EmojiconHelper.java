package com.ss.android.chat.emoji;

import android.content.Context;
import android.text.Spannable;

/**
 * Puts emoji images over the emoji characters of a text. The app ships no emoji images, so the
 * characters stay as text and the system font draws them (what useSystemDefault asks for).
 */
public class EmojiconHelper {
    public static void addEmojis(Context context, Spannable text, int emojiSize, int alignment, int textSize,
                                 boolean useSystemDefault) {
        addEmojis(context, text, emojiSize, alignment, textSize, 0, -1, useSystemDefault);
    }

    public static void addEmojis(Context context, Spannable text, int emojiSize, int alignment, int textSize,
                                 int index, int length, boolean useSystemDefault) {
    }
}
