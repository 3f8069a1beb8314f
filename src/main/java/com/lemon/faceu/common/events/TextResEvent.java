/*
 * UI event carrying a string resource ID and a color. Its id is the fixed string
 * "WaterMarkTipsEvent" rather than the class name, so receivers must match on that string.
 */
package com.lemon.faceu.common.events;

import android.support.annotation.StringRes;

import com.lm.components.thread.event.Event;

public class TextResEvent extends Event {
    @StringRes
    private int textResId;
    private int color;

    public TextResEvent(@StringRes int textResId, int color) {
        id = "WaterMarkTipsEvent";
        eventType = EventType.UI;
        this.textResId = textResId;
        this.color = color;
    }

    public int getColor() {
        return color;
    }

    @StringRes
    public int getTextResId() {
        return textResId;
    }
}
