/*
 * Event carrying an effect's id and a type code, under a fixed id.
 */
package com.lemon.faceu.common.events

import com.lm.components.thread.event.Event

class EffectAppliedEvent(val type: Int,
                         val effectId: Long) : Event() {

    companion object {
    }

    init {
        id = "EffectAppliedEvent";
    }
}
