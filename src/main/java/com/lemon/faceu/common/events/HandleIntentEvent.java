package com.lemon.faceu.common.events;

import android.content.Intent;

import com.lm.components.thread.event.Event;

/** Hands an intent that reached the main screen to the camera. */
public class HandleIntentEvent extends Event {
    public static final String ID = "HandleIntentEvent";

    public Intent intent;

    public HandleIntentEvent(Intent intent) {
        id = ID;
        eventType = EventType.UI;
        this.intent = intent;
    }
}
