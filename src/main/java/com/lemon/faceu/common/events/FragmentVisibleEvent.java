package com.lemon.faceu.common.events;

import com.lm.components.thread.event.Event;

/**
 * Posted by the picture decorate page 500 ms after it becomes visible.
 */
public class FragmentVisibleEvent extends Event {

    public FragmentVisibleEvent() {
        this.id = "FragmentVisibleEvent";
        this.eventType = EventType.UI;
    }
}
