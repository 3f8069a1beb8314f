/*
 * Event holding a private text value that is readable through getText.
 */
package com.lemon.faceu.common.events;

import com.lm.components.thread.event.Event;

public class ExtraTextEvent extends Event {
    private String text;

    public String getText() {
        return text;
    }
}
