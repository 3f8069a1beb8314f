package com.ss.android.chat.sdk.im;

// Time-based ids that strictly increase across calls.
public class IdGenerator {
    /**
     * Shared by all threads; nextId is synchronized on the class.
     */
    private static long lastId = 0;

    public synchronized static long nextId() {
        long time = System.currentTimeMillis();
        // guarantee two consecutive calls never return the same value
        lastId = (time <= lastId ? lastId + 1 : time);
        return lastId;
    }
}
