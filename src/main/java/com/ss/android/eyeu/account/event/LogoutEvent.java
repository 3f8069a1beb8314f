package com.ss.android.eyeu.account.event;

/**
 * Posted on the message bus when a logout request ends: success, or the message to show.
 */
public class LogoutEvent {
    public final boolean success;
    public final String message;

    public LogoutEvent(boolean success, String message) {
        this.success = success;
        this.message = message;
    }
}
