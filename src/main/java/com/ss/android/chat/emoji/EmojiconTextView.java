/*
 * Text view that copies any non-empty text into a SpannableStringBuilder and lets EmojiconHelper
 * add emoji spans before the text is shown. Size, alignment, the textStart/textLength range and
 * the system-default flag come from the Emojicon styleable attributes. Without attributes, the
 * emoji size is the text size and the other fields keep their defaults.
 */
package com.ss.android.chat.emoji;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.AppCompatTextView;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.DynamicDrawableSpan;
import android.util.AttributeSet;
import android.widget.TextView;

import com.ss.android.chat.R;

public class EmojiconTextView extends AppCompatTextView {

    private int emojiconSize;
    private int alignment;
    private int textSize;
    private int textStart = 0;
    /**
     * Passed unchanged to EmojiconHelper along with textStart; these two are the range values used
     * when no attribute sets them.
     */
    private int textLength = -1;
    private boolean useSystemDefault = false;

    public EmojiconTextView(Context context) {
        super(context);
        initAttributes(null);
    }

    public EmojiconTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(attrs);
    }

    public EmojiconTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(attrs);
    }

    /**
     * textSize is read first, on both paths, because every later setText passes it to
     * EmojiconHelper.
     */
    private void initAttributes(AttributeSet attrs) {
        textSize = (int) getTextSize();
        if (attrs == null) {
            emojiconSize = (int) getTextSize();
        } else {
            TypedArray array = getContext().obtainStyledAttributes(attrs, R.styleable.Emojicon);
            emojiconSize = (int) array.getDimension(R.styleable.Emojicon_emojiconSize, getTextSize());
            alignment = array.getInt(R.styleable.Emojicon_emojiconAlignment, DynamicDrawableSpan.ALIGN_BASELINE);
            textStart = array.getInteger(R.styleable.Emojicon_emojiconTextStart, 0);
            textLength = array.getInteger(R.styleable.Emojicon_emojiconTextLength, -1);
            useSystemDefault = array.getBoolean(R.styleable.Emojicon_emojiconUseSystemDefault, false);
            array.recycle();
        }

        // Re-setting the current text runs it through the overridden setText again, now with the
        // attributes read above.
        setText(getText());
    }

    @Override
    public void setText(CharSequence text, TextView.BufferType type) {
        SpannableStringBuilder builder = null;
        // Null or empty text skips the helper and is passed to the superclass as given.
        if (!TextUtils.isEmpty(text)) {
            // Spans are added to a copy, so the CharSequence the caller passed in is left
            // unchanged.
            builder = new SpannableStringBuilder(text);
            EmojiconHelper.addEmojis(getContext(), builder, emojiconSize, alignment, textSize, textStart, textLength, useSystemDefault);
        }
        super.setText(builder != null ? builder : text, type);
    }

    public void setEmojiconSize(int emojiconSize) {
        this.emojiconSize = emojiconSize;
        // TextView's setText(CharSequence) hands off to setText(CharSequence, BufferType), so this
        // still goes through the override and rebuilds the spans with the new size.
        super.setText(getText());
    }

    public void setUseSystemDefault(boolean useSystemDefault) {
        // Takes effect only on the next setText call; the text already shown keeps its spans.
        this.useSystemDefault = useSystemDefault;
    }
}
