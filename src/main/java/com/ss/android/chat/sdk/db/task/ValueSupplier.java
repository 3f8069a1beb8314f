/*
 * Produces the value AsyncLoader computes on its background executor thread.
 */
package com.ss.android.chat.sdk.db.task;

public interface ValueSupplier<T> {
    T get();
}
