/*
 * Contract for a stored message: its ids, status and retry setters, payload text, and send and
 * receive hooks.
 */
package com.ss.android.chat.sdk.im;

public interface MessageRecord {

    long getMessageId();
    void setStatus(int status);
    long getClientId();
    void setRetries(int retries);
    String getPayloadText();
    void onSend();
    void onReceive();
}
