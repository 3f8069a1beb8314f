package com.ss.android.chat.sdk.im;

import com.google.gson.Gson;
import com.ss.android.chat.sdk.im.message.ImageMessage;
import com.ss.android.chat.sdk.im.message.MagicExpressMessage;
import com.ss.android.chat.sdk.im.message.TextMessage;

/**
 * MessageFactory under the name the chat screens call: its Gson, and its create methods chosen by
 * the content's type.
 */
public class JsonUtils extends MessageFactory {
    public static final Gson GSON = gson;

    public static ChatMessage createMessage(String toId, TextMessage text) {
        return createTextMessage(toId, text);
    }

    public static ChatMessage createMessage(String toId, MagicExpressMessage magic) {
        return createMagicExpressMessage(toId, magic);
    }

    public static ChatMessage createChatMessage(String toId, TextMessage text) {
        return createTextMessage(toId, text);
    }

    public static ChatMessage createChatMessage(String toId, ImageMessage image) {
        return createImageMessage(toId, image);
    }

    public static ChatMessage createChatMessage(String toId, MagicExpressMessage magic) {
        return createMagicExpressMessage(toId, magic);
    }
}
