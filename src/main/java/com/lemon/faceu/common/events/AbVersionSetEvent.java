/*
 * Event carrying the ab_version string passed to its constructor, under a fixed id.
 */
package com.lemon.faceu.common.events;

import com.lm.components.thread.event.Event;

public class AbVersionSetEvent extends Event {
    public String abVersion;

    public AbVersionSetEvent(String ab_version) {
        this.id = "AbversSetEventextends";
        this.abVersion = ab_version;
    }
}
