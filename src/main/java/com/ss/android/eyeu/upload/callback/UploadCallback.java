package com.ss.android.eyeu.upload.callback;

import com.ss.android.chat.sdk.im.message.VideoMessage;

/** How a video upload ends: the uploaded video's message, or the failure and its message. */
public interface UploadCallback {
    void onSuccess(VideoMessage message);

    void onFailure(Throwable t, String msg);
}
