/*
 * Video flavour of BaseUploader: it supplies a VideoUploadEvent and, when autoNotify is set, hands
 * the uploaded VideoMessage to StoryReleaser.releaseVideoStory after the chat messages are sent.
 */
package com.ss.android.chat.upload;

import android.support.annotation.NonNull;

import com.ss.android.chat.sdk.im.ChatMessage;
import com.ss.android.chat.sdk.im.message.VideoMessage;
import com.ss.android.chat.transfer.StoryReleaser;
import com.ss.android.chat.ui.bean.ChatVideoMessageExtra;
import com.ss.android.chat.upload.events.AbsUploadEvent;
import com.ss.android.chat.upload.events.VideoUploadEvent;

public class VideoUploader extends BaseUploader<VideoMessage, ChatVideoMessageExtra> implements UploadCallback.VideoUploadCallback {

    @Override
    void onPostUpload(VideoMessage message) {
        sendVideo(message);
    }

    public VideoUploader(@NonNull ChatMessage[] chatMessages, boolean autoNotify) {
        super(chatMessages, ChatVideoMessageExtra.class, autoNotify);
    }

    public VideoUploader(@NonNull ChatMessage[] chatMessages) {
        // Defaults autoNotify to false, so no story is released unless the two-argument
        // constructor asks for it.
        this(chatMessages, false);
    }

    void sendVideo(VideoMessage message) {
        StoryReleaser.releaseVideoStory(message);
    }

    @NonNull
    @Override
    AbsUploadEvent<VideoMessage, ChatVideoMessageExtra> createUploadEvent() {
        return new VideoUploadEvent();
    }

}
