/*
 * Video variant whose cover path is a separate cover image, not the video file.
 */
package com.ss.android.chat.ui.bean;

public class ChatVideoMessageExtra extends BaseChatMessageExtra {

    public String localCover;

    @Override
    public String getCoverPath() {
        return localCover;
    }
}
