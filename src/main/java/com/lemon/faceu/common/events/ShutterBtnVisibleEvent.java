/*
 * UI event carrying a single visible flag for the shutter button, under a fixed id.
 */
package com.lemon.faceu.common.events;

import com.lm.components.thread.event.Event;

public class ShutterBtnVisibleEvent extends Event {
    public boolean visible;

    public ShutterBtnVisibleEvent(boolean v) {
        this.id = "ShutterBtnVisibleEvent";
        this.visible = v;
        this.eventType = EventType.UI;
    }
}
