/*
 * Holds the per-item send settings MsgQueueItem reads: the ordering key, the attempt cap, whether
 * to wait for a response, the retry base delay and the debug duplicate check.
 */
package com.ss.android.chat.sdk.queue;

public class QueueConfig {
    private int retryLimit = 2;
    /**
     * 重试次数上限
     */
    private int maxAttempts = 10;
    private boolean waitForAck = true;
    /**
     * Starting retry delay in ms; MsgQueueItem.resetTimeout doubles it in place each time, up to
     * 10000.
     */
    private int baseTimeout = 200;
    private boolean debug = false;

    /**
     * 创建默认的配置
     */
    public static QueueConfig createDefault() {
        // Sets the same values the field initialisers already give, so it matches a plain new
        // QueueConfig().
        QueueConfig c = new QueueConfig();
        c.setRetryLimit(2);
        c.maxAttempts = 10;
        c.waitForAck = true;
        return c;
    }

    public int getRetryLimit() {
        return retryLimit;
    }

    public void setRetryLimit(int limit) {
        this.retryLimit = limit;
    }

    public int getMaxAttempts() {
        return maxAttempts;
    }

    public boolean isWaitForAck() {
        return waitForAck;
    }

    public int getBaseTimeout() {
        return baseTimeout;
    }

    public void setBaseTimeout(int baseTimeout) {
        this.baseTimeout = baseTimeout;
    }

    public boolean isDebug() {
        return debug;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }
}
