package com.ss.baselibrary;

/**
 * The app's event names: each EventType is one kind of event (e.g. the account refresh).
 */
public class EventCenter {

    public static class EventType {
        public final String name;

        public EventType(String name) {
            this.name = name;
        }
    }
}
