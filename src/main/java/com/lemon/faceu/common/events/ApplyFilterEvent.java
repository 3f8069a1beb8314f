/*
 * UI event carrying a filter ID; filterPath stays null unless a sender assigns it.
 */
package com.lemon.faceu.common.events;

import com.lm.components.thread.event.Event;

public class ApplyFilterEvent extends Event {
    public String filterPath;
    public long filterId;

    public ApplyFilterEvent(long filterId) {
        id = "ApplyFilterEvent";
        this.filterId = filterId;
        eventType = EventType.UI;
    }
}
