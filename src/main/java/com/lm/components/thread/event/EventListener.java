package com.lm.components.thread.event;

/**
 * Receives the events posted on EventBus under the ids it subscribed to.
 */
public interface EventListener {

    void onEvent(Event event);
}
