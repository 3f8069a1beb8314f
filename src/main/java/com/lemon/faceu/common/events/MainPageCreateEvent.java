package com.lemon.faceu.common.events;

import com.lm.components.thread.event.Event;

public class MainPageCreateEvent extends Event {

    public MainPageCreateEvent() {
        this.id = "MainPageCreateEvent";
    }
}
