/*
 * Event carrying a filter name and a result code, both set by the sender after construction.
 */
package com.lemon.faceu.common.events;

import com.lm.components.thread.event.Event;

public class FilterUseEvent extends Event {
    public String filterName;
    public int resultCode;

    public FilterUseEvent() {
        id = "FilterUseEvent";
    }
}
