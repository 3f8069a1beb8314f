package com.lemon.faceu.common.events;

import com.lm.components.thread.event.Event;

/** The body-reshape resource in use changed. */
public class BodyChangeEvent extends Event {
    public long resourceId;

    public BodyChangeEvent(long resourceId) {
        id = "BodyChangeEvent";
        eventType = EventType.UI;
        this.resourceId = resourceId;
    }
}
