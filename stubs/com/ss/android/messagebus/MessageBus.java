// Stand-in for the maker's messagebus library (not served): delivers a posted event to every
// registered object's @Subscriber methods whose one parameter takes it, on the main thread.
package com.ss.android.messagebus;

import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class MessageBus {
    private static final List<Object> sSubscribers = new ArrayList<>();
    private static Handler sMainHandler;

    public static synchronized void register(Object subscriber) {
        if (subscriber != null && !sSubscribers.contains(subscriber)) sSubscribers.add(subscriber);
    }

    public static synchronized void unregister(Object subscriber) {
        sSubscribers.remove(subscriber);
    }

    public static void post(final Object event) {
        if (event == null) return;
        if (Looper.myLooper() == Looper.getMainLooper()) {
            deliver(event);
            return;
        }
        synchronized (MessageBus.class) {
            if (sMainHandler == null) sMainHandler = new Handler(Looper.getMainLooper());
        }
        sMainHandler.post(new Runnable() {
            @Override
            public void run() {
                deliver(event);
            }
        });
    }

    private static void deliver(Object event) {
        List<Object> targets;
        synchronized (MessageBus.class) {
            targets = new ArrayList<>(sSubscribers);
        }
        for (Object target : targets) {
            for (Class<?> c = target.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
                for (Method m : c.getDeclaredMethods()) {
                    if (!m.isAnnotationPresent(Subscriber.class)) continue;
                    Class<?>[] types = m.getParameterTypes();
                    if (types.length != 1 || !types[0].isInstance(event)) continue;
                    try {
                        m.setAccessible(true);
                        m.invoke(target, event);
                    } catch (Exception e) {
                        throw new RuntimeException(e);
                    }
                }
            }
        }
    }
}
