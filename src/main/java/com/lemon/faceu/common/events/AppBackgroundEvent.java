package com.lemon.faceu.common.events;

import com.lm.components.thread.event.Event;

public class AppBackgroundEvent extends Event {
    public AppBackgroundEvent() {
        id = "AppBackgroundEvent";
    }
}
