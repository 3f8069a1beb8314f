package com.ss.android.chat.ui.util;

import android.content.Context;
import android.support.annotation.NonNull;

import com.ss.android.chat.sdk.im.ChatMessage;
import com.ss.android.chat.ui.messageutil.MessageFormatter;
import com.ss.baselibrary.retrofitMode.mode.contact.EyeuFriends;

/**
 * The session screens' names for MessageFormatter's builders and labels.
 */
public class ChatUiHelper {

    /**
     * A card message of friend, addressed to the chat uid.
     */
    public static ChatMessage createFriendMessage(String uid, @NonNull EyeuFriends friend) {
        return MessageFormatter.buildUserCardMessage(uid, friend);
    }

    public static String getBrief(Context context, @NonNull ChatMessage message) {
        return MessageFormatter.getPreviewText(context, message);
    }
}
