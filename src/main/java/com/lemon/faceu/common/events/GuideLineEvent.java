/*
 * UI event carrying a read-only open flag; its id comes from overriding getId rather than
 * assigning the id field.
 */
package com.lemon.faceu.common.events;

import com.lm.components.thread.event.Event;

/**
 * 网格线
 */
public class GuideLineEvent extends Event {
    private boolean isOpen;

    public GuideLineEvent(boolean isOpen){
        this.isOpen = isOpen;
        eventType = EventType.UI;
    }

    public boolean isOpen() {
        return isOpen;
    }

    @Override
    public String getId() {
        return "GuideLineEvent";
    }
}
