/*
 * UI event whose constructor sets no payload; senders fill in the public fields describing the
 * effect change after creating it.
 */
package com.lemon.faceu.common.events;

import com.lm.components.thread.event.Event;

public class EffectChangeEvent extends Event {

    /**
     * The five flags start false, the numeric fields start at zero and the strings at null.
     */
    public boolean isNew = false;
    public boolean isCancel = false;
    public boolean isDefault = false;
    public boolean needReload = false;
    public boolean isCollected = false;
    public int status;
    public int source;
    public boolean isFromFilter;
    public int operation;
    public String effectName;
    public String effectPath;
    public String resourceUrl;
    public long mEffectId;
    public long lastEffectId;
    public int triggerType;

    public EffectChangeEvent() {
        id = "EffectChangeEvent";
        eventType = EventType.UI;
    }
}
