/*
 * Image body with url, width and height, stored as JSON message content.
 */
package com.ss.android.chat.sdk.im.message;

public class ImageMessage extends BaseMessage {
    public String url;
    public int width;
    public int height;
}
