/*
 * Callbacks for a listener registered through ImManager.addListener. Each callback carries a
 * conversation key except onMsgsSynced, which gets a map of session states instead.
 */
package com.ss.android.chat.sdk.im;

import com.ss.android.chat.sdk.message.SessionState;

import java.util.List;
import java.util.Map;

public interface MsgListener {
    void onMsgAdded(String key, ChatMessage message);

    void onMsgsLoaded(String key, List<ChatMessage> messages);

    void onMsgsLoadedWithUnread(String key, List<ChatMessage> messages, int unReadCount);

    void onStatusChanged(String key, int requestId);

    void onFlagChanged(String key, boolean hide);

    void onMsgsSynced(Map<String, SessionState> uids);

    void onMsgUpdated(String key, ChatMessage msg);

    void onMsgsUpdated(String key, List<ChatMessage> messages);

}
