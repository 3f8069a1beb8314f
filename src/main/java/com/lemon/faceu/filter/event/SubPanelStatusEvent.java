package com.lemon.faceu.filter.event;

import com.lm.components.thread.event.Event;

/**
 * Posted by the beauty panel when its sub selector opens or closes.
 */
public class SubPanelStatusEvent extends Event {
    public boolean isShow = false;

    public SubPanelStatusEvent() {
        id = "SubPanelStatusEvent";
        eventType = EventType.UI;
    }
}
