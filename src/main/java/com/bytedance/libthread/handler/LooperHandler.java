package com.bytedance.libthread.handler;

import android.os.Handler;
import android.os.Looper;

/**
 * Handler bound to one of HandlerManager's looper threads.
 */
class LooperHandler extends Handler {

    LooperHandler(Looper looper) {
        super(looper);
    }
}
