/*
 * Event whose mode and durationMs start at -1 and whose enabled flag starts true until a sender
 * changes them.
 */
package com.lemon.faceu.common.events;

import com.lm.components.thread.event.Event;

public class ShootActionEvent extends Event {
    public int mode = -1;
    public boolean enabled = true;
    public long durationMs = -1;

    public ShootActionEvent() {
        this.id = "ShootActionEvent";
    }

}
