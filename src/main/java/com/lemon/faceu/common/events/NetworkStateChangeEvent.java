/*
 * Event carrying an integer network state, which stays zero until the sender assigns it.
 */
package com.lemon.faceu.common.events;

import com.lm.components.thread.event.Event;

public class NetworkStateChangeEvent extends Event {
    public int networkState = 0;

    public NetworkStateChangeEvent() {
        id = "NetworkStateChangeEvent";
    }
}
