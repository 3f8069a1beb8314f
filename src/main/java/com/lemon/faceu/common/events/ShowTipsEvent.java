/*
 * UI event carrying tip text, gravity, a length and a y offset, all passed to the constructor and
 * stored unchanged.
 */
package com.lemon.faceu.common.events;

import com.lm.components.thread.event.Event;

public class ShowTipsEvent extends Event {
    public String mText; // 要显示的文字
    public int gravity; // 要显示的位置
    public int mLength; // 时长
    public int yOffset;


    public ShowTipsEvent(String text, int grav, int len, int yOffset) {
        this.id = "ShowTipsEvent";
        mText = text;
        gravity = grav;
        mLength = len;
        this.yOffset = yOffset;
        this.eventType = EventType.UI;
    }
}
