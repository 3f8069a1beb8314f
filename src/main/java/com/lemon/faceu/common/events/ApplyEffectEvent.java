/*
 * Event carrying one boolean apply flag under a fixed id, without setting eventType.
 */
package com.lemon.faceu.common.events;

import com.lm.components.thread.event.Event;

public class ApplyEffectEvent extends Event {
    public boolean apply;

    public ApplyEffectEvent(boolean apply) {
        id = "ApplyEffectEvent";
        this.apply = apply;
    }
}
