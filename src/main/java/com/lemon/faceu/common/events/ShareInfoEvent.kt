/*
 * Event holding a title and content, each of which must be assigned before it is read.
 */
package com.lemon.faceu.common.events

import com.lm.components.thread.event.Event

class ShareInfoEvent : Event() {

    companion object {
    }

    lateinit var title: String
    lateinit var content: String

}
