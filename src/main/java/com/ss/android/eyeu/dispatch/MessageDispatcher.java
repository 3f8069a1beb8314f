package com.ss.android.eyeu.dispatch;

import android.app.NotificationManager;
import android.content.Context;

import com.ss.android.chat.sdk.im.ChatMessage;
import com.ss.android.chat.sdk.im.ImManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Hands chat events to the screens: magic expressions that no chat has shown yet wait here until
 * their chat opens, and a chat that opens clears its notification (id: the chat uid's hashCode).
 */
public class MessageDispatcher {

    private static final MessageDispatcher instance = new MessageDispatcher();

    private final List<ChatMessage> pendingMessages = new ArrayList<>();

    public static MessageDispatcher getInstance() {
        return instance;
    }

    /**
     * The live list: a chat removes what it shows.
     */
    public List<ChatMessage> getPendingMessages() {
        return pendingMessages;
    }

    public void cancel(int notificationId) {
        Context context = ImManager.getInstance().getContext();
        if (context != null) {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (manager != null) {
                manager.cancel(notificationId);
            }
        }
    }
}
