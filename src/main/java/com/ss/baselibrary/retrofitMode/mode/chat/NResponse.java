/*
 * Base reply with message and toast text; success() is true only when message equals "success",
 * and false when message is null.
 */
package com.ss.baselibrary.retrofitMode.mode.chat;

public class NResponse {
    public String message;
    public String toast;

    public boolean success() {
        return "success".equals(message);
    }
}
