package com.lemon.faceu.common.events;

import com.lm.components.thread.event.Event;

public class DeviceIdChangedEvent extends Event {
    public DeviceIdChangedEvent() {
        id = "DeviceIdChangedEvent";
    }
}
