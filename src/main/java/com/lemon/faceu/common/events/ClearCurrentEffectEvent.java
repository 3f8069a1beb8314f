package com.lemon.faceu.common.events;

import com.lm.components.thread.event.Event;

public class ClearCurrentEffectEvent extends Event {

    public ClearCurrentEffectEvent() {
        id = "ClearCurrentEffectEvent";
        eventType = EventType.UI;
    }
}
