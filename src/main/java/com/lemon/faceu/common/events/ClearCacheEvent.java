package com.lemon.faceu.common.events;

import com.lm.components.thread.event.Event;

public class ClearCacheEvent extends Event {

    public ClearCacheEvent() {
        id = "ClearCacheEvent";
        eventType = EventType.UI;
    }
}
