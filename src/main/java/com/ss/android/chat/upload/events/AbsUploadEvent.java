package com.ss.android.chat.upload.events;

import com.ss.android.chat.sdk.im.ChatMessage;
import com.ss.android.chat.sdk.im.message.BaseMessage;
import com.ss.android.chat.ui.bean.BaseChatMessageExtra;

/**
 * One attachment's upload as posted on the EventBus: the chat messages that carry it, its shared
 * extra (state and progress) and, once uploaded, its message.
 */
public abstract class AbsUploadEvent<M extends BaseMessage, E extends BaseChatMessageExtra> {
    public ChatMessage[] chatMessages;
    public E extra;
    public M message;

    /**
     * The message of this upload that is the same chat message as the given one (same client id),
     * or null.
     */
    public ChatMessage queryParallelMessage(ChatMessage message) {
        if (chatMessages != null && message != null) {
            for (ChatMessage item : chatMessages) {
                if (item == message || item.getClientId() == message.getClientId()) {
                    return item;
                }
            }
        }
        return null;
    }
}
