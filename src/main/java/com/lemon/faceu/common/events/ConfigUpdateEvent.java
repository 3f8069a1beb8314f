package com.lemon.faceu.common.events;

import com.lm.components.thread.event.Event;

public class ConfigUpdateEvent extends Event {
    public ConfigUpdateEvent() {
        id = "ConfigUpdateEvent";
    }
}
