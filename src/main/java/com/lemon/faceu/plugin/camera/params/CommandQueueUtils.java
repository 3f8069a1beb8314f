/*
 * Moves queued commands from a source queue into a consumer queue in one of two modes. The mode is
 * static state shared by every caller, and callers lock the source queue themselves.
 */
package com.lemon.faceu.plugin.camera.params;

import android.util.Pair;

import java.util.Queue;

public class CommandQueueUtils {
    private static boolean appendMode;
    private static boolean skipFirst = true;

    public static void transferCommands(Queue<Pair<Integer, Object>> queue, Queue<Pair<Integer, Object>> consumer) {
        if (appendMode) {
            transferSkippingFirst(queue, consumer);
        } else {
            transferAll(queue, consumer);
        }
    }

    /**
     * skipFirst is never set back. In append mode, only the very first call moves nothing and
     * leaves its commands queued for the next call.
     */
    private static void transferSkippingFirst(Queue<Pair<Integer, Object>> queue, Queue<Pair<Integer, Object>> consumer) {
        if (skipFirst) {
            skipFirst = false;
        } else {
            consumer.addAll(queue);
            queue.clear();
        }
    }

    private static void transferAll(Queue<Pair<Integer, Object>> queue, Queue<Pair<Integer, Object>> consumer) {
        consumer.addAll(queue);
        queue.clear();
    }

    public static void setAppendMode(boolean enabled) {
        appendMode = enabled;
    }
}
