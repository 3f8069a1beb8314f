/*
 * Event with no payload that only sets its fixed id.
 */
package com.lemon.faceu.common.events;

import com.lm.components.thread.event.Event;

public class AppLogConfigUpdateEvent extends Event {
    public AppLogConfigUpdateEvent() {
        id = "AppLogConfigUpdateEvent";
    }
}
