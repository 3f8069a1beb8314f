package com.lemon.faceu.common.events;

import com.lm.components.thread.event.Event;

public class MainActivityCreatedEvent extends Event {

    public MainActivityCreatedEvent() {
        this.id = "MainActivityCreatedEvent";
    }
}
