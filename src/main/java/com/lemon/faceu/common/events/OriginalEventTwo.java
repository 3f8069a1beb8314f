package com.lemon.faceu.common.events;

import com.lm.components.thread.event.Event;

public class OriginalEventTwo extends Event {

    public static final String ID = "h";

    public OriginalEventTwo() {
        id = ID;
        eventType = EventType.ORIGINAL;
    }
}
