/*
 * Tracks one request or server push as it moves through the send queues: how often it was sent,
 * its deadline, its local error code and its eventual response. The manager sets the request and
 * config when it creates the item and moves the deadline on every send or retry. It attaches the
 * response when one arrives. Failure and the reported error code are derived from the local code
 * first and the response status second.
 */
package com.ss.android.chat.sdk.queue;

import com.bytedance.article.common.utility.Logger;
import com.ss.android.chat.sdk.idl.protocol.request.ProtoRequest;
import com.ss.android.chat.sdk.idl.protocol.response.ProtoResponse;

public class MsgQueueItem {
    private int errorCode = 0;
    private int sendCount = 0;          // 发送次数
    private long timeoutAt = 0;         // 过期时间
    private ProtoRequest request = null;
    private ProtoResponse response = null;
    public long enqueueTime = 0;        // 入队列时间
    public long sendTime = 0;           // 发送时间
    /**
     * Each item gets its own default config unless setConfig supplies one; a null argument keeps
     * the default.
     */
    private QueueConfig config = QueueConfig.createDefault();

    /**
     * 消息是否发送失败
     * send 失败 or 服务端错误 or 没有响应 则认为是失败的消息
     */
    public boolean isFailed() {
        // An item that was written but has no response yet also counts as failed, so this is
        // meaningful only once the item reaches the listener.
        return errorCode < 0 || response == null || response.getStatusCode() != 0;
    }

    public int getCmd() {
        int cmd = 0;
        if (request != null) {
            cmd = request.getCmd();
        } else if (response != null) {
            cmd = response.getCmd();
        }
        return cmd;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    /**
     * A negative local code wins over the server status: errorCode -1001 with status 5 returns
     * -1001, while errorCode 0 with status 5 returns 5.
     */
    public int getErrorCode() {
        if (errorCode < 0) {
            return errorCode;
        } else if (response != null && response.getStatusCode() != 0) {
            return response.getStatusCode();
        }
        return 0;
    }

    public void setConfig(QueueConfig c) {
        if (c != null) {
            this.config = c;
        }
    }

    public boolean isDebug() {
        return config.isDebug();
    }

    public long getTimeoutAt() {
        return timeoutAt;
    }

    /**
     * 超时时间翻倍（最多 10000ms）并重新计时
     */
    public void resetTimeout() {
        // Doubles the stored base and caps it at 10000 ms, so from the default 200 successive
        // calls give 400, 800, 1600, 3200, 6400, then 10000. The new value is written back into
        // the config, so items sharing one passed-in config also share the grown base.
        int val = config.getBaseTimeout() * 2;
        val = val > 10000 ? 10000 : val;

        Logger.d("-->+-", "send time out:" + val);
        this.timeoutAt = System.currentTimeMillis() + val;
        config.setBaseTimeout(val);
    }

    public void setTimeoutDelay(long delay) {
        this.timeoutAt = System.currentTimeMillis() + delay;
    }

    public int getRetryLimit() {
        return config.getRetryLimit();
    }

    public boolean canRetry() {
        // The manager raises sendCount once per expired deadline, so with maxAttempts 10 the tenth
        // expiry makes this false.
        return sendCount < config.getMaxAttempts();
    }

    public int getSendCount() {
        return sendCount;
    }

    public void incrementSendCount() {
        this.sendCount++;
    }

    public boolean isWaitForAck() {
        return config.isWaitForAck();
    }

    public void setRequest(ProtoRequest request) {
        this.request = request;
    }

    public ProtoRequest getRequest() {
        return request;
    }

    public void setResponse(ProtoResponse response) {
        this.response = response;
    }

    public ProtoResponse getResponse() {
        return response;
    }

    @Override
    public String toString() {
        return " cmd=" + getCmd() + " seqId=" + getSeqId();
    }

    private long getSeqId() {
        long seqId = 0;
        if (request != null) {
            seqId = request.getSeqId();
        } else if (response != null) {
            seqId = response.getSeqId();
        }
        return seqId;
    }
}
