/*
 * Receives a value computed by AsyncLoader, called on the main thread.
 */
package com.ss.android.chat.sdk.db.task;

public interface ResultCallback<T> {
    void onResult(T t);
}
