/*
 * Holds one process-wide listener in a static field and forwards events and messages to it; while
 * no listener is set, both log calls do nothing.
 */
package com.ss.android.chat.sdk.debug;

import com.ss.android.chat.sdk.queue.MsgQueueItem;

/**
 * 一些重要事件的路由
 */
public class LogRouter {
    /**
     * Read by ThreadGuard to decide whether to check threads; the router itself never consults it.
     */
    public static boolean enabled = false;
    private static LogListener listener = null;

    /**
     * 设置监听者，可上报log
     */
    public static void setListener(LogListener l)
    {
        listener = l;
    }

    /**
     * 日志
     */
    public static void logEvent(int type, int eventId, String values)
    {
        if( listener != null){
            listener.onEvent(type, eventId, values);
        }
    }

    /**
     * 消息
     */
    public static void logMessage(MsgQueueItem message)
    {
        if( listener != null){
            listener.onMessage(message);
        }
    }
}
