/*
 * Event carrying an integer state in type; it reports UI by overriding getEventType rather than by
 * setting eventType.
 */
package com.lemon.faceu.common.events;

import com.lm.components.thread.event.Event;

public class NewUserPanelEvent extends Event {
    public int type = 0;

    public NewUserPanelEvent(int state) {
        id = "NewUserPanelEvent";
        this.type = state;
    }

    @Override
    public EventType getEventType() {
        return EventType.UI;
    }
}
