package com.lemon.faceu.common.events;

import com.lm.components.thread.event.Event;

/**
 * Posted once the home-page settings are written; the home pages listen under this id and reload
 * their items.
 */
public class ConfigSyncEvent extends Event {
    public ConfigSyncEvent() {
        id = "HomeSettingChangeEvent";
    }
}
