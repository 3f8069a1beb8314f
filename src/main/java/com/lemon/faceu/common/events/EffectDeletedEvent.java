package com.lemon.faceu.common.events;

import com.lm.components.thread.event.Event;

/** A downloaded effect was deleted from the effect manager. */
public class EffectDeletedEvent extends Event {
    public long mEffectId;

    public EffectDeletedEvent() {
        id = "EffectDeletedEvent";
        eventType = EventType.UI;
    }
}
