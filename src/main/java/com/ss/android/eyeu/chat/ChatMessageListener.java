/*
 * Connects one chat session's message events to a ChatFragment. The constructor registers with
 * ImManager for the session id and with the EventBus; invoke() undoes both registrations. Added,
 * updated and loaded messages are forwarded to the fragment. The first batch reaching
 * onMsgsUpdated becomes the fragment's initial list, and later batches are prepended as older
 * history. lastMessage is threaded through each appendMessages call so the fragment can continue
 * from it.
 */
package com.ss.android.eyeu.chat;

import android.content.Context;
import android.support.annotation.NonNull;

import com.ss.android.chat.sdk.im.ChatMessage;
import com.ss.android.chat.sdk.im.MessageFactory;
import com.ss.android.chat.sdk.im.MsgListener;
import com.ss.android.chat.sdk.message.SessionState;
import com.ss.android.eyeu.R;
import com.ss.android.eyeu.common.main.EyeUApplication;
import com.ss.android.eyeu.contact.ContactResult;
import com.ss.android.eyeu.im.ImManager;
import com.ss.android.messagebus.EventBus;
import com.ss.android.messagebus.Subscriber;
import com.ss.baselibrary.callback.Callback2;

import java.util.List;
import java.util.Map;

public class ChatMessageListener implements MsgListener, Callback2 {
    /**
     * Chooses between the initial-load and older-history branches in onMsgsUpdated; set false
     * after the first batch.
     */
    private boolean firstLoad = true;
    ChatFragment fragment;
    String sessionId;
    /**
     * Last message known to this listener; set from the first batch and then replaced by whatever
     * appendMessages returns.
     */
    ChatMessage lastMessage;
    Context context;

    public ChatMessageListener(ChatFragment fr, String sid) {
        fragment = fr;
        sessionId = sid;
        ImManager.getInstance().addCallback(sessionId, this);

        context = EyeUApplication.getAppContext();
        EventBus.register(this);
    }

    @Subscriber
    public void onFriendsUpdateEvent(ContactResult ignored) {
        // 好友更新，刷新标题
        fragment.refreshTitle();
        fragment.updateMessage(null);
    }

    public void loadMessages() {
        // Page size of 20, the same as loadMessagesBefore; any return value is unused.
        ImManager.getInstance().loadMessages(sessionId, 20);
    }

    public void loadMessagesBefore(@NonNull ChatMessage message) {
        // Older history is paged from the given message, identified by both its server message id
        // and its client id.
        ImManager.getInstance().loadMessagesBefore(sessionId, message.getMessageId(), message.getClientId(), 20);
    }

    @Override
    public void onMsgAdded(String session, ChatMessage message) {
        // Messages sent by this user are shown whatever their type, while incoming ones are shown
        // only when they are text.
        if (message.isFromMe() || message.isTextMessage()) {
            fragment.addMessage(message);
        }
    }

    @Override
    public void onMsgUpdated(String session, ChatMessage message) {
        fragment.updateMessage(message);

        // 错误消息提示
        int errorCode = message.getRetries();
        // Zero means there is no error prompt to add, so only the fragment update above happens.
        if (errorCode == 0)
            return;

        Context context = EyeUApplication.getAppContext();
        String text = null;
        switch (errorCode) {
            case 10:
                // Code 10 inserts a system message through ImManager that carries an add-friend
                // link for the other user; Long.valueOf throws NumberFormatException if the
                // display target is not numeric.
                text = context.getString(R.string.chat_not_contact_alert,
                        "snssdk1138://addfriends?uid=" + message.getDisplayTarget() + "&source=3");
                ImManager.getInstance().updateMessage(MessageFactory.createSystemMessage(
                        Long.valueOf(message.getDisplayTarget()), text));
                break;
            case 11:
                // Code 11 adds a blocked notice the same way, and any other nonzero code adds no
                // prompt.
                text = context.getString(R.string.chat_blocked_alert);
                ImManager.getInstance().updateMessage(MessageFactory.createSystemMessage(
                        Long.valueOf(message.getDisplayTarget()), text));
                break;
        }
    }

    @Override
    public void onMsgsLoaded(String session, List<ChatMessage> loadMessages) {

    }

    @Override
    public void onMsgsLoadedWithUnread(String session, List<ChatMessage> loadMessages, int unread) {
        lastMessage = fragment.appendMessages(loadMessages, lastMessage);
        // 历史记录获取成功后清除消息状态
        ImManager.getInstance().markConversationRead(session);
    }

    @Override
    public void onFlagChanged(String session, boolean set) {
        // 当前会话，重新刷新会话
        if (sessionId.equals(session)) {
            fragment.clearMessages();
        }
    }

    @Override
    public void onMsgsUpdated(String session, List<ChatMessage> messages) {
        if (firstLoad) {
            // 首次获取历史数据
            fragment.setInitialMessages(session, messages);
            firstLoad = false;
            // An empty first batch leaves lastMessage unchanged but still ends the initial-load
            // phase.
            int size = messages.size();
            if (size > 0)
                lastMessage = messages.get(size - 1);
        } else {
            // 下翻获取历史数据
            fragment.prependMessages(messages);
        }

    }

    @Override
    public void onMsgsSynced(Map<String, SessionState> sessions) {
    }

    @Override
    public void onStatusChanged(String session, int statusCode) {
    }

    @Override
    public void invoke() {
        // Counterpart of the constructor's two registrations; without it, this listener keeps
        // receiving both kinds of events.
        ImManager.getInstance().removeCallback(sessionId, this);
        EventBus.unregister(this);
    }
}
