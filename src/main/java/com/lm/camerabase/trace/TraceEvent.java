package com.lm.camerabase.trace;

/**
 * A numbered point of the render pipeline and the time it was reached.
 */
public class TraceEvent {
    public final int id;
    public final long timeNs;

    private TraceEvent(int id, long timeNs) {
        this.id = id;
        this.timeNs = timeNs;
    }

    public static TraceEvent obtain(int id) {
        return new TraceEvent(id, System.nanoTime());
    }
}
