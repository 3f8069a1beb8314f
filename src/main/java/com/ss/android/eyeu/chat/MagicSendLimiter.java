package com.ss.android.eyeu.chat;

import android.os.SystemClock;

import java.util.HashMap;
import java.util.Map;

/**
 * Rate limit of magic expressions per chat: after one is sent, the next to the same chat waits
 * MIN_INTERVAL_MS.
 */
public class MagicSendLimiter {

    static final long MIN_INTERVAL_MS = 5000L;

    private static final MagicSendLimiter instance = new MagicSendLimiter();

    private final Map<String, Long> lastSent = new HashMap<>();

    public static MagicSendLimiter getInstance() {
        return instance;
    }

    public synchronized boolean canSend(String chatUid) {
        Long last = lastSent.get(chatUid);
        return last == null || SystemClock.elapsedRealtime() - last >= MIN_INTERVAL_MS;
    }

    public synchronized void recordSend(String chatUid) {
        lastSent.put(chatUid, SystemClock.elapsedRealtime());
    }
}
