/*
 * UI event carrying an icon type and URL; its id comes from the static ID field, so receivers can
 * compare against that field.
 */
package com.lemon.faceu.common.events;

import com.lm.components.thread.event.Event;

public class EffectFilterIconChangeEvent extends Event {
    public static String ID = "event_effect_filter_icon_change";
    public int type;
    public String iconUrl;

    public EffectFilterIconChangeEvent(int type, String iconUrl) {
        id = ID;
        this.type = type;
        this.iconUrl = iconUrl;
        eventType = EventType.UI;
    }
}
