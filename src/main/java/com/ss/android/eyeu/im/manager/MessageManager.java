package com.ss.android.eyeu.im.manager;

import com.ss.android.chat.sdk.im.ChatMessage;
import com.ss.android.chat.sdk.im.ImManager;
import com.ss.android.chat.sdk.im.MsgListener;

/**
 * What the chat, session and contact screens do with messages, on the chat SDK's ImManager (the
 * message store and the send queue). Listeners are keyed by conversation ("" hears all).
 */
public class MessageManager {

    private static final MessageManager instance = new MessageManager();

    public static MessageManager getInstance() {
        return instance;
    }

    public void sendMessage(ChatMessage message) {
        ImManager.getInstance().sendMsg(message);
    }

    /**
     * Adds a message to its conversation, as the session list does for a card or a video sent to
     * several friends at once: stored, listed and sent.
     */
    public void addMessage(ChatMessage message) {
        ImManager.getInstance().sendMsg(message);
    }

    public void registerListener(String key, MsgListener listener) {
        ImManager.getInstance().addListener(key, listener);
    }

    public void unregisterListener(String key, MsgListener listener) {
        ImManager.getInstance().removeListener(key, listener);
    }

    public void addObserver(String key, MsgListener listener) {
        registerListener(key, listener);
    }

    public void removeObserver(String key, MsgListener listener) {
        unregisterListener(key, listener);
    }

    /**
     * Syncs the conversation list; listeners get onMsgsSynced.
     */
    public void refreshConversations() {
        ImManager.getInstance().clearGroupCache();
    }

    /**
     * Hides (hide true) or shows the conversation in the session list; its rows stay stored.
     */
    public void deleteSession(String key, boolean hide) {
        ImManager.getInstance().setMsgFlag(key, hide);
    }

    /**
     * Clears the conversation's messages from view: every stored row is hidden, whatever the
     * flag the caller passes.
     */
    public void clearMessages(String key, boolean flag) {
        ImManager.getInstance().setMsgFlag(key, true);
    }
}
