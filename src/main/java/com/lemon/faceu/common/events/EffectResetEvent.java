package com.lemon.faceu.common.events;

import com.lm.components.thread.event.Event;

/** The effect with this id is to be reset on the camera. */
public class EffectResetEvent extends Event {
    public long mEffectId;

    public EffectResetEvent(long effectId) {
        id = "EffectResetEvent";
        eventType = EventType.UI;
        this.mEffectId = effectId;
    }
}
