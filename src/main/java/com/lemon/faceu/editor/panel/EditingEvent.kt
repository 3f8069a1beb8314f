/*
 * Event carrying whether editing is active, tagged with a fixed id.
 */
package com.lemon.faceu.editor.panel

import com.lm.components.thread.event.Event

class EditingEvent(val isEditing: Boolean = false) : Event() {
    init {
        id = "EditingEvent"
    }

    companion object
}
