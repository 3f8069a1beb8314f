/*
 * UI event with no payload, identified only by its fixed id.
 */
package com.lemon.faceu.common.events;

import com.lm.components.thread.event.Event;

public class EffectCollectionEvent extends Event {

    public EffectCollectionEvent() {
        id = "EffectCollectionEvent";
        eventType = EventType.UI;
    }
}
