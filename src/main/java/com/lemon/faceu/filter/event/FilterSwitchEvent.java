/*
 * Event posted by FilterManager on a filter switch, carrying the filter name, its subtitle and a
 * direction that defaults to "next".
 */
package com.lemon.faceu.filter.event;

import com.lm.components.thread.event.Event;

public class FilterSwitchEvent extends Event {
    public String filterName;
    public String direction = DIRECTION_NEXT;
    public String filterSubtitle;

    public FilterSwitchEvent() {
        id = "FilterSwitchEvent";
    }

    public static String DIRECTION_NEXT = "next";
    public static String DIRECTION_PRE = "pre";
}
