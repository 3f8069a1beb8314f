/*
 * Base for a one-shot request callback that can be cancelled. Subclasses implement onSuccess and
 * onError, while callers deliver results through the deprecated entry points.
 */
package com.ss.android.eyeu.account.api;

import com.bytedance.article.common.utility.collection.MessageHandler.HandlerCallback;

public abstract class ResponseCallback<T> {
    private boolean cancelled;
    private HandlerCallback listener;

    public void setListener(HandlerCallback listener) {
        this.listener = listener;
    }

    /**
     * Cancelling cannot be undone: every later result or error is dropped silently.
     */
    public void cancel() {
        this.cancelled = true;
        this.listener = null;
    }

    @Deprecated
    public void onSuccessDeprecated(T data) {
        if (!this.cancelled) {
            this.listener = null;
            onSuccess(data);
        }
    }

    @Deprecated
    public void onErrorDeprecated(int code, String msg, Object extra) {
        if (!this.cancelled) {
            this.listener = null;
            onError(code, msg, extra);
        }
    }

    public abstract void onSuccess(T data);

    public abstract void onError(int code, String msg, Object extra);
}
