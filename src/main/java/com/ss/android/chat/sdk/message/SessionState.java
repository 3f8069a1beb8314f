package com.ss.android.chat.sdk.message;

/**
 * What a sync learned about one session: its id and how many messages came in.
 */
public class SessionState {
    public String sessionId;
    public int newCount;
}
