package com.lemon.faceu.common.events;

import com.lm.components.thread.event.Event;

public class OriginalEvent extends Event {

    public static final String ID = "g";

    public OriginalEvent() {
        id = ID;
        eventType = EventType.ORIGINAL;
    }
}
