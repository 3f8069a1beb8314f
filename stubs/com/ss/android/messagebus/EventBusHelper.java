// Stand-in for the maker's messagebus library (not served): register/unregister helper.
package com.ss.android.messagebus;

public class EventBusHelper {
    public static void register(Object subscriber) {
        MessageBus.register(subscriber);
    }

    public static void unregister(Object subscriber) {
        MessageBus.unregister(subscriber);
    }
}
