package com.lemon.faceu.common.events;

import android.net.Uri;

import com.lm.components.thread.event.Event;

/** Asks the main screen to open a deeplink. */
public class DeeplinkEvent extends Event {
    public Uri uri;

    public DeeplinkEvent(Uri uri) {
        id = "DeeplinkEvent";
        eventType = EventType.UI;
        this.uri = uri;
    }
}
