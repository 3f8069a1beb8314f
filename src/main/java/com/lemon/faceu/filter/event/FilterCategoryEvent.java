package com.lemon.faceu.filter.event;

import com.lm.components.thread.event.Event;

/**
 * Posted by the beauty panel when its current category changes.
 */
public class FilterCategoryEvent extends Event {
    public String category;

    public FilterCategoryEvent(String category) {
        id = "FilterCategoryEvent";
        eventType = EventType.UI;
        this.category = category;
    }
}
