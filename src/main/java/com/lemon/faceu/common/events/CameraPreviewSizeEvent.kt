/*
 * An event carrying no data, identified only by its fixed id.
 */
package com.lemon.faceu.common.events

import com.lm.components.thread.event.Event

class CameraPreviewSizeEvent : Event() {

    companion object {
    }

    init {
        id = "CameraPreviewSizeEvent";
    }

}
