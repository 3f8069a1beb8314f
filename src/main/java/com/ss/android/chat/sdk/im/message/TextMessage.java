/*
 * Text body holding the message text, stored as JSON content.
 */
package com.ss.android.chat.sdk.im.message;

public class TextMessage extends BaseMessage {
    public String text;
}
