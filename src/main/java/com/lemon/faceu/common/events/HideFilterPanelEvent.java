/*
 * UI event with no payload whose id is taken from the static ID field.
 */
package com.lemon.faceu.common.events;

import com.lm.components.thread.event.Event;

public class HideFilterPanelEvent extends Event {

    public static String ID = "hide_filter_panel_event";

    public HideFilterPanelEvent() {
        id = ID;
        eventType = EventType.UI;
    }
}
