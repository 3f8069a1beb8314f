/*
 * UI event with no payload, identified only by its fixed id.
 */
package com.lemon.faceu.common.events;

import com.lm.components.thread.event.Event;

public class ReqResetCameraAllEvent extends Event {

    public ReqResetCameraAllEvent() {
        id = "ReqResetCameraAllEvent";
        eventType = EventType.UI;
    }
}
