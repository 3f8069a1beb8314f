// Stand-in for the maker's messagebus library (not served): the EventBus facade over MessageBus.
package com.ss.android.messagebus;

public class EventBus {
    public static void register(Object subscriber) {
        MessageBus.register(subscriber);
    }

    public static void unregister(Object subscriber) {
        MessageBus.unregister(subscriber);
    }

    public static void post(Object event) {
        MessageBus.post(event);
    }
}
