/*
 * Callback contract that receives debug events and queued messages forwarded by LogRouter.
 */
package com.ss.android.chat.sdk.debug;

import com.ss.android.chat.sdk.queue.MsgQueueItem;

/**
 * 日志记录接口
 */
public interface LogListener {
    public void onEvent(int type, int eventId, String values);
    public void onMessage(MsgQueueItem message);
}
