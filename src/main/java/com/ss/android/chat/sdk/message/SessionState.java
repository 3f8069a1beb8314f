package com.ss.android.chat.sdk.message;

import com.ss.android.chat.sdk.im.ChatMessage;

/**
 * What a sync learned about one session: its id, how many messages came in, and its latest shown
 * message (which the session list displays).
 */
public class SessionState {
    public String sessionId;
    public int newCount;
    public ChatMessage lastMessage;

    public ChatMessage getLastMessage() {
        return lastMessage;
    }

    public int getUnreadCount() {
        return newCount;
    }
}
