package com.ss.android.chat.upload.events;

import com.ss.android.chat.sdk.im.message.ImageMessage;
import com.ss.android.chat.ui.bean.ChatImageMessageExtra;

public class ImageUploadEvent extends AbsUploadEvent<ImageMessage, ChatImageMessageExtra> {
}
