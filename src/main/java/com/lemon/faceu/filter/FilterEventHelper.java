/*
 * Forwards events to the global EventBus and holds a static enabled flag; postEvent posts whether
 * or not the flag is set.
 */
package com.lemon.faceu.filter;

import com.lm.components.thread.event.Event;
import com.lm.components.thread.event.EventBus;

public class FilterEventHelper {

    private static boolean enabled = false;

    public static void postEvent(Event event) {
        EventBus.getInstance().post(event);
    }

    public static void setEnabled(boolean enabled) {
        FilterEventHelper.enabled = enabled;
    }

    public static boolean isEnabled() {
        return enabled;
    }
}
