/*
 * Accepts requests on the main thread and hands them to a dedicated handler thread, where all
 * three lists are read and changed, so they need no locking. A request is written to the WebSocket
 * once the connection and login checks pass. It then waits for a response carrying the same
 * sequence id. Failed writes go to the retry queue with a growing delay, and a 500 ms
 * self-rescheduling pass moves timed-out items back for writing until their attempts run out. Each
 * final outcome, response or failure, is posted to the listener keyed by cmd; init must run before
 * any other call, since the handler is null until then.
 */
package com.ss.android.chat.sdk.queue;

import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;

import com.bytedance.article.common.utility.Logger;
import com.bytedance.article.common.utility.collection.MessageHandler;
import com.bytedance.common.newmedia.wschannel.WsChannelManager;
import com.bytedance.common.newmedia.wschannel.WsConnectionState;
import com.bytedance.common.newmedia.wschannel.model.WsChannelMsg;
import com.ss.android.chat.sdk.debug.ThreadGuard;
import com.ss.android.chat.sdk.idl.CoderException;
import com.ss.android.chat.sdk.idl.WsMessageCodec;
import com.ss.android.chat.sdk.idl.protocol.request.ProtoRequest;
import com.ss.android.chat.sdk.idl.protocol.response.ProtoResponse;
import com.ss.android.chat.sdk.im.ImManager;

import java.util.Iterator;
import java.util.LinkedList;

/**
 * 管理待写入 WebSocket 的消息队列
 * 1. 检验网络状况
 * 2. 检验登录状态
 * 3. 超时重发
 */
public class MsgQueueManager implements MessageHandler.HandlerCallback {
    /**
     * All three lists stay ordered by ascending getRetryLimit through MsgQueueUtils.addSorted,
     * with equal keys kept in arrival order.
     */
    private final LinkedList<MsgQueueItem> writeQueue = new LinkedList<>();
    private final LinkedList<MsgQueueItem> waitingQueue = new LinkedList<>();
    private final LinkedList<MsgQueueItem> retryQueue = new LinkedList<>();

    private static final String TAG = "MsgQueueManager";
    private static MsgQueueManager instance = null;
    private static final int MSG_WRITE = 101;
    private static final int MSG_READ = 102;
    private static final int MSG_PROCESS_QUEUES = 103;
    private static final int MSG_CLEAR = 104;

    private MessageHandler listener = null;
    private MessageHandler handler = null;

    /**
     * Lazily creates the single shared instance, taking the lock only while it is still null.
     */
    public static MsgQueueManager getInstance() {
        if (instance == null) {
            synchronized (MsgQueueManager.class) {
                if (instance == null) {
                    instance = new MsgQueueManager();
                }
            }
        }
        return instance;
    }

    public void clear() {
        handler.sendEmptyMessage(MSG_CLEAR);
    }

    /**
     * The given handler receives results, while queue work runs on a new "IMMsgQueue" thread whose
     * looper drives handleMsg; calling init again starts another thread and replaces the handler.
     */
    public void init(MessageHandler handler) {
        this.listener = handler;
        HandlerThread msgProcessThread = new HandlerThread("IMMsgQueue");
        msgProcessThread.start();
        this.handler = new MessageHandler(msgProcessThread.getLooper(), this);
    }

    public void sendRequest(ProtoRequest reqMsg) {
        sendRequestWithConfig(reqMsg, null);
    }

    /**
     * 发送消息
     */
    public void sendRequestWithConfig(ProtoRequest reqMsg, QueueConfig config) {
        // Only validation and item creation happen on the caller's thread; the item reaches the
        // lists on the handler thread.
        ThreadGuard.assertMainThread();

        if (reqMsg == null) {
            Log.e(TAG, "sendMessage: reqMsg is null");
            return;
        }

        if (reqMsg.getCmd() <= 0) {
            Log.e(TAG, "sendMessage: reqMsg cmd is valid (" + reqMsg.getCmd() + ")");
            return;
        }

        MsgQueueItem msg = new MsgQueueItem();
        msg.setRequest(reqMsg);
        msg.setConfig(config);

        msg.enqueueTime = System.currentTimeMillis();

        Message internalMsg = Message.obtain();
        internalMsg.what = MSG_WRITE;
        internalMsg.obj = msg;

        handler.sendMessage(internalMsg);
    }

    @Override
    public void handleMsg(Message msg) {
        Log.d(TAG, "handleMsg: " + msg.what);
        // Every case runs on the handler thread, which serialises enqueueing, reading, clearing
        // and processing.
        switch (msg.what) {
            case MSG_WRITE: { // 请求消息体
                enqueue(msg);
                break;
            }
            case MSG_READ: { // 服务器推送消息体
                readFromWs(msg);
                break;
            }
            case MSG_CLEAR: {
                clearAll();
                break;
            }
            case MSG_PROCESS_QUEUES: {
                processQueues();
                break;
            }
            default:
                break;
        }
    }

    private void clearAll() {
        MsgQueueUtils.clear(writeQueue);
        MsgQueueUtils.clear(retryQueue);
        MsgQueueUtils.clear(waitingQueue);
    }

    private void enqueue(Message msg) {
        if (!(msg.obj instanceof MsgQueueItem)) {
            Log.d(TAG, "msg obj is not instance of MsgQueueItem");
            return;
        }

        // Debug 模式下 不允许重复发送
        MsgQueueItem msgItem = (MsgQueueItem) msg.obj;
        // In debug mode an item matching one already waiting to be written (same cmd and same
        // request hash code) is dropped silently, with no listener callback.
        if (msgItem.isDebug() && MsgQueueUtils.contains(writeQueue, msgItem)) {
            return;
        }

        // 发送消息
        MsgQueueUtils.addSorted((MsgQueueItem) msg.obj, writeQueue);
        // Starts a pass now; scheduleTimer then keeps passes coming while any list is non-empty.
        handler.sendEmptyMessage(MSG_PROCESS_QUEUES);
    }

    private void processQueues() {
        // Writes the head first, then moves timed-out items, then rearms the timer, so items moved
        // back by checkTimeouts are written on a later pass, at most one write per pass.
        writeToWs();
        checkTimeouts();
        scheduleTimer();
    }

    /**
     * 写入 ws 通道
     */
    private void writeToWs() {
        // Only the head item is handled per call; the rest wait for later passes.
        MsgQueueItem msg = MsgQueueUtils.peek(writeQueue);
        if (msg == null) {
            return;
        }

        Logger.d("-->+-", "writeToWs " + msg.toString());

        // ws 未连接
        if (!WsConnectionState.isConnected()) {
            Logger.d("-->+-", "writeToWS: web socket is not connected");

            // 发送失败的消息，放入重试队列
            msg.setErrorCode(-1006);
            // The item leaves the write queue with a doubled delay, and checkRetryTimeouts puts it
            // back once that delay passes.
            MsgQueueUtils.poll(writeQueue);
            msg.resetTimeout();
            MsgQueueUtils.addSorted(msg, retryQueue);
            return;
        }

        // 登录未成功
        if (!(ImManager.getInstance().isOnline()) && msg.getRetryLimit() < 3) {
            // Reached only when getRetryLimit is below 3; items with 3 or more skip the login
            // check and are written while offline.
            Logger.d("-->+-", "writeToWS: im sdk is not online");

            // 发送失败的消息，放入重试队列
            msg.setErrorCode(-1001);
            MsgQueueUtils.poll(writeQueue);

            msg.resetTimeout();
            MsgQueueUtils.addSorted(msg, retryQueue);
            return;
        }

        // This 5 s deadline is how long the item may sit in the waiting queue for its response.
        msg.setTimeoutDelay(5 * 1000);

        WsChannelMsg wsMsg;
        try {
            wsMsg = WsMessageCodec.encodeRequest(msg.getRequest());
        } catch (CoderException e) {
            Logger.d("-->+-", "writeToWS: wsMsg encode fail " + e.getMessage());
            // An encoding failure is reported at once and the item is dropped without retry.
            msg.setErrorCode(-2001);
            notifyListener(msg);
            MsgQueueUtils.poll(writeQueue);
            return;
        }

        Logger.d("-->+-", "writeToWS: sendPayload");
        // Clears the code left by an earlier failed attempt so a later successful response is not
        // reported as failed.
        msg.setErrorCode(0);    // 消息已经发送
        msg.sendTime = System.currentTimeMillis();

        WsChannelManager.getInstance().sendPayload(ImManager.getInstance().getContext(), wsMsg);
        MsgQueueUtils.poll(writeQueue);
        // Items that don't wait for a reply are dropped after sending, so a later response with
        // their sequence id finds no match.
        if (msg.isWaitForAck()) { // 需要回执的消息放入等待队列，否则发送后就丢弃
            MsgQueueUtils.addSorted(msg, waitingQueue);
        }
    }

    /**
     * 当从 ws 通道 接收到服务器推送的数据时，需要调用此方法进行分发
     */
    public void onReceiveWsMsg(WsChannelMsg wsMsg) {
        // Callable from any thread; decoding and matching happen on the handler thread.
        if (wsMsg == null) {
            Logger.d(TAG, "onReceiveWSMsg: wsMsg is null");
            return;
        }

        Message msg = Message.obtain();
        msg.what = MSG_READ;
        msg.obj = wsMsg;
        this.handler.sendMessage(msg);
    }

    /**
     * 从通道中读取数据
     */
    private void readFromWs(Message rawMsg) {
        if (!(rawMsg.obj instanceof WsChannelMsg)) {
            return;
        }
        WsChannelMsg wsMsg = (WsChannelMsg) rawMsg.obj;

        ProtoResponse res;
        try {
            res = WsMessageCodec.decodeResponse(wsMsg);
        } catch (CoderException e) {
            e.printStackTrace();
            Logger.e("-->+-", "readFromWS: wsMsg decode error");
            return;
        }

        if (res == null) {
            Logger.e("-->+-", "readFromWS: resMsg == null");
            return;
        }

        MsgQueueItem foundMsg = null;
        // Sequence id 0 marks a server push, which gets a fresh item with no request.
        if (res.getSeqId() == 0) { // 服务端推送消息
            foundMsg = new MsgQueueItem();
        } else {
            // 查找本地等待回执的消息
            for (MsgQueueItem msg : waitingQueue) {
                // Linear search by request sequence id; a response that matches nothing is
                // ignored.
                if (msg.getRequest() != null && msg.getRequest().getSeqId() == res.getSeqId()) {
                    foundMsg = msg;
                    break;
                }
            }

            if (foundMsg != null) {
                Logger.d("-->+-", "readFromWS: find msg from waiting queue with seqId " + res.getSeqId());
            }
        }

        // 未上线时只分发 cmd 为 2、3 的消息
        if (foundMsg == null || (!ImManager.getInstance().isOnline()
                && foundMsg.getCmd() != 2 && foundMsg.getCmd() != 3)) {
            // A push item has no request or response yet, so its cmd reads 0 here and pushes pass
            // only while online; a matched request passes while offline only for cmd 2 or 3.
            return;
        }

        // 分发消息
        if (foundMsg != null) {
            if (res.getSeqId() != 0) {
                if (foundMsg.sendTime > 0) {
                    // sendTime turns from a timestamp into the round-trip time: sent at 1000 and
                    // answered at 1250, it becomes 250; it stays 0 for an item never sent.
                    foundMsg.sendTime = System.currentTimeMillis() - foundMsg.sendTime;
                }
                MsgQueueUtils.remove(foundMsg, waitingQueue);
            }
            foundMsg.setResponse(res);
            Logger.d("-->+-", "readFromWS: " + foundMsg.toString());
            notifyListener(foundMsg);
        }
    }

    private void checkTimeouts() {
        checkWaitingTimeouts();
        checkRetryTimeouts();
    }

    /**
     * 检查等待消息的超时
     */
    private void checkWaitingTimeouts() {
        if (waitingQueue.size() == 0) {
            return;
        }

        long now = System.currentTimeMillis();
        Iterator<MsgQueueItem> iter = waitingQueue.iterator();
        while (iter.hasNext()) {
            MsgQueueItem msg = iter.next();
            // Each expired item counts one attempt; with maxAttempts 10 the tenth expiry fails it
            // with -1002. Removal goes through the iterator so items can be dropped while the list
            // is walked.
            if (msg.getTimeoutAt() < now) {
                msg.incrementSendCount();
                if (msg.canRetry()) {
                    // 超时 且可以发送，重新放回发送队列
                    MsgQueueUtils.addSorted(msg, writeQueue);
                    iter.remove();
                } else {
                    // 超时 且无法发送，通知调用者
                    Logger.e("-->+-", "msg timeout in waiting queue");
                    msg.setErrorCode(-1002);
                    notifyListener(msg);
                    iter.remove();
                }
            }
        }
    }

    /**
     * 检查重发队列的超时
     */
    private void checkRetryTimeouts() {
        if (retryQueue.size() == 0) {
            return;
        }

        long now = System.currentTimeMillis();
        Iterator<MsgQueueItem> iter = retryQueue.iterator();
        while (iter.hasNext()) {
            MsgQueueItem msg = iter.next();
            if (msg.getTimeoutAt() < now) {
                msg.incrementSendCount();
                if (msg.canRetry()) {
                    // 超时 且可以发送，重新放回发送队列
                    MsgQueueUtils.addSorted(msg, writeQueue);
                    iter.remove();
                } else {
                    // 超时 且无法发送，通知调用者
                    Logger.e("-->+-", "msg send fail in retry queue");
                    // Keeps the code from the failed write (-1006 or -1001) and uses -1003 only
                    // when none was set.
                    if (msg.getErrorCode() == 0) {
                        msg.setErrorCode(-1003);
                    }
                    notifyListener(msg);
                    iter.remove();
                }
            }
        }
    }

    private void scheduleTimer() {
        // A pass already queued, such as one posted by enqueue, covers this one, so no second
        // timer is stacked.
        if (handler.hasMessages(MSG_PROCESS_QUEUES)) {
            return;
        }

        if (writeQueue.size() > 0 || waitingQueue.size() > 0 || retryQueue.size() > 0) {
            Logger.d("-->+-", "timer  write: " + writeQueue.size() +
                    "  waiting: " + waitingQueue.size() +
                    "  retry: " + retryQueue.size());

            // With every list empty no timer is posted, and processing stops until the next
            // enqueue.
            handler.sendEmptyMessageDelayed(MSG_PROCESS_QUEUES, 500);
        }
    }

    /**
     * 通知监听者，消息发送失败或响应回来
     */
    private void notifyListener(MsgQueueItem msg) {
        if (msg.getCmd() <= 0) {
            Logger.e("-->+-", "notifyMsg: cmd error " + msg.getCmd());
            return;
        }

        // The listener gets what = cmd and obj = the item and tells success from failure with
        // isFailed and getErrorCode; items with cmd 0 or less never reach it.
        Message message = Message.obtain(listener, msg.getCmd());
        message.obj = msg;
        listener.sendMessage(message);
    }
}
