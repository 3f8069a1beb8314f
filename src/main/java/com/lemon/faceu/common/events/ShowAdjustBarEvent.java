/*
 * UI event carrying a visibility flag and a bar type, both public fields that the getters return
 * unchanged.
 */
package com.lemon.faceu.common.events;

import com.lm.components.thread.event.Event;

public class ShowAdjustBarEvent extends Event {
    public boolean isShow;

    public int barType;

    public boolean isShow() {
        return isShow;
    }

    public int getBarType() {
        return barType;
    }

    public ShowAdjustBarEvent() {
        id = "ShowAdjustBarEvent";
        eventType = EventType.UI;
    }
}
