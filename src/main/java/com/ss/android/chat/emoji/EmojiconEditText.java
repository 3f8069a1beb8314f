/*
 * Edit text that turns emoji in its editable text into spans through EmojiconHelper each time the
 * text changes. The emoji size, alignment and system-default flag come from the Emojicon styleable
 * attributes when the view is inflated, and the text size is recorded alongside them.
 */
package com.ss.android.chat.emoji;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.AppCompatEditText;
import android.text.style.DynamicDrawableSpan;
import android.util.AttributeSet;

import com.ss.android.chat.R;

public class EmojiconEditText extends AppCompatEditText {

    private int emojiconSize;
    private int alignment;
    private int textSize;
    private boolean useSystemDefault = false;

    public EmojiconEditText(Context context) {
        super(context);
        // Without attributes, alignment stays 0, which is DynamicDrawableSpan.ALIGN_BOTTOM rather
        // than the ALIGN_BASELINE default used for inflated views.
        emojiconSize = (int) getTextSize();
        textSize = (int) getTextSize();
    }

    public EmojiconEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(attrs);
    }

    public EmojiconEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(attrs);
    }


    private void initAttributes(AttributeSet attrs) {
        TypedArray array = getContext().obtainStyledAttributes(attrs, R.styleable.Emojicon);
        // The emoji size falls back to the current text size in pixels when the attribute is
        // absent.
        emojiconSize = (int) array.getDimension(R.styleable.Emojicon_emojiconSize, getTextSize());
        alignment = array.getInt(R.styleable.Emojicon_emojiconAlignment, DynamicDrawableSpan.ALIGN_BASELINE);
        useSystemDefault = array.getBoolean(R.styleable.Emojicon_emojiconUseSystemDefault, false);
        array.recycle();
        textSize = (int) getTextSize();
        // Setting the current text again triggers onTextChanged, so the spans are rebuilt with the
        // sizes and flags just read.
        setText(getText());
    }


    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        updateEmojicon();
    }


    /**
     * The new size is applied to the current text at once, without waiting for an edit.
     */
    public void setEmojiconSize(int emojiconSize) {
        this.emojiconSize = emojiconSize;
        updateEmojicon();
    }

    private void updateEmojicon() {
        EmojiconHelper.addEmojis(getContext(), getText(), emojiconSize, alignment, textSize, useSystemDefault);
    }


    public void setUseSystemDefault(boolean useSystemDefault) {
        // Unlike setEmojiconSize, this does not rebuild the spans; the new flag is used on the
        // next text change.
        this.useSystemDefault = useSystemDefault;
    }
}
