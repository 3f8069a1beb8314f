/*
 * Magic expression body holding only a name, stored as JSON content.
 */
package com.ss.android.chat.sdk.im.message;

public class MagicExpressMessage extends BaseMessage {
    public String name;
}
