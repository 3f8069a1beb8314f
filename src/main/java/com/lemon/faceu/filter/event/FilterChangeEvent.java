/*
 * Carries a filter change over the event bus under the id "FilterChangeEvent" and is dispatched as
 * a UI event. Sound playback defaults to on and btnType defaults to 0.
 */
package com.lemon.faceu.filter.event;

import com.lm.components.thread.event.Event;

public class FilterChangeEvent extends Event {
    public int type;
    public String path;
    public long version;
    public String category;
    public long resourceId;
    public boolean playSound = true;
    public int btnType = 0;
    public int sliderType;
    public String label;
    public long stamp;

    public FilterChangeEvent() {
        id = "FilterChangeEvent";
    }

    @Override
    public EventType getEventType() {
        return EventType.UI;
    }
}
