/*
 * Event carrying one params string, under the fixed id ShareOptionEvent.
 */
package com.lemon.faceu.common.events

import com.lm.components.thread.event.Event

class ShareOptionEvent(val params: String) : Event() {

    companion object {
    }

    init {
        id = "ShareOptionEvent"
    }

}
