package com.lemon.faceu.common.events;

import com.lm.components.thread.event.Event;

public class StartFromEvent extends Event {

    public StartFromEvent() {
        this.id = "StartFromEvent";
    }
}
