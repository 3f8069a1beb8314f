/* Stand-in for the maker's utility SDK WeakHandler: a Handler that passes its messages to a weakly
 * held receiver. */
package com.bytedance.common.utility.collection;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

public class WeakHandler extends Handler {

    public interface IHandler {
        void handleMsg(Message message);
    }

    private final WeakReference<IHandler> receiver;

    public WeakHandler(Looper looper, IHandler receiver) {
        super(looper);
        this.receiver = new WeakReference<>(receiver);
    }

    @Override
    public void handleMessage(Message message) {
        IHandler target = receiver.get();
        if (target != null) {
            target.handleMsg(message);
        }
    }
}
