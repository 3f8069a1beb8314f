package com.lm.camerabase.event;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Hands the camera layer's events to the registered listeners, on the thread that dispatches.
 */
public class EventCenter {
    private static final EventCenter sInstance = new EventCenter();

    private final CopyOnWriteArrayList<CameraEventListener> listeners = new CopyOnWriteArrayList<>();
    private final Dispatcher dispatcher = new Dispatcher();

    public static EventCenter getInstance() {
        return sInstance;
    }

    public void register(CameraEventListener listener) {
        listeners.addIfAbsent(listener);
    }

    public void unregister(CameraEventListener listener) {
        listeners.remove(listener);
    }

    public Dispatcher getDispatcher() {
        return dispatcher;
    }

    public class Dispatcher {
        public void dispatch(CameraEvent event) {
            for (CameraEventListener listener : listeners) {
                listener.onEvent(event);
            }
        }
    }
}
