/*
 * One row of the session list, holding a conversation's latest message, its unread count, the
 * matching friend when known, and a row type.
 */
package com.ss.android.eyeu.chat;

import com.ss.android.chat.sdk.im.ChatMessage;
import com.ss.baselibrary.retrofitMode.mode.contact.EyeuFriends;

public class SessionItem {
    public ChatMessage message ;
    public int unreadCount  ;
    public EyeuFriends contact;
    /**
     * type 1 marks the friend-request entry. 0 is an ordinary conversation.
     */
    public int type = 0;
    public SessionItem(ChatMessage chatMessage, int count) {
         this.message = chatMessage;
         this.unreadCount = count;
    }
}
