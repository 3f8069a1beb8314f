package com.ss.android.chat;

import android.content.Context;

/**
 * The chat module's start: keeps the application context that the chat caches and downloads use.
 */
public class ChatSdk {
    public static void init(Context context) {
        ChatModule.context = context.getApplicationContext();
    }
}
