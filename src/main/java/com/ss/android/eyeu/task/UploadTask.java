package com.ss.android.eyeu.task;

import com.ss.android.chat.transfer.BackgroundTask;

/**
 * An upload that runs on the transfer pool and posts its reports to the main thread.
 */
public abstract class UploadTask extends BackgroundTask {

    public void post(Runnable runnable) {
        runOnMainThread(runnable);
    }
}
