/*
 * Shows up to three chat lines stacked vertically, with the newest at the top. addMessage pushes
 * the existing lines down one slot and drops the oldest. removeMessage finds a line by its tag and
 * moves the lines below it up. Each sender's name is coloured with a colour picked at random from
 * a resource array and remembered in a static map, which every instance shares until clearColors
 * runs. Single mode hides every line except the first, and also hides the from-app view. A click
 * on a line passes that line's tag to the listener.
 */
package com.ss.android.eyeu.chat.magic;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.util.ArrayMap;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ss.android.eyeu.R;
import com.ss.android.eyeu.common.main.EyeUApplication;

import java.util.Random;

public class MagicChatView extends LinearLayout implements View.OnClickListener {
    private OnItemClickListener itemClickListener;
    /**
     * Slot 0 holds the newest line. A non-null tag marks a slot as filled, and getSize,
     * addMessage, removeAt and setSingleMode all rely on that.
     */
    TextView[] textViews = new TextView[3];
    /**
     * Maps a sender name to its chosen colour. It is static, so all views agree on a sender's
     * colour, and entries stay until clearColors is called.
     */
    static ArrayMap<String, Integer> senderColors = new ArrayMap<>();
    /**
     * Read once, when the class is loaded, from the application instance's resources.
     */
    private static int[] textColors = EyeUApplication.getInstance().getResources().getIntArray(R.array.magic_text_array);
    private boolean singleMode;
    View fromAppView;

    @Override
    public void onClick(View v) {
        TextView textView = (TextView) v;
        if (itemClickListener != null) {
            // The line's tag is passed as both arguments. addMessage stores only String tags, and
            // removeAt copies those tags, so the cast holds for filled lines.
            itemClickListener.onItemClick(textView.getTag(), (String) textView.getTag());
        }
    }

    public interface OnItemClickListener {
        void onItemClick(Object item, String tag);
    }

    public MagicChatView(Context context) {
        super(context);
        initViews();
    }

    public MagicChatView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public MagicChatView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public MagicChatView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews();
    }

    private void initViews() {
        // Inflates the layout with this view as the parent, so the three text views and the
        // from-app view become its children.
        LayoutInflater.from(getContext()).inflate(R.layout.view_magic_chat, this);
        setOrientation(VERTICAL);
        textViews[0] = (TextView) findViewById(R.id.text1);
        textViews[0].setOnClickListener(this);
        textViews[1] = (TextView) findViewById(R.id.text2);
        textViews[1].setOnClickListener(this);
        textViews[2] = (TextView) findViewById(R.id.text3);
        textViews[2].setOnClickListener(this);
        fromAppView = findViewById(R.id.from_app);
    }

    /**
     * Returns the colour already stored for this sender. Otherwise it picks a new colour and
     * stores it, so the same sender keeps one colour on later calls.
     */
    private static int pickColor(String source) {
        Integer color = senderColors.get(source);
        if (color != null) {
            return color;
        }
        // nextInt(length) gives an index from 0 to length-1. An empty colour array makes nextInt
        // throw IllegalArgumentException.
        int rand = Math.abs(new Random().nextInt(textColors.length));
        color = textColors[rand];
        senderColors.put(source, color);
        return color;
    }

    public static void clearColors() {
        senderColors.clear();
    }

    public SpannableString createSpannableText(String sender, String broadcast) {
        // The prefix ends with a full-width colon. For sender "Ann" and broadcast "hi", the text
        // is "Ann：hi", the prefix length is 4, characters 0 to 4 get the sender's colour, and
        // characters 4 to 6 are white.
        String prefix = sender + "：";
        SpannableString spannable = new SpannableString(prefix + broadcast);
        spannable.setSpan(new ForegroundColorSpan(pickColor(sender)), 0, prefix.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        spannable.setSpan(new ForegroundColorSpan(Color.WHITE), prefix.length(), spannable.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        return spannable;
    }

    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * Counts the slots whose tag is non-null, giving a value from 0 to 3.
     */
    public int getSize() {
        int size = 0;
        for (int i = 0; i < 3; i++) {
            if (textViews[i].getTag() != null) {
                size++;
            }
        }
        return size;
    }

    public void addMessage(@NonNull String tag, @NonNull String sender, @NonNull String message) {
        // Copies from the bottom up, so each slot takes its upper neighbour's content before that
        // neighbour is overwritten. Whatever was in slot 2 is lost. A slot that receives a null
        // tag keeps its current visibility, except in single mode, where slots 1 and 2 are always
        // hidden.
        for (int i = 2; i > 0; i--) {
            textViews[i].setText(textViews[i - 1].getText());
            textViews[i].setTag(textViews[i - 1].getTag());
            if (singleMode) {
                textViews[i].setVisibility(GONE);
            } else if (textViews[i].getTag() != null) {
                textViews[i].setVisibility(VISIBLE);
            }
        }
        textViews[0].setText(createSpannableText(sender, message));
        textViews[0].setTag(tag);
        textViews[0].setVisibility(VISIBLE);
    }

    /**
     * Matches tags with ==, so the caller must pass the same object that was given to addMessage;
     * an equal string in a different object does not match. If nothing matches, nothing changes.
     */
    public void removeMessage(@NonNull Object tag) {
        int index = 0;
        for (TextView textView : textViews) {
            if (tag == textView.getTag()) {
                removeAt(index);
                break;
            }
            index++;
        }
    }

    private void removeAt(int index) {
        // For index 0 or 1 the loop finishes with clearFrom set to 2. For index 2 the loop never
        // runs. Either way slot 2 ends up empty. Example: removing index 0 shifts slot 1 into slot
        // 0 and slot 2 into slot 1, then clears slot 2.
        int clearFrom = index == 2 ? 2 : 0;
        for (int i = index; i < 2; i++) {
            if (textViews[i + 1].getTag() != null) {
                textViews[i].setText(textViews[i + 1].getText());
                textViews[i].setTag(textViews[i + 1].getTag());
                // In single mode, only slot 0 is shown.
                textViews[i].setVisibility(singleMode && i > 0 ? GONE : VISIBLE);
            } else {
                textViews[i].setText(null);
                textViews[i].setTag(null);
                textViews[i].setVisibility(GONE);
            }
            clearFrom = i + 1;
        }
        while (clearFrom < 3) {
            textViews[clearFrom].setText(null);
            textViews[clearFrom].setTag(null);
            textViews[clearFrom].setVisibility(GONE);
            clearFrom++;
        }
    }

    /**
     * Turning single mode off shows the from-app view and every filled slot. Turning it on hides
     * slots 1 and 2 and the from-app view, and leaves slot 0 as it was.
     */
    public void setSingleMode(boolean singleMode) {
        this.singleMode = singleMode;
        if (!singleMode) {
            fromAppView.setVisibility(VISIBLE);
            for (TextView textView : textViews) {
                if (textView.getTag() != null) {
                    textView.setVisibility(VISIBLE);
                }
            }
        } else {
            for (int i = 1; i < textViews.length; i++) {
                fromAppView.setVisibility(GONE);
                textViews[i].setVisibility(GONE);
            }
        }
    }
}
