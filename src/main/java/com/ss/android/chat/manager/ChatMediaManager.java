package com.ss.android.chat.manager;

import android.support.annotation.NonNull;

import com.ss.android.chat.config.MediaUploadManager;
import com.ss.android.chat.sdk.im.ChatMessage;

/**
 * The screens' name for MediaUploadManager: sends one picture to several chats and fetches a
 * chat video.
 */
public class ChatMediaManager {

    private static final ChatMediaManager instance = new ChatMediaManager();

    public static ChatMediaManager getInstance() {
        return instance;
    }

    public ChatMessage sendImage(@NonNull String[] conversationIds, String path, boolean isOriginal, boolean sendComplete) {
        return MediaUploadManager.getInstance().sendImages(conversationIds, path, isOriginal, sendComplete);
    }

    public boolean downloadVideo(@NonNull String key) {
        return MediaUploadManager.getInstance().downloadVideo(key);
    }
}
