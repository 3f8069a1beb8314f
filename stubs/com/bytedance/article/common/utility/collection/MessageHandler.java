/* Stand-in for the maker's utility SDK MessageHandler (com.bytedance.article.common.utility.collection):
 * a Handler that passes messages to a callback held weakly. */
package com.bytedance.article.common.utility.collection;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

public class MessageHandler extends Handler {
    public interface HandlerCallback {
        void handleMsg(Message msg);
    }

    private final WeakReference<HandlerCallback> mRef;

    public MessageHandler(HandlerCallback callback) {
        mRef = new WeakReference<>(callback);
    }

    public MessageHandler(Looper looper, HandlerCallback callback) {
        super(looper);
        mRef = new WeakReference<>(callback);
    }

    @Override
    public void handleMessage(Message msg) {
        HandlerCallback callback = mRef.get();
        if (callback != null && msg != null) callback.handleMsg(msg);
    }
}
