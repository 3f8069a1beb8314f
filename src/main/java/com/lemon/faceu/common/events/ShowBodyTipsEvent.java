/*
 * UI event carrying tip text and a forceShow flag, both set from its constructor under a fixed id.
 */
package com.lemon.faceu.common.events;

import com.lm.components.thread.event.Event;

public class ShowBodyTipsEvent extends Event {
    public String mText; // 要显示的文字
    public boolean forceShow;
    public ShowBodyTipsEvent(String text, boolean forceShow) {
        this.eventType = EventType.UI;
        this.id = "ShowBodyTipsEvent";
        mText = text;
        this.forceShow = forceShow;
    }
}
