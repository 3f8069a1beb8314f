package com.ss.android.chat.upload.events;

/**
 * A sent image (media type 0, its url) or video (1, its video id) was released as a story.
 */
public class StorySendEvent {
    public int mediaType;
    public String url;
}
