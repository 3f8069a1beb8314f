/*
 * Event holding a bar visibility flag and a show type; only the two-argument constructor marks it
 * as a UI event.
 */
package com.lemon.faceu.common.events;

import com.lm.components.thread.event.Event;

public class EffectOrFilterBarShowEvent extends Event {
    public static int barShowCount = 0;

    public static int defaultShowType = 1;
    public boolean barVisible;
    public int showType;

    public EffectOrFilterBarShowEvent() {
        id = "EffectOrFilterBarShowEvent";
    }

    public EffectOrFilterBarShowEvent(boolean visible, int type) {
        // Delegates to the no-argument constructor so the id is set before the fields.
        this();
        barVisible = visible;
        showType = type;
        eventType = EventType.UI;
    }
}
