/*
 * UI event carrying a single selected flag, passed to its constructor, under a fixed id.
 */
package com.lemon.faceu.common.events;

import com.lm.components.thread.event.Event;

public class EffectPageSelectedEvent extends Event {
    public boolean selected;

    public EffectPageSelectedEvent(boolean selected) {
        id = "EffectPageSelectedEvent";
        this.selected = selected;
        eventType = EventType.UI;
    }
}
