/*
 * Event that reports whether the filter panel is shown and collapsed; both default to false, and
 * it is typed as UI.
 */
package com.lemon.faceu.filter.event;

import com.lm.components.thread.event.Event;

public class FilterPanelStatusEvent extends Event {
    public boolean isShow = false;
    public boolean isCollapsed = false;

    public FilterPanelStatusEvent() {
        id = "FilterPanelStatusEvent";
        eventType = EventType.UI;
    }
}
