/*
 * UI-type event telling whether the effect panel is shown; EffectManagerWrapper posts it through
 * EventPoster.
 */
package com.lemon.faceu.effect;

import com.lm.components.thread.event.Event;

public class EffectPanelStatusEvent extends Event {
    public boolean isShow = false;

    public EffectPanelStatusEvent() {
        this.id = "EffectPanelStatusEvent";
        this.eventType = EventType.UI;
    }
}
