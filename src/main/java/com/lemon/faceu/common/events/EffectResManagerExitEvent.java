package com.lemon.faceu.common.events;

import com.lm.components.thread.event.Event;

public class EffectResManagerExitEvent extends Event {

    public EffectResManagerExitEvent() {
        id = "EffectResManagerExitEvent";
        eventType = EventType.UI;
    }
}
