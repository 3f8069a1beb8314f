package com.ss.android.chat.manager;

import com.ss.android.chat.config.MediaUploadManager;
import com.ss.android.chat.sdk.im.ChatMessage;

/**
 * Builds the chat message of a local picture or video and starts its upload through
 * MediaUploadManager; the message is sent when the upload completes, and with containStory also released as a story.
 */
public class MediaSender {

    private static final MediaSender instance = new MediaSender();

    public static MediaSender getInstance() {
        return instance;
    }

    public ChatMessage buildPicture(String uid, String path, boolean original, boolean containStory) {
        return MediaUploadManager.getInstance().sendImage(uid, path, original, containStory);
    }

    public ChatMessage buildVideo(String uid, String path, boolean containStory) {
        return MediaUploadManager.getInstance().sendVideo(uid, path, containStory);
    }
}
