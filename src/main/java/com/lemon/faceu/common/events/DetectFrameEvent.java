/*
 * Event whose constructor stamps the inherited id and eventType fields with ID and ORIGINAL.
 */
package com.lemon.faceu.common.events;

import com.lm.components.thread.event.Event;

public class DetectFrameEvent extends Event {

    public static final String ID = "h";

    public DetectFrameEvent() {
        id = ID;
        eventType = EventType.ORIGINAL;
    }
}
