/*
 * Constructing one sets the inherited id to this class's ID and eventType to ORIGINAL.
 */
package com.lemon.faceu.common.events;

import com.lm.components.thread.event.Event;

public class FirstDrawFrameEvent extends Event {

    public static final String ID = "g";

    public FirstDrawFrameEvent() {
        id = ID;
        eventType = EventType.ORIGINAL;
    }
}
