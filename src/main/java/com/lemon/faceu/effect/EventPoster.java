/*
 * Static shortcut that posts an event to the shared EventBus instance.
 */
package com.lemon.faceu.effect;

import com.lm.components.thread.event.Event;
import com.lm.components.thread.event.EventBus;

public class EventPoster {
    public static void post(Event event) {
        EventBus.getInstance().post(event);
    }
}
