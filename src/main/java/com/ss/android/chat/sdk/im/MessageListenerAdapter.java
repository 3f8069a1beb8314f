/*
 * Gives the MsgListener callbacks empty bodies, so a subclass passed to MessageListenerManager can
 * override only the events it cares about.
 */
package com.ss.android.chat.sdk.im;

import com.ss.android.chat.sdk.message.SessionState;

import java.util.List;
import java.util.Map;

public class MessageListenerAdapter implements MsgListener {
    @Override
    public void onMsgAdded(String id, ChatMessage message) {

    }

    @Override
    public void onMsgUpdated(String id, ChatMessage message) {

    }

    @Override
    public void onMsgsLoadedWithUnread(String id, List<ChatMessage> msgs, int unreadCount) {

    }

    @Override
    public void onMsgsLoaded(String id, List<ChatMessage> msgs) {

    }

    @Override
    public void onFlagChanged(String id, boolean onToTop) {

    }

    @Override
    public void onMsgsUpdated(String id, List<ChatMessage> msgs) {

    }

    @Override
    public void onMsgsSynced(Map<String, SessionState> synced) {

    }

    @Override
    public void onStatusChanged(String key, int status) {

    }
}
