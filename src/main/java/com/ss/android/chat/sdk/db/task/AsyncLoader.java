/*
 * Runs each ValueSupplier on one static single-thread executor shared by all loaders, so loads
 * execute one at a time in submission order. After a load, the loader posts itself to its own
 * main-looper handler, which hands the stored result to the ResultCallback.
 */
package com.ss.android.chat.sdk.db.task;

import android.os.Looper;
import android.os.Message;

import com.bytedance.article.common.utility.collection.MessageHandler;
import com.bytedance.article.common.utility.thread.NamedThreadFactory;
import com.ss.android.chat.sdk.debug.ThreadGuard;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Computes a value on a shared serial background thread and delivers it on the main thread.
 */
public class AsyncLoader<T> implements MessageHandler.HandlerCallback, Runnable {
    private static ExecutorService executor = null;
    private ResultCallback<T> callback = null;
    private MessageHandler handler = null;
    private T result;
    public ValueSupplier<T> source = null;

    public AsyncLoader(ValueSupplier<T> valueSupplier, ResultCallback<T> resultCallback) {
        this.source = valueSupplier;
        this.callback = resultCallback;
        this.handler = new MessageHandler(Looper.getMainLooper(), this);
    }

    /**
     * A null supplier starts nothing, so the callback is never called; a null callback still lets
     * the value be computed.
     */
    public static <T> void load(ValueSupplier<T> valueSupplier, ResultCallback<T> resultCallback) {
        if (valueSupplier != null) {
            new AsyncLoader<>(valueSupplier, resultCallback).start();
        }
    }

    @Override
    public void run() {
        if (this.source != null) {
            this.result = this.source.get();
        } else {
            this.result = null;
        }
        if (this.handler != null) {
            Message message = Message.obtain();
            message.what = 100001;
            message.obj = this;
            this.handler.sendMessage(message);
        }
    }

    /**
     * Both start and shutdown run the main-thread check before reading or replacing the
     * unsynchronized static executor.
     */
    public void start() {
        ThreadGuard.assertMainThread();
        ensureExecutor();
        executor.submit(this);
    }

    public static void shutdown() {
        ThreadGuard.assertMainThread();
        if (executor != null) {
            // shutdownNow drops loaders still queued, whose callbacks then never fire; the next
            // start builds a fresh executor.
            executor.shutdownNow();
            executor = null;
        }
    }

    private static void ensureExecutor() {
        if (executor == null) {
            executor = Executors.newSingleThreadExecutor(new NamedThreadFactory("SerialTask-fixed", true));
        }
    }

    @Override
    public void handleMsg(Message message) {
        // Only messages tagged 100001 that carry a loader are handled, and the callback is skipped
        // when it is null.
        if ((message.obj instanceof AsyncLoader) && message.what == 100001) {
            AsyncLoader asyncLoader = (AsyncLoader) message.obj;
            if (asyncLoader.callback != null) {
                asyncLoader.callback.onResult(asyncLoader.result);
            }
        }
    }
}
