/*
 * Gives each message body a toContent method that serialises it with MessageFactory's shared gson.
 */
package com.ss.android.chat.sdk.im.message;

import com.ss.android.chat.sdk.im.MessageFactory;

public abstract class BaseMessage {
    public String toContent() {
        return MessageFactory.gson.toJson(this);
    }
}
