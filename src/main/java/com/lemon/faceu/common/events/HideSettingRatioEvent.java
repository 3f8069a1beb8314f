/*
 * UI event with no payload, identified only by the fixed id set in its constructor.
 */
package com.lemon.faceu.common.events;

import com.lm.components.thread.event.Event;

public class HideSettingRatioEvent extends Event {
    public HideSettingRatioEvent() {
        id = "HideSettingRatioEvent";
        eventType = EventType.UI;
    }
}
