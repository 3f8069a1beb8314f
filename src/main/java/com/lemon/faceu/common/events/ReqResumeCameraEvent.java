/*
 * Event carrying a final forceResume flag; the no-argument constructor delegates with false, so
 * both constructors set the same id.
 */
package com.lemon.faceu.common.events;

import com.lm.components.thread.event.Event;

public class ReqResumeCameraEvent extends Event {
    public final boolean forceResume;

    public ReqResumeCameraEvent() {
        this(false);
    }

    public ReqResumeCameraEvent(boolean forceResume) {
        id = "ReqResumeCameraEvent";
        this.forceResume = forceResume;
    }
}
