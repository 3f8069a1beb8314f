/*
 * Video body with id, cover, width, height and duration, stored as JSON.
 */
package com.ss.android.chat.sdk.im.message;

public class VideoMessage extends BaseMessage {
    public String videoId;
    public String cover;
    public int width;
    public int height;
    public int duration;
}
