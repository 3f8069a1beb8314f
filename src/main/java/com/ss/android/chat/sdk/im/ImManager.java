/*
 * Keeps one shared instant-messaging session for the account reported by the MessageRecord
 * dependency. It sends requests through MsgQueueManager and stores messages through MessageStore.
 * init must run first: it registers the two caches as listeners and builds a main-looper handler
 * that is given to MsgQueueManager. Handler messages carrying a MsgQueueItem reach handleMsg,
 * where msg.what picks the reply handler: 1 fetch, 2 online, 3 offline, 4 sync, 5 send. Database
 * work runs through AsyncLoader, and its result callbacks notify listeners. The online flag, the
 * accountId field and the last message ids in groupCache decide when online requests go out and
 * where pulls start.
 */
package com.ss.android.chat.sdk.im;

import android.content.Context;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.bytedance.article.common.utility.Logger;
import com.bytedance.article.common.utility.ToastUtils;
import com.bytedance.article.common.utility.collection.MessageHandler;
import com.bytedance.common.newmedia.wschannel.ConnectionState;
import com.bytedance.common.newmedia.wschannel.model.WsChannelMsg;
import com.ss.android.chat.sdk.ImConfig;
import com.ss.android.chat.sdk.db.MessageStore;
import com.ss.android.chat.sdk.db.task.AsyncLoader;
import com.ss.android.chat.sdk.db.task.ResultCallback;
import com.ss.android.chat.sdk.db.task.ValueSupplier;
import com.ss.android.chat.sdk.debug.LogRouter;
import com.ss.android.chat.sdk.idl.groupids.GroupIdsResponse;
import com.ss.android.chat.sdk.idl.message.SendMessageRequest;
import com.ss.android.chat.sdk.idl.message.SendMessageResponse;
import com.ss.android.chat.sdk.idl.messages.GetMessagesRequest;
import com.ss.android.chat.sdk.idl.messages.MessageListResponse;
import com.ss.android.chat.sdk.idl.simple.Cmd2Request;
import com.ss.android.chat.sdk.idl.simple.Cmd3Request;
import com.ss.android.chat.sdk.message.GroupMsgCache;
import com.ss.android.chat.sdk.message.MsgCenter;
import com.ss.android.chat.sdk.queue.MsgQueueItem;
import com.ss.android.chat.sdk.queue.MsgQueueManager;
import com.ss.android.chat.sdk.queue.QueueConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Receives handler messages as the HandlerCallback of the MessageHandler that init creates.
 */
public class ImManager implements MessageHandler.HandlerCallback {
    /**
     * Created lazily by getInstance with double-checked locking and kept for the life of the
     * process.
     */
    private static ImManager instance = null;
    private Context context = null;
    private ImConfig imConfig = null;
    private MessageHandler handler = null;
    /**
     * Supplies the account id, device id and token; several methods call it without a null check,
     * so init must have given it a value.
     */
    private MessageRecord depend = null;
    /**
     * Set when a login finds a different account already online; handleOfflineResponse clears it
     * and runs the login again, so the account switch finishes only after the offline reply.
     */
    private boolean otherAccountOnline = false;
    /**
     * Set false directly in several places but set true only inside the AsyncLoader callback of a
     * successful online reply.
     */
    private volatile boolean online = false;
    /**
     * Account the current session belongs to, with 0 meaning none; comparing it with
     * depend.getClientId() decides whether the session must be reset.
     */
    private long accountId = 0;
    private int lastIndex = -1;
    /**
     * Limits loadMsgList to one reconnect request; handleMsg puts it back to 0 after any
     * successful reply.
     */
    private int reconnectCount = 0;
    /**
     * Created on first use; holds the last message id already requested per group, so repeated
     * group-id pulls can skip groups with nothing new.
     */
    private Map<String, Long> lastSyncedIds = null;
    public MessageListenerManager listeners = new MessageListenerManager();
    /**
     * msgCache and groupCache are registered as listeners under the empty key in init, so they see
     * the same notifications as the UI.
     */
    private MsgCenter msgCache = new MsgCenter(listeners);
    private GroupMsgCache groupCache = new GroupMsgCache();

    /**
     * Checks for null twice, once before and once inside the class lock, so two racing callers
     * cannot both build an instance.
     */
    public static ImManager getInstance() {
        if (instance == null) {
            synchronized (ImManager.class) {
                if (instance == null) {
                    instance = new ImManager();
                }
            }
        }

        return instance;
    }

    private ImManager() {

    }

    /**
     * 初始化
     *
     * @param dependency 依赖
     */
    public void init(Context context, MessageRecord dependency, ImConfig config) {
        this.context = context;
        this.depend = dependency;

        // A null config keeps the earlier imConfig and leaves LogRouter.enabled unchanged.
        if (config != null) {
            this.imConfig = config;
            LogRouter.enabled = imConfig.isLogEnabled();
        }

        addListener("", groupCache);
        addListener("", msgCache);
        // The handler must exist before onUserLogin runs below, because resetSession clears its
        // messages; it sits on the main looper, so replies and timed pulls are handled on the main
        // thread.
        handler = new MessageHandler(Looper.getMainLooper(), this);
        MsgQueueManager.getInstance().init(handler);

        // Logs in at once when the dependency already reports an account; otherwise login waits
        // for onAccountInfoChanged or a connection event.
        if (getAccountId() > 0) {
            onUserLogin();
        }
    }

    public Context getContext() {
        return context;
    }

    /**
     * 用户登录
     */
    private void onUserLogin() {
        Logger.d("-->+-", "user login");
        // Without a dependency there is no account to log in, so nothing changes.
        if (depend == null) {
            Logger.d("-->+-", "depend is null");
            return;
        }

        // Already online for the same client id means nothing to do. For a different id it logs
        // out first; the login resumes from handleOfflineResponse through otherAccountOnline.
        if (isOnline()) {
            if (accountId > 0 && accountId == depend.getClientId()) {
                Logger.d("-->+-", "the account(" + accountId + ") has login");
                return;
            } else {
                Logger.d("-->+-", "other account im is online");
                otherAccountOnline = true;
                onUserLogout();
                return;
            }
        }

        // A new or changed account drops all queued work and cached tables; the same account keeps
        // its caches.
        if (accountId <= 0 || accountId != depend.getClientId()) {
            resetSession();
        }

        accountId = depend.getClientId();

        // When the channel is not connected yet, the online request is sent later by
        // onConnectionState on CONNECTED.
        if (com.bytedance.common.newmedia.wschannel.WsChannelClient.isConnected()) {
            sendOnlineRequest();
        }
    }

    /**
     * 重置会话
     */
    private void resetSession() {
        // Removing every handler message also cancels the timed 1001 pull and any reply not yet
        // handled, so nothing from the old session is processed later.
        handler.removeCallbacksAndMessages(null);
        MsgQueueManager.getInstance().clear();
        MessageStore.getInstance().clearTableCache();
        groupCache.refresh();
        msgCache.startSync();
    }

    /**
     * 用户登出
     */
    public void onUserLogout() {
        Logger.d("-->+-", "user logout");
        // Zeroing the session account makes the next login or connect treat any account as new and
        // reset the session.
        accountId = 0;

        AsyncLoader.shutdown();

        // The offline request goes out only while online; online is then cleared at once, without
        // waiting for the reply.
        if (isOnline()) {
            sendOfflineRequest();
        }
        online = false;
        groupCache.clear();
        msgCache.clearSessions();
    }

    /**
     * Reads the dependency every time, so it can differ from the accountId field, which names the
     * account of the current session.
     */
    public long getAccountId() {
        if (depend != null) {
            return depend.getClientId();
        }

        return 0;
    }

    /**
     * 获取设备id
     */
    public long getDeviceId() {
        if (depend != null) {
            return depend.getMessageId();
        }

        return 0;
    }

    /**
     * 获取token
     */
    public String getToken() {
        if (depend != null) {
            return depend.getPayloadText();
        }

        return "";
    }

    /**
     * 判断登录参数是否合法
     */
    private boolean checkLoginParams() {
        // Checks device id, then token, then account id; the first one that fails shows a toast
        // and gives false. Example: device id 5 with an empty token shows "token is null" and
        // returns false.
        boolean ret = false;

        if (getDeviceId() <= 0) {
            ToastUtils.showToast(context, "device id is 0");
        } else if (TextUtils.isEmpty(getToken())) {
            ToastUtils.showToast(context, "token is null");
        } else if (getAccountId() <= 0) {
            ToastUtils.showToast(context, "accoud id is null");
        } else {
            ret = true;
        }

        return ret;
    }

    /**
     * 判断用户是否已经登录
     */
    public boolean isOnline() {
        return online;
    }

    /**
     * Runs the full login logic again; if the same account is already online, this does nothing.
     */
    public void onAccountInfoChanged() {
        Logger.d("-->+-", "user on account info change");
        onUserLogin();
    }

    public void onConnectionState(ConnectionState state) {
        // Only CONNECTED is handled; any other state is ignored, and online is not cleared here.
        if (state == ConnectionState.CONNECTED) {
            if (checkLoginParams()) {
                if (accountId <= 0 || accountId != depend.getClientId()) {
                    resetSession();
                }

                accountId = depend.getClientId();

                // After a reconnect while still marked online, only a pull is needed, not a new
                // online request.
                if (!isOnline()) {
                    sendOnlineRequest();
                } else {
                    pullMsgs();
                }
            }
        }
    }

    /**
     * 发送上线请求
     */
    private void sendOnlineRequest() {
        // With no token, the attempt is logged as command 2 with code -1007 and no request is
        // queued.
        if (TextUtils.isEmpty(getToken())) {
            Logger.d("-->+-", "online: token is null");
            LogRouter.logEvent(2, -1007, "");
            return;
        }

        Cmd2Request request = new Cmd2Request();
        request.setAppKey(depend.getPayloadText());
        QueueConfig config = QueueConfig.createDefault();
        // The online request gets 3 retries and a base timeout of 500 in its queue config; other
        // requests here use the default config.
        config.setRetryLimit(3);
        config.setBaseTimeout(500);
        Logger.d("-->+-", "send on line request msg");
        MsgQueueManager.getInstance().sendRequestWithConfig(request, config);
    }

    /**
     * 处理在线消息返回
     */
    private void handleOnlineResponse(final MsgQueueItem queueItem) {
        // On failure the error code goes to depend.setRetries and the session stays offline.
        if (queueItem.isFailed()) {
            Logger.d("-->+-", "online response error " + queueItem.getErrorCode());
            online = false;
            depend.setRetries(queueItem.getErrorCode());
        } else {
            Logger.d("-->+-", "online response success");
            // The supplier returns null; it only routes the state change through AsyncLoader, so
            // online, onSend and the first pull all happen in its result callback.
            AsyncLoader.load(new ValueSupplier() {
                @Override
                public Object get() {
                    return null;
                }
            }, new ResultCallback() {
                @Override
                public void onResult(Object result) {
                    online = true;
                    depend.onSend();
                    pullMsgs();
                }
            });
        }
    }

    /**
     * 发送下线通知
     */
    private void sendOfflineRequest() {
        // Uses the default queue config, with no retry settings of its own.
        Cmd3Request request = new Cmd3Request();
        request.setAppKey(getToken());
        MsgQueueManager.getInstance().sendRequest(request);
    }

    private void handleOfflineResponse(MsgQueueItem queueItem) {
        Logger.d("-->+-", "handle offline response " + queueItem.getErrorCode());
        // Cleared whatever the reply says, failed or not.
        online = false;
        depend.setRetries(queueItem.getErrorCode());

        // Finishes an account switch started in onUserLogin: the new account logs in only after
        // the old one's offline reply.
        if (otherAccountOnline) {
            otherAccountOnline = false;
            onUserLogin();
        }
    }

    /**
     * 发送消息
     */
    public void sendMsg(ChatMessage message) {
        // The conversation key comes from MessageFactory.getPeerLabel.
        sendMsg(MessageFactory.getPeerLabel(message), message);
    }

    public void sendMsg(final String key, final ChatMessage message) {
        // An empty key or a null message is dropped without any listener being told.
        if (TextUtils.isEmpty(key) || message == null) {
            Logger.d("-->+-", "message is null");
            return;
        }

        final LinkedList<ChatMessage> messages = new LinkedList<>();
        // Status 1 is written to the store before the server replies; handleSendMsgResponse later
        // writes 2 or 3.
        message.setSendStatus(1);
        messages.add(message);

        AsyncLoader.load(new ValueSupplier() {
            @Override
            public Object get() {
                return MessageStore.getInstance().insertOrUpdateMessages(key, messages);
            }
        }, new ResultCallback() {
            @Override
            public void onResult(Object object) {
                // Only a Boolean store result gets past this check; any other value leaves the
                // message unsent and no listener is told.
                if (object instanceof Boolean) {
                    if ((Boolean) object) {
                        SendMessageRequest sendMessageRequest = new SendMessageRequest();
                        sendMessageRequest.setAppKey(getToken());
                        sendMessageRequest.setMessage(message);
                        Logger.d("-->+-", "send msg cid=" + message.getClientId() + " sid=" + sendMessageRequest.getSeqId());
                        MsgQueueManager.getInstance().sendRequest(sendMessageRequest);
                    } else {
                        Logger.d("-->+-", "insert or update db error");
                        for (ChatMessage temp : messages) {
                            temp.setSendStatus(3);
                        }
                        LogRouter.logEvent(5, -3001, "insert or update db error");
                    }

                    // Listeners get the message on both branches, carrying status 1 or 3.
                    listeners.notifyMessageAdded(key, message);
                }
            }
        });
    }

    private void handleSendMsgResponse(MsgQueueItem queueItem) {
        // Only replies whose request was a SendMessageRequest carry the message to update.
        if (queueItem != null && queueItem.getRequest() instanceof SendMessageRequest) {
            Logger.d("-->+-", "handle send msg response");
            SendMessageRequest request = (SendMessageRequest) queueItem.getRequest();
            if (request != null) {
                final ChatMessage message = request.getMessage();
                if (message != null) {
                    final String key = MessageFactory.getPeerLabel(message);

                    // Status 2 on success, 3 on failure; on failure a toast also shows the error
                    // code.
                    int status = 2;
                    if (queueItem.isFailed()) {
                        ToastUtils.showToast(context, "发送消息失败：" + queueItem.getErrorCode());
                        status = 3;
                    }

                    message.setRetries(queueItem.getErrorCode());
                    message.setSendStatus(status);

                    // The server message id is copied only when the reply is a
                    // SendMessageResponse; otherwise the message keeps its old id.
                    if (queueItem.getResponse() instanceof SendMessageResponse) {
                        message.setMessageId(((SendMessageResponse) queueItem.getResponse()).getMessageId());
                    }

                    AsyncLoader.load(new ValueSupplier() {
                        @Override
                        public Object get() {
                            // The stored row is found by the client id as a string, then gets the
                            // new message id and status.
                            return MessageStore.getInstance().updateMsgMidAndStatus(key, String.valueOf(message.getClientId()), message.getMessageId(), message.getSendStatus());
                        }
                    }, new ResultCallback() {
                        @Override
                        public void onResult(Object result) {
                            // Listeners are told through notifyMessageRemoved after the store
                            // call, whatever it returned.
                            listeners.notifyMessageRemoved(key, message);
                        }
                    });
                }
            }
        }
    }

    public void updateMsg(ChatMessage message) {
        updateMsg(MessageFactory.getPeerLabel(message), message);
    }

    public void updateMsg(final String key, final ChatMessage message) {
        if (TextUtils.isEmpty(key) || message == null) {
            return;
        }

        final LinkedList<ChatMessage> messages = new LinkedList<>();
        // Resets the send status to 0 before storing; a failed write changes it to 3 in memory.
        message.setSendStatus(0);
        messages.add(message);

        AsyncLoader.load(new ValueSupplier() {
            @Override
            public Object get() {
                return MessageStore.getInstance().insertOrUpdateMessages(key, messages);
            }
        }, new ResultCallback() {
            @Override
            public void onResult(Object result) {
                if (!(Boolean) result) {
                    Logger.d("-->+-", "insert or update db error");
                    for (ChatMessage temp : messages) {
                        temp.setSendStatus(3);
                    }
                }

                // Listeners are notified whether or not the store write succeeded.
                listeners.notifyMessageAdded(key, message);
            }
        });
    }

    @Override
    public void handleMsg(Message msg) {
        // 1001 is the timed pull set by scheduleGetMsg; it carries no queue item.
        if (msg.what == 1001) {
            pullMsgs();
            return;
        }

        if (msg.obj instanceof MsgQueueItem) {
            MsgQueueItem queueItem = (MsgQueueItem) msg.obj;
            // Error handling such as re-sending the online request runs before the command
            // handler; its boolean result is not used.
            checkResponse(queueItem);

            switch (msg.what) {
                case 1:
                    handleGetMsgResponse(queueItem);
                    break;
                case 2:
                    handleOnlineResponse(queueItem);
                    break;
                case 3:
                    handleOfflineResponse(queueItem);
                    break;
                case 4:
                    handleSyncResponse(queueItem);
                    break;
                case 5:
                    handleSendMsgResponse(queueItem);
                    break;
                default:
                    break;

            }

            // Any successful reply lets loadMsgList ask for a reconnect once more.
            if (!queueItem.isFailed()) {
                reconnectCount = 0;
            }
        }
    }

    private boolean checkResponse(MsgQueueItem queueItem) {
        boolean ret = false;

        if (queueItem != null) {
            if (!queueItem.isFailed()) {
                // On success, enqueueTime is turned from a timestamp into elapsed milliseconds.
                // Example: queued at 1000 and handled at 1250 gives 250. Only fetch, online and
                // send replies are then logged.
                if (queueItem.enqueueTime > 0) {
                    queueItem.enqueueTime = System.currentTimeMillis() - queueItem.enqueueTime;
                    if (queueItem.getCmd() == 5 || queueItem.getCmd() == 2 || queueItem.getCmd() == 1) {
                        LogRouter.logMessage(queueItem);
                    }
                }
                // Returns false for a successful item, so true means a failed item whose code is
                // zero or more.
                return ret;
            } else {
                if (queueItem.getRequest() != null) {
                    LogRouter.logEvent(queueItem.getCmd(), queueItem.getErrorCode(), queueItem.getRequest().toString());
                }
            }

            // Negative codes are local failures; -1001 on any command other than online (2) or
            // offline (3) sends the online request again.
            if (queueItem.getErrorCode() < 0) {
                if (queueItem.getErrorCode() == -1001 && queueItem.getCmd() != 2 && queueItem.getCmd() != 3) {
                    Logger.d("-->+-", "seng online msg while svr err im user not online");
                    sendOnlineRequest();
                }
                return ret;
            }

            Logger.d("-->+-", "check error code = " + queueItem.getErrorCode());
            // 1 marks the session offline and passes the code to the dependency. 2 logs in again,
            // except for online or offline commands, which would loop. 3 is always passed on. 7 is
            // passed on only for send and online commands.
            switch (queueItem.getErrorCode()) {
                case 1:
                    online = false;
                    if (depend != null) {
                        depend.setStatus(queueItem.getErrorCode());
                    }
                    break;
                case 2:
                    if (queueItem.getCmd() != 2 && queueItem.getCmd() != 3) {
                        Logger.d("-->+-", "seng online msg while svr err im user not online");
                        sendOnlineRequest();
                    }
                    break;
                case 3:
                    if (depend != null) {
                        depend.setStatus(3);
                    }
                    break;
                case 7:
                    if ((queueItem.getCmd() == 5 || queueItem.getCmd() == 2) && depend != null) {
                        depend.setStatus(7);
                    }
                    break;
            }
            ret = true;
        }

        return ret;
    }

    private void handleSyncResponse(MsgQueueItem queueItem) {
        // Builds one fetch covering every group id in the reply, starting each group from the last
        // message id in groupCache.
        if (queueItem != null && !queueItem.isFailed() && queueItem.getResponse() instanceof GroupIdsResponse) {
            GroupIdsResponse response = (GroupIdsResponse) queueItem.getResponse();
            if (response.getData() != null) {
                HashMap<String, Long> lastMsgIdMap = new HashMap<String, Long>();
                for (String key : response.getData().getGroupIds()) {
                    lastMsgIdMap.put(key, groupCache.getLastMsgId(key));
                }

                requestMsgs(lastMsgIdMap);
            }
        }
    }

    /**
     * 拉取消息
     */
    private void pullMsgs() {
        // With no known groups, no request is sent and the timed pull is not set again, so regular
        // pulling stops until some other event pulls.
        HashMap<String, Long> lastMsgIdMap = groupCache.getLastMsgIdMap();
        if (lastMsgIdMap == null || lastMsgIdMap.size() == 0) {
            Logger.d("-->+-", "can not get msg because no group info");
            return;
        }

        requestMsgs(lastMsgIdMap);
    }

    /**
     * 定时拉取所有消息
     */
    private void scheduleGetMsg() {
        // Cancelling first keeps at most one pending 1001 message.
        cancelGetMsg();
        // The delay is 30 * 10000 = 300000.
        handler.sendEmptyMessageDelayed(1001, 30 * 10000);
    }

    /**
     * 取消定时拉取消息
     */
    private void cancelGetMsg() {
        if (handler.hasMessages(1001)) {
            handler.removeMessages(1001);
        }
    }

    /**
     * 请求消息
     */
    private void requestMsgs(HashMap<String, Long> defaultSeqId) {
        // A null map is ignored, but an empty non-null map is still sent and still resets the
        // timer.
        if (defaultSeqId != null) {
            StringBuilder builder = new StringBuilder();
            for (String key : defaultSeqId.keySet()) {
                builder.append(key + ":" + String.valueOf(defaultSeqId.get(key)) + "\n\t");
            }
            Logger.d("-->+-", "get msg " + builder.toString());

            QueueConfig config = QueueConfig.createDefault();
            // Fetch requests use the default config with its debug flag turned on.
            config.setDebug(true);

            GetMessagesRequest request = new GetMessagesRequest();
            request.setSeqIds(defaultSeqId);
            request.setAppKey(getToken());
            MsgQueueManager.getInstance().sendRequestWithConfig(request, config);
            // Every fetch pushes the next timed pull back, so the timer counts from the latest
            // request.
            scheduleGetMsg();
        }
    }

    private void handleGetMsgResponse(final MsgQueueItem queueItem) {
        // A reply that is not a MessageListResponse, including a failed one without such a body,
        // only reaches the log line at the end.
        if (queueItem != null && queueItem.getResponse() instanceof MessageListResponse) {
            if (queueItem.isFailed()) {
                Logger.d("-->+-", "handleGetMsgResponse is error " + queueItem.getErrorCode());
                // A failed fetch cancels the timed pull, so regular pulling stops until the next
                // online reply or connect.
                cancelGetMsg();
                return;
            }

            final MessageListResponse response = (MessageListResponse) queueItem.getResponse();
            if (response.getMessageList() == null) {
                Logger.d("-->+-", "handleGetMsgResponse msg list idl null");
                return;
            }

            final HashMap<String, LinkedList<ChatMessage>> msgMap = response.getMessageList().getMessagesByGroup();
            if (msgMap != null && msgMap.size() > 0) {
                Logger.d("-->+-", "handleGetMsgResponse msg size = " + msgMap.size());
                for (final String key : msgMap.keySet()) {
                    // Group keys are stored under the key itself; user keys are split again by
                    // peer label in dispatchMsgs.
                    if (!MessageFactory.isUserKey(key)) {
                        AsyncLoader.load(new ValueSupplier() {
                            @Override
                            public Object get() {
                                return MessageStore.getInstance().insertOrUpdateMessages(key, msgMap.get(key));
                            }
                        }, new ResultCallback() {
                            @Override
                            public void onResult(Object result) {
                                if ((Boolean) result) {
                                    int unReadCount = 0;
                                    List<ChatMessage> messages = new ArrayList<>();
                                    for (ChatMessage item : msgMap.get(key)) {
                                        // Unread means not sent by me and extraFlags 0; local flag
                                        // 2 keeps a message out of the notified list, though it is
                                        // still stored and counted. Example: one own message, plus
                                        // two others with extraFlags 0 where one has local flag 2,
                                        // gives unread 2 and notifies the own message and the
                                        // first other.
                                        if (!item.isFromMe() && item.getExtraFlags() == 0) {
                                            unReadCount++;
                                        }

                                        if (item.getLocalFlags() != 2) {
                                            messages.add(item);
                                        }
                                    }
                                    // groupCache gets every message of the group, hidden ones too,
                                    // so its last message id moves forward.
                                    groupCache.updateFromMessages(key, msgMap.get(key));
                                    if (messages.size() > 0) {
                                        listeners.notifyMessagesInserted(key, messages, unReadCount);
                                    }
                                } else {
                                    LogRouter.logEvent(1, -3001, "get size " + msgMap.get(key).size());
                                }
                            }
                        });
                    } else {
                        dispatchMsgs(msgMap.get(key));
                    }
                }
            } else {
                Logger.d("-->+-", "handleGetMsgResponse size is 0");
            }

            // Group ids in the reply lead to a follow-up fetch, built in an AsyncLoader callback
            // from a null supplier.
            if (response.getMessageList().hasGroupIds()) {
                AsyncLoader.load(new ValueSupplier() {
                    @Override
                    public Object get() {
                        return null;
                    }
                }, new ResultCallback() {
                    @Override
                    public void onResult(Object result) {
                        HashMap<String, Long> lastIdMap = new HashMap<String, Long>();
                        long id = 0L;

                        for (String key : response.getMessageList().getGroupIds()) {
                            id = groupCache.getLastMsgId(key);
                            if (lastSyncedIds == null) {
                                lastSyncedIds = new HashMap<>();
                            }

                            // skip groups already requested with the same last id
                            if (lastSyncedIds.containsKey(key) && lastSyncedIds.get(key) == id) {
                                continue;
                            }

                            lastIdMap.put(key, id);
                            // An id of 0 is never recorded, so groups with no known message are
                            // requested on every pass.
                            if (id > 0) {
                                lastSyncedIds.put(key, id);
                            }
                        }

                        // Can send an empty map when every group was skipped; requestMsgs still
                        // sends it and resets the timer.
                        requestMsgs(lastIdMap);
                    }
                });
            }
        } else {
            Logger.d("-->+-", "handleGetMsgResponse is valid");
        }
    }

    private void dispatchMsgs(List<ChatMessage> messages) {
        if (messages != null) {
            // Groups user-key messages by peer label, so each conversation is stored and notified
            // on its own.
            Map<String, List<ChatMessage>> msgsByKey = new HashMap<>();
            String key;
            for (ChatMessage message : messages) {
                key = MessageFactory.getPeerLabel(message);
                if (msgsByKey.containsKey(key)) {
                    msgsByKey.get(key).add(message);
                } else {
                    List<ChatMessage> newMessages = new ArrayList<>();
                    newMessages.add(message);
                    msgsByKey.put(key, newMessages);
                }
            }

            for (final String mapKey : msgsByKey.keySet()) {
                AsyncLoader.load(new ValueSupplier() {
                    @Override
                    public Object get() {
                        return MessageStore.getInstance().insertOrUpdateMessages(mapKey, msgsByKey.get(mapKey));
                    }
                }, new ResultCallback() {
                    @Override
                    public void onResult(Object result) {
                        if ((Boolean) result) {
                            int unReadCount = 0;
                            List<ChatMessage> messages = new ArrayList<>();
                            for (ChatMessage item : msgsByKey.get(mapKey)) {
                                if (!item.isFromMe() && item.getExtraFlags() == 0) {
                                    unReadCount++;
                                }

                                if (item.getLocalFlags() != 2) {
                                    messages.add(item);
                                }
                            }
                            String accountId = String.valueOf(getAccountId());
                            // The group cache is updated under the current account id as a string,
                            // not under the conversation key that listeners receive.
                            groupCache.updateFromMessages(accountId, msgsByKey.get(mapKey));
                            if (messages.size() > 0) {
                                listeners.notifyMessagesInserted(mapKey, messages, unReadCount);
                            }
                        } else {
                            LogRouter.logEvent(1, -3001, "get size " + msgsByKey.get(mapKey).size());
                        }
                    }
                });
            }
        }
    }

    /**
     * 接收ws消息
     */
    public void sendWsMsg(WsChannelMsg wsMsg) {
        // Hands a received channel message to MsgQueueManager; nothing here reads it.
        MsgQueueManager.getInstance().onReceiveWsMsg(wsMsg);
    }

    /**
     * Adds a listener under a key; init uses the empty key for the two caches.
     */
    public void addListener(String key, MsgListener listener) {
        listeners.addListener(key, listener);
    }

    public void removeListener(String key, MsgListener listener) {
        listeners.removeListener(key, listener);
    }

    public void insertMsg(final ChatMessage message) {
        if (message == null) {
            return;
        }

        final String key = MessageFactory.getPeerLabel(message);
        if (TextUtils.isEmpty(key)) {
            return;
        }

        AsyncLoader.load(new ValueSupplier() {
            @Override
            public Object get() {
                // The showMessage result does not change what follows: the message always gets
                // local flag 1 and is sent to listeners.
                return MessageStore.getInstance().showMessage(message);
            }
        }, new ResultCallback() {
            @Override
            public void onResult(Object result) {
                if (!(Boolean) result) {
                }
                List<ChatMessage> messages = new ArrayList<ChatMessage>();
                message.setLocalFlags(1);
                messages.add(message);
                listeners.notifyMessagesLoaded(key, messages);
            }
        });
    }

    public void setMsgFlag(final String key, final boolean hide) {
        if (TextUtils.isEmpty(key)) {
            return;
        }

        AsyncLoader.load(new ValueSupplier() {
            @Override
            public Object get() {
                // true hides the conversation in the store and false shows it; listeners get the
                // flag whatever the store returns.
                if (hide) {
                    return MessageStore.getInstance().hideConversation(key);
                } else {
                    return MessageStore.getInstance().showConversation(key);
                }
            }
        }, new ResultCallback() {
            @Override
            public void onResult(Object result) {
                listeners.notifyFlagChanged(key, hide);
            }
        });
    }

    public void loadMsgList(final String key, final int count) {
        if (TextUtils.isEmpty(key)) {
            return;
        }

        // While the channel is down, the dependency is asked to reconnect only while
        // reconnectCount is below 1; a later successful reply makes another request possible.
        if (!com.bytedance.common.newmedia.wschannel.WsChannelClient.isConnected() && reconnectCount < 1) {
            Logger.d("-->+-", "we reconnect ws when it is not connected");
            reconnectCount++;
            depend.onReceive();
        }

        AsyncLoader.load(new ValueSupplier() {
            @Override
            public Object get() {
                return MessageStore.getInstance().getRecentMessages(key, count);
            }
        }, new ResultCallback() {
            @Override
            public void onResult(Object result) {
                // Only a LinkedList result is passed on, through notifyMessagesRemoved; anything
                // else is dropped without notice.
                if (result instanceof LinkedList) {
                    List<ChatMessage> messages = (LinkedList<ChatMessage>) result;
                    listeners.notifyMessagesRemoved(key, messages);
                }
            }
        });
    }

    public void loadMsgRange(final String key, final long from, final long to, final int count) {
        if (TextUtils.isEmpty(key)) {
            return;
        }

        AsyncLoader.load(new ValueSupplier() {
            @Override
            public Object get() {
                // from, to and count go unchanged to getMessagesBefore; any List result goes to
                // listeners.
                return MessageStore.getInstance().getMessagesBefore(key, from, to, count);
            }
        }, new ResultCallback() {
            @Override
            public void onResult(Object result) {
                if (result instanceof List) {
                    List<ChatMessage> messages = (List<ChatMessage>) result;
                    listeners.notifyMessagesRemoved(key, messages);
                }
            }
        });
    }

    /**
     * These three methods only pass their call on to msgCache.
     */
    public void clearGroupCache() {
        msgCache.flushOrSync();
    }

    public void loadConversation(String key) {
        msgCache.markRead(key);
    }

    public void cacheMsg(ChatMessage message) {
        msgCache.markMessageRead(message);
    }

    public void saveMsgOnly(final ChatMessage message) {
        if (message == null) {
            return;
        }

        AsyncLoader.load(new ValueSupplier() {
            @Override
            public Object get() {
                // The key is worked out inside the loader supplier; the store result is ignored
                // and no listener is told.
                final String key = MessageFactory.getPeerLabel(message);
                return MessageStore.getInstance().updateMessageState(key, message);
            }
        }, new ResultCallback() {
            @Override
            public void onResult(Object result) {

            }
        });
    }
}
