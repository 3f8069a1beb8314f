/*
 * Event carrying a result code and a result path, both set by the sender after construction.
 */
package com.lemon.faceu.common.events;

import com.lm.components.thread.event.Event;

public class UpdateResultEvent extends Event {
    public int resultCode;
    public String resultPath;

    public UpdateResultEvent() {
        id = "UpdateResultEvent";
    }
}
