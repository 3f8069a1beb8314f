/*
 * Image variant of the extra that marks whether the original is sent and fills in missing pixel
 * size from the file.
 */
package com.ss.android.chat.ui.bean;

import com.ss.android.chat.upload.util.ImageSizeUtils;

public class ChatImageMessageExtra extends BaseChatMessageExtra {

    /**
     * 消息图为原图
     */
    public boolean original = Boolean.FALSE;

    /**
     * 初始化图片大小
     */
    public void updateImageSize() {
        // Reads the file only when a dimension is still zero, so sizes already set are kept.
        if (this.width == 0 || this.height == 0) {
            int[] size = new int[2];
            ImageSizeUtils.getSize(localPath, size);
            this.width = size[0];
            this.height = size[1];
        }
    }
}
