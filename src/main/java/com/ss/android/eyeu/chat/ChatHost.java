package com.ss.android.eyeu.chat;

/**
 * A screen that shows one chat: it tells which user it is talking to.
 */
public interface ChatHost {
    String getChatUid();
}
