/*
 * UI event with no payload, identified only by its fixed id.
 */
package com.lemon.faceu.common.events;

import com.lm.components.thread.event.Event;

public class FinishDecorateFragmentEvent extends Event {

    public FinishDecorateFragmentEvent() {
        id = "FinishDecorateFragmentEvent";
        eventType = EventType.UI;
    }
}
